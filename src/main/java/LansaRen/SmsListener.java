package LansaRen;

/** What ForwardingClient passes a ClientEngine's events on to. */
public interface SmsListener extends ClientCallbacks {
}
