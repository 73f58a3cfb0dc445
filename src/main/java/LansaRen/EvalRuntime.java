package LansaRen;

import java.util.Hashtable;
import java.util.Stack;

/**
 * What a script call runs in: the stack of running calls (the same stack under both its names),
 * the operations known by name, and whether output is indented.
 */
public class EvalRuntime {
    public final Stack<CallFrame> callStack = new Stack<CallFrame>();
    public final Stack<CallFrame> operationStack = callStack;
    public final Hashtable<String, Operation> operations = new Hashtable<String, Operation>();
    public boolean formatOutput = true;
}
