/*
 * Pairs an SmsEngine with an optional EngineListener. The constructor creates the engine with this
 * object as its callback target and user data (itself if none is given), then sets its defaults
 * while the initializing flag is on. resolve reads one configuration entry and wraps a
 * ProtocolException in an unchecked exception. The five callbacks are forwarded unchanged when a
 * listener is present and ignored otherwise.
 */
package LansaRen;

public class ForwardingConnection implements SmsCallbacks {
  private SmsEngine client = null;
  private EngineListener listener = null;

  public ForwardingConnection() {
    this(null);
  }

  public ForwardingConnection(EngineListener listener) {
    this(listener,null);
  }

  public ForwardingConnection(EngineListener listener,Object userData) {
    this.listener = listener;
    try {
      client = new SmsEngine(this, (userData != null ? userData : this));
      client.initializing = true;   
      client.setEnabled(false);
      client.setMode(0);
      client.setName("");
      client.setLabel("");
      client.setValue("");
      client.setPath("");
      client.setCount(0);
      client.setPrefix("");
      client.setSuffix("");
      // Index defaults to -1 and timeout to 60; every other text property starts empty and every
      // other number at 0.
      client.setIndex(-1);
      client.setTag("");
      client.setTitle("");
      client.setLevel(0);
      client.setTimeout(60);
      client.setCode("");
    } 
    catch (ProtocolException e) {
    }
    // Runs after the try block, so the flag is cleared even if a setter threw.
    client.initializing = false;
  }

  // Public

  public String resolve(String key) {
    try {
      return (client.config(key));
    }
    catch (ProtocolException e) {
      throw new WrappedException(e);
    }
  }

  @Override
  public void onEvent(int event,String data) {
    if (listener != null) {
      listener.onEvent(event,data);
    }
  }

  @Override
  public void onDetail(int code,String name,String value) {
    if (listener != null) {
      listener.onDetail(code,name,value);
    }
  }

  @Override
  public void onFlags(String code,boolean[] mode) {
    if (listener != null) {
      listener.onFlags(code,mode);
    }
  }

  @Override
  public void onBatch(byte[] event,String code,String section,String data,boolean[] id) {
    if (listener != null) {
      listener.onBatch(event,code,section,data,id);
    }
  }

  @Override
  public void onMessage(String state) {
    if (listener != null) {
      listener.onMessage(state);
    }
  }
}
