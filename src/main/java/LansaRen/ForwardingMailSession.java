/*
 * Builds a MailEngine that calls back into this object, clears its text properties while the
 * initializing flag is on, and forwards the payload and code callbacks to the listener when one is
 * set.
 */
package LansaRen;

public class ForwardingMailSession implements MailCallbacks {
  private MailEngine session = null;
  private MailListener listener = null;

  public ForwardingMailSession() {
    this(null);
  }

  public ForwardingMailSession(MailListener listener) {
    this(listener,null);
  }

  public ForwardingMailSession(MailListener listener,Object userData) {
    this.listener = listener;
    try {
      session = new MailEngine(this, (userData != null ? userData : this));
      session.initializing = true;   
      session.setEnabled(false);
      session.setName("");
      session.setLabel("");
      session.setValue("");
      session.setPath("");
    } 
    catch (ProtocolException e) {
    }
    // Cleared after the try block, including when a ProtocolException cut the setup short.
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
  public void onPayload(int code,String name,byte[] value) {
    if (listener != null) {
      listener.onPayload(code,name,value);
    }
  }

  @Override
  public void onCode(int code) {
    if (listener != null) {
      listener.onCode(code);
    }
  }
}
