package LansaRen;

/**
 * The node that runs a script element. The script calls evaluate; each node overrides the step it
 * implements, and a step it leaves alone hands on to the next one, in the order evaluate, process,
 * execute.
 */
public interface XmlNode {
    default void evaluate(EvalContext context) throws ApiException {
        process(context);
    }

    default void process(EvalContext context) throws RequestException {
        execute(context);
    }

    default void execute(EvalContext context) throws ApiException {
        throw new ApiException("rsb:eval", getClass().getName() + " implements no script step.");
    }
}
