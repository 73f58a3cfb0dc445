/*
 * The constructor creates a ClientEngine that calls back into this object and resets its
 * properties while the initializing flag is set. resolve reads an engine configuration entry. Each
 * callback is passed to the listener, or dropped when there is none.
 */
package LansaRen;

/**
 * Wraps a client engine and forwards its callbacks to an optional listener.
 */
public class ForwardingClient implements ClientCallbacks {
  private ClientEngine session = null;
  private SmsListener listener = null;

  public ForwardingClient() {
    this(null);
  }

  public ForwardingClient(SmsListener listener) {
    this(listener,null);
  }

  public ForwardingClient(SmsListener listener,Object userData) {
    this.listener = listener;
    try {
      // With no user data, the wrapper itself is passed as the engine's user data.
      session = new ClientEngine(this, (userData != null ? userData : this));
      session.initializing = true;   
      session.setEnabled(false);
      session.setMode(0);
      session.setText("");
      session.setCount(0);
    } 
    catch (ProtocolException e) {
    }
    // The flag is cleared even when a ProtocolException stopped the setters part way, because that
    // exception is caught and ignored.
    session.initializing = false;
  }

  // Public

  public String resolve(String key) {
    try {
      return (session.config(key));
    }
    catch (ProtocolException e) {
      // The checked ProtocolException is rethrown wrapped, so resolve declares no checked
      // exception.
      throw new WrappedException(e);
    }
  }

  @Override
  public void onStatus(int code,String status) {
    if (listener != null) {
      listener.onStatus(code,status);
    }
  }

  @Override
  public void onData(byte[] data) {
    if (listener != null) {
      listener.onData(data);
    }
  }

  @Override
  public void onRecord(int value,String label,int clrValue,String clrLabel,String clr1,String clr2,int userData) {
    if (listener != null) {
      listener.onRecord(value,label,clrValue,clrLabel,clr1,clr2,userData);
    }
  }
}
