package LansaRen;

/**
 * Wraps a MailEngine and forwards its callbacks to an optional MailListener.
 */
public class ForwardingMailSession implements MailCallbacks {
  private MailEngine session = null;
  private MailListener domain = null;

  public ForwardingMailSession() {
    this(null);
  }

  public ForwardingMailSession(MailListener domain) {
    this(domain,null);
  }

  public ForwardingMailSession(MailListener domain,Object userData) {
    this.domain = domain;
    try {
      // Without caller data, the wrapper itself is passed as user data.
      session = new MailEngine(this, (userData != null ? userData : this));
      // Defaults are applied while initializing is true. A ProtocolException raised here is
      // swallowed.
      session.initializing = true;   
      session.setEnabled(false);
      session.setName("");
      session.setLabel("");
      session.setValue("");
      session.setPath("");
    } 
    catch (ProtocolException e) {
    }
    session.initializing = false;
  }

  // Public

  public String resolve(String key) {
    try {
      return (session.config(key));
    }
    catch (ProtocolException e) {
      throw new WrappedException(e);
    }
  }

  @Override
  public void onPayload(int id,String message,byte[] payload) {
    // With no listener, callbacks are dropped.
    if (domain != null) {
      domain.onPayload(id,message,payload);
    }
  }

  @Override
  public void onCode(int code) {
    if (domain != null) {
      domain.onCode(code);
    }
  }
}
