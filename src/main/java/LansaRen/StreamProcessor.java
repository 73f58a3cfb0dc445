package LansaRen;

/**
 * The operations of a stream processor such as StreamWrapper.
 */
public interface StreamProcessor {
    void setMode(int mode);

    void setSize(int size);

    String processString(String value);

    void flush();

    byte[] getBytes();
}
