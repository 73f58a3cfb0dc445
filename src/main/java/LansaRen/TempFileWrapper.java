package LansaRen;

/**
 * Passes security settings to a SecurityOptions delegate and keeps the UseTempFile setting itself.
 */
public class TempFileWrapper extends ComponentBase {
	private boolean tempFileFlag = false;
	SecurityOptions delegate;

	public TempFileWrapper(Object events, Object owner) {
		super(events, owner);
		delegate = new SecurityOptions(events, owner);
	}

	@Override
	protected boolean usesTempFile() {
		return this.tempFileFlag;
	}

	private String prefix = "";

	public void setUseCryptoApi(boolean useCryptoApi) {
		delegate.setUseCryptoApi(useCryptoApi);
	}

	public void setPassword(String value) {
		delegate.setPassword(value);
	}

	public void setKeyStorePath(String value) {
		delegate.setKeyStorePath(value);
	}

	public void setUsePss(boolean usePss) {
		delegate.setUsePss(usePss);
	}

	@Override
	public String getDisplayName() {
		return prefix.length() > 0 ? getBaseName() + prefix : super.getDisplayName();
	}

	@Override
	protected String handleConfig(ConfigRequest rbHandler) throws ProtocolException {
        // Setting UseCryptoAPI or UseInternalSecurityAPI reaches both the delegate and the base
        // handler, and the base handler's reply is returned. Queries for those keys and the other
        // security keys get only the delegate's reply.
        if (!rbHandler.isQuery() && (rbHandler.is("UseCryptoAPI") || rbHandler.is("UseInternalSecurityAPI")))
            delegate.processConfig(rbHandler);
        else if (rbHandler.is("UseCryptoAPI") || rbHandler.is("UseInternalSecurityAPI") || rbHandler.is("UsePSS") || rbHandler.is("UseOAEP") || rbHandler.is("RequirePSS") || rbHandler.is("RequireOAEP") || rbHandler.is("SMIMECapabilities") || rbHandler.is("OAEPRSAHashAlgorithm") || rbHandler.is("OAEPMGF1HashAlgorithm") || rbHandler.is("OAEPParams"))
            return delegate.processConfig(rbHandler);
        else if (rbHandler.is("UseTempFile")) {
            // Setting returns an empty string; a query returns "true" or "false".
            if (!rbHandler.isQuery()) {
                tempFileFlag = rbHandler.getBoolean();
                return "";
            }
            return "" + tempFileFlag;
        }
        return super.handleConfig(rbHandler);
    }
}
