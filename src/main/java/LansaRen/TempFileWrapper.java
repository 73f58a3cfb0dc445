/*
 * Extends ComponentBase with a SecurityOptions delegate that receives the security setters and
 * security config names, and keeps its own UseTempFile flag, which usesTempFile reports.
 */
package LansaRen;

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

	/**
	 * With an empty prefix the base display name is used; otherwise the prefix is appended to the
	 * base name.
	 */
	@Override
	public String getDisplayName() {
		return prefix.length() > 0 ? getBaseName() + prefix : super.getDisplayName();
	}

	/**
	 * Setting UseCryptoAPI or UseInternalSecurityAPI goes to the delegate and then falls through
	 * to the base handler, so both see it; queries of those and any request for the other security
	 * names return the delegate's answer. Setting UseTempFile stores the boolean and returns an
	 * empty string, while a query returns "true" or "false".
	 */
	@Override
	protected String handleConfig(ConfigRequest request) throws ProtocolException {
        if (!request.isQuery() && (request.is("UseCryptoAPI") || request.is("UseInternalSecurityAPI")))
            delegate.processConfig(request);
        else if (request.is("UseCryptoAPI") || request.is("UseInternalSecurityAPI") || request.is("UsePSS") || request.is("UseOAEP") || request.is("RequirePSS") || request.is("RequireOAEP") || request.is("SMIMECapabilities") || request.is("OAEPRSAHashAlgorithm") || request.is("OAEPMGF1HashAlgorithm") || request.is("OAEPParams"))
            return delegate.processConfig(request);
        else if (request.is("UseTempFile")) {
            if (!request.isQuery()) {
                tempFileFlag = request.getBoolean();
                return "";
            }
            return "" + tempFileFlag;
        }
        return super.handleConfig(request);
    }
}
