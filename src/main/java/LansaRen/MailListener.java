package LansaRen;

/** What ForwardingMailSession passes a MailEngine's events on to. */
public interface MailListener extends MailCallbacks {
}
