package LansaRen;

/** What ForwardingSession2 passes a MailEngine's events on to. */
public interface MailListener extends MailCallbacks {
}
