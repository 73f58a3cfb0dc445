package LansaRen;

/**
 * An entry of the stack of running operations.
 */
public interface OperationFrame {
    Operation getOperation();
}
