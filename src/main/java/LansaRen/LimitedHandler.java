/*
 * A ProtocolHandler built with the constant 7, whose setLimit simply calls applyLimit.
 */
package LansaRen;

public class LimitedHandler extends ProtocolHandler {
	public LimitedHandler(Object log, Object endOfLine) {
		super(log, endOfLine, 7);
	}

	public void setLimit(int limit) {
        applyLimit(limit);
    }
}
