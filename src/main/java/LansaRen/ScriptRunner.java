package LansaRen;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a script call and writes its output items as RSS 2.0: the script's elements run over the
 * caller's parameters, then each output item is written through the column filter, then the
 * footer; a call that fails writes its error instead.
 */
public final class ScriptRunner {
    private ScriptRunner() {
    }

    public static void run(ApiClient client, CommandScript script, Map params, OutputStream output, OutputStream error) {
        RequestContext request = client.startCall(script, output, error, null, 0);
        EvalContext context = ((EvalRequestContext) request).getEvalContext();
        ResponseWriter writer = new RssResponseWriter();
        RequestContexts.set(request);
        try {
            ApiClient.addInputParameters(context, params);
            writer.bindRequest(context);
            context.run();
            ResultFilter filter = new SelectedColumnsFilter();
            filter.prepare(context);
            for (ScopeData item : context.getOutputItems()) {
                writer.writeRecord(context, filter.apply(item));
            }
        } catch (RequestException e) {
            writer.writeError(context, e);
        } finally {
            RequestContexts.set(null);
        }
        writer.writeFooter(context);
    }

    /**
     * java LansaRen.ScriptRunner script.rsb [name=value ...]: runs the script with those
     * parameters and writes the RSS to standard output. The settings file is the one the system
     * property apiclient.config names, if any.
     */
    public static void main(String[] args) throws IOException {
        File file = new File(args[0]);
        CommandScript script = new CommandScript(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                file.getAbsoluteFile().getParent());
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        ApiClient client = new ApiClient(System.getProperty("apiclient.config"), null);
        try {
            run(client, script, params, System.out, System.err);
        } finally {
            client.releaseResources();
        }
    }
}
