package LansaRen;

/**
 * A running call: the operation and the session its script reads and writes.
 */
public class CallFrame implements OperationFrame {
    private final Operation operation;
    final SessionData session;

    public CallFrame(Operation operation, SessionData session) {
        this.operation = operation;
        this.session = session;
    }

    public Operation getOperation() {
        return operation;
    }
}
