package LansaRen;

/**
 * A cursor that can be moved to a row and asked about its state.
 */
public interface ScrollableCursor {
    boolean isSelected(int action) throws Exception;

    int getCursor() throws Exception;

    void setCursor(int cursor) throws Exception;

    int getCount() throws Exception;

    boolean isEnd() throws Exception;

    boolean isEmpty() throws Exception;

    boolean isOpen();
}
