package LansaRen;

/**
 * The security settings a TempFileWrapper hands on: the crypto API in use, RSA-PSS and RSA-OAEP
 * use and requirements, their hash algorithms and parameters, S/MIME capabilities, and the key
 * store with its password.
 */
class SecurityOptions extends ComponentBase {
    SecurityOptions(Object events, Object owner) {
        super(events, owner);
        define("UsePSS", false);
        define("UseOAEP", false);
        define("RequirePSS", false);
        define("RequireOAEP", false);
        define("SMIMECapabilities", "");
        define("OAEPRSAHashAlgorithm", "SHA-1");
        define("OAEPMGF1HashAlgorithm", "SHA-1");
        define("OAEPParams", "");
    }

    String processConfig(ConfigRequest request) throws ProtocolException {
        return handleConfig(request);
    }

    void setUseCryptoApi(boolean useCryptoApi) { put("UseCryptoAPI", useCryptoApi); }
    void setPassword(String password) { put("Password", password); }
    void setKeyStorePath(String path) { put("KeyStorePath", path); }
    void setUsePss(boolean usePss) { put("UsePSS", usePss); }
}
