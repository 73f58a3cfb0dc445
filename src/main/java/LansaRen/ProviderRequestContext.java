/*
 * Adapts a CursorFactory request to ContextBase: the constructor wraps the request's read and
 * write streams once, and the getters return those same wrappers, with getProperties exposing the
 * request itself.
 */
package LansaRen;

import java.util.List;

final class ProviderRequestContext extends ContextBase {
	private CursorFactory request;
	private List<DataEntry> entries;
	private BufferedSource readSource;
	private BufferedSource writeSource;
	private OutputTarget outputSink;
	

	public ProviderRequestContext(CursorFactory request, List<DataEntry> data) {
		this.request = request;
		this.entries = data;
		this.readSource = new BufferedSource(request.getReadStream());
		// The write stream is wrapped twice, as a BufferedSource for getWriter and a RecordSink
		// for getOutput, so both write to the same underlying stream.
		this.writeSource = new BufferedSource(request.getWriteStream());
		this.outputSink = new RecordSink(request.getWriteStream());
	}

    @Override
	public ConnectionProperties getProperties() {
        return this.request;
    }

    @Override
	public OutputTarget getOutput() {
        return this.outputSink;
    }

    @Override
	public StreamSource getWriter() {
        return this.writeSource;
    }

    @Override
	public StreamSource getReader() {
        return this.readSource;
    }
}
