package LansaRen;

/** What ForwardingListener relays a ServerComponent's events to. */
public interface ServerListener extends ServerEvents {
}
