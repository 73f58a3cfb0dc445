package LansaRen;

/**
 * Wraps a client engine and forwards its callbacks to an optional listener.
 */
public class ForwardingClient implements ClientCallbacks {
  private ClientEngine session = null;
  private SmsListener domain = null;

  public ForwardingClient() {
    this(null);
  }

  public ForwardingClient(SmsListener domain) {
    this(domain,null);
  }

  public ForwardingClient(SmsListener domain,Object userData) {
    this.domain = domain;
    try {
      // Without caller data, the wrapper itself is passed to the engine as its user data.
      session = new ClientEngine(this, (userData != null ? userData : this));
      // The defaults below are applied with initializing set to true. Any ProtocolException they
      // raise is swallowed.
      session.initializing = true;   
      session.setEnabled(false);
      session.setMode(0);
      session.setText("");
      session.setCount(0);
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
      // resolve declares no throws clause, so the checked ProtocolException is rethrown wrapped.
      throw new WrappedException(e);
    }
  }

  @Override
  public void onStatus(int cycle,String status) {
    // With no listener, every callback is silently dropped.
    if (domain != null) {
      domain.onStatus(cycle,status);
    }
  }

  @Override
  public void onData(byte[] data) {
    if (domain != null) {
      domain.onData(data);
    }
  }

  @Override
  public void onRecord(int value,String label,int clrValue,String clrLabel,String clr1,String clr2,int userData) {
    if (domain != null) {
      domain.onRecord(value,label,clrValue,clrLabel,clr1,clr2,userData);
    }
  }
}
