package LansaRen;

/** What ForwardingConnection passes an SmsEngine's events on to. */
public interface EngineListener extends SmsCallbacks {
}
