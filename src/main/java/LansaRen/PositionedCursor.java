package LansaRen;

/**
 * A cursor that knows its row: the position (from 0, -1 before the first) and the row count.
 */
public interface PositionedCursor {
    int getPosition();

    int getMaxPosition() throws Exception;
}
