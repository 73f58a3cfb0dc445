package LansaRen;

/**
 * The listener type StreamWrapper is given. A StreamEngine reports no events, so it declares none.
 */
public interface StreamListener {
}
