/*
 * Streams an RSS 2.0 document in pieces. Header, records, errors and footer are appended to a
 * buffer, and flushOutput encodes it, writes it to outputStream or else to the context's output,
 * and starts a new buffer. The header is written lazily by whichever of writeRecord, writeFooter
 * or writeError runs first, guarded by headerWritten. The namespaces table filled while writing
 * the header is handed to every item writer. bindRequest sets the channel and operation that the
 * header reads, so they only take effect if it runs before the first write.
 */
package LansaRen;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class RssResponseWriter implements ResponseWriter {

	 private boolean headerWritten = false;
	 public ItemElement channel = null;
	 public OutputStream outputStream = null;
	 private StringBuffer buffer = new StringBuffer();
	 private Operation currentCommand = null;
	 private NamespaceFormatter nameGenerator = new NamespaceFormatter();
	 /**
	  * Maps each prefix to its declaration text; a prefix already present here is not declared
	  * again on the rss element.
	  */
	 private Hashtable namespaces = new Hashtable();
	 
	 /**
	  * For each sort name whose prefix the item can resolve, emits one sort entry with that
	  * namespace and the local name. Names without a colon or with an unknown prefix are skipped,
	  * and a null sorts element writes no list block at all.
	  */
	 private void writeSortInfo(ItemElement sorts) {
		 if (sorts==null) return;
		 buffer.append("<ls:treatAs>list</ls:treatAs>\n");
		 buffer.append("<ls:listinfo>\n");
		 Vector v = sorts.getNames("*");
		 for (int i=0; i<v.size(); i++) {
			 String fullName = (String)v.elementAt(i);
			 int colonpos = fullName.indexOf(':');
			 if (colonpos!=-1) {
				 String prefix = sorts.resolvePrefix(fullName.substring(0, colonpos));
				 if (prefix!=null) {
					 String bareName = fullName.substring(colonpos+1);
					 buffer.append("<ls:sort ns=\""+prefix+"\" label=\""+bareName+"\" RSBCXMLElement=\""+bareName+"\"/>\n");
				 }
			 }
		 }
		 buffer.append("</ls:listinfo>\n");
	 }
	 private void writeHeader(EvalContext ec, ItemElement topChannel) {
		headerWritten = true;
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		buffer.append("<rss version=\"2.0\" ");
		buffer.append("xmlns:rsb=\"http://www.examplesoft.example/ns?RsbOps/v2/\" ");
		buffer.append("xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005\" ");
		buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
		// Registering the prefixes just appended keeps the channel loop below from declaring the
		// same prefix a second time.
		namespaces.put("rsb", "xmlns:rsb=\"http://www.examplesoft.example/ns?RsbOps/v2/\"");
		buffer.append("xmlns:x=\"http://www.examplesoft.example/ns?RsbOps/v2/anonymous/\" ");
		namespaces.put("x", "xmlns:x=\"http://www.examplesoft.example/ns?RsbOps/v2/anonymous/\"");
		namespaces.put("ls", "xmlns:ls=\"http://www.microsoft.com/schemas/rss/core/2005");
		namespaces.put("dc", "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
		// Falls back to the context's channel and keeps it in the field, so later calls work with
		// the same channel.
		if (ec!=null && this.channel==null) this.channel = ec.getChannel();
		if (this.channel!=null) {
			this.channel.putDefault("rss:generator", ColumnLookup.escapeXml("Examplesoft - http://www.examplesoft.example"));
			HashMap chanNamespaces = this.channel.getNamespaces();
			Enumeration en = ColumnLookup.keys(chanNamespaces);
			while(en.hasMoreElements()) {
				String ns = (String)en.nextElement();
				String url = (String)chanNamespaces.get(ns);
				// nameGenerator turns prefix and URL into declaration text, which is added to the
				// rss element only for prefixes not yet declared.
				this.nameGenerator.set(ns, url);
				if (this.namespaces.get(ns)==null) {
					this.namespaces.put(ns, this.nameGenerator.declaration);
					buffer.append(" "+this.nameGenerator.declaration);
				}
			}
			buffer.append(ColumnLookup.toAttributes(this.channel, namespaces, false));
		}
		// When called from writeRecord, topChannel is the first record, so its attributes and sort
		// names go on the rss element and list info.
		if (topChannel!=null) {
			buffer.append(ColumnLookup.toAttributes(topChannel, namespaces, false));
		}
		buffer.append(">");
		buffer.append("<channel>\n");

		// A channel rss:treatas value controls the sort info: only "list" writes it, and the key
		// is then cleared so it is not written with the channel items. With no such key, sort info
		// is written whenever topChannel is non-null.
		if (channel!=null&&channel.find("rss:treatas", false)!=null) {
			if (channel.getString("rss:treatas", false).equals("list")) {
				this.writeSortInfo(topChannel);
			}
			channel.set("rss:treatas", (String)null);
		} else {
			this.writeSortInfo(topChannel);
		}
		if (currentCommand != null) {
			buffer.append(currentCommand.getInfoXml());
		} 
		// Channel items are written without indentation; with no channel only a bare generator
		// element is emitted.
		if (channel != null) {
			ItemXmlWriter w = new ItemXmlWriter(namespaces, true, channel);
			w.indent = false;
			buffer.append(w.write());
		} else {
			buffer.append("<generator>"+ColumnLookup.escapeXml("Examplesoft - http://www.examplesoft.example")+"</generator>");
		}
	}

	@Override
	public void writeRecord(EvalContext ec, ItemElement record) throws RequestException {
		if (!headerWritten){
			writeHeader(ec, record);
			headerWritten = true;
		}
		// Records share the declared namespace table, and indentation is turned off when the
		// runtime does not ask for formatted output.
		ItemXmlWriter w = new ItemXmlWriter(namespaces, false, record);
		if (ec!=null) {
			if (!ec.runtime.formatOutput) {
				w.indent = false;
			}
		}
		buffer.append(w.write());
		// Each record is flushed at once, so output streams out record by record instead of
		// waiting for the footer.
		flushOutput(ec);
	}
	public void writeFooter(EvalContext ec) throws RequestException {
		if (!headerWritten) {
			writeHeader(ec, null);
			headerWritten = true;
		}
		buffer.append("</channel>\n");
		buffer.append("</rss>\n");
		flushOutput(ec);
	}
	/**
	 * If the write throws, the buffer keeps its text and the failure becomes a RequestException
	 * carrying a description of the cause. When neither stream is set, the text is dropped and the
	 * buffer is still reset.
	 */
	private void flushOutput(EvalContext ec) throws RequestException {
		try {
			byte[] data = null;
			OutputStream out = this.outputStream;
			data = TextEncoding.toBytes(buffer.toString());
			if (out==null && ec!=null && ec.output!=null) {
				out = ec.output;
			}
			if (out!=null) {
				out.write(data);
				out.flush();
			} 
			buffer = new StringBuffer();
		} catch(Exception ex) {
			throw new RequestException("rsb:rss_repsonse", "Unable to write RSS to the response."
					+ "The write failed because of the following error."+ErrorText.describe(ex));
		}
	}

	public void writeError(EvalContext ec, RequestException ex) throws RequestException{
		// Concatenating with "" turns a null message into the text "null".
		String err = ex.getMessage()+"";
		if (!headerWritten) {
			boolean writeStack = false;
			RequestContext context = RequestContexts.current();
			if (context!=null && writeStack) {
				try {
					context.getResponse().sendError(501, err);
				} catch(Exception ig) {
				}
			}
			if (ec!=null && channel == null) channel = ec.getChannel();
			// The error title and description are set on the channel, when there is one, before the
			// header, so they appear in it.
			if (channel != null) {
				channel.put("rss:title", "Error: " + err);
				channel.put("rss:description", "Error Code: " + ex.getCode() + " -- Error Description: " + err);
			}
			writeHeader(ec, null);
			headerWritten = true;
		}  
		// Code and message are escaped and appended inside the open channel after any earlier
		// output; the channel and rss elements are left open.
		buffer.append("<rsb:ecode>" + ColumnLookup.escapeXml(ex.getCode()) + "</rsb:ecode>");
		buffer.append("<rsb:emessage>" + ColumnLookup.escapeXml(err) + "</rsb:emessage>");
		flushOutput(ec);
	}

	/**
	 * Inside a call, the operation comes from the top call frame; at top level it is looked up by
	 * the channel's _opname value and stays null if that value is absent.
	 */
	@Override
	public void bindRequest(EvalContext ec) throws RequestException {
		if (channel == null) {
			channel = ec.getChannel();
		}
		if (ec.runtime.callStack.size()>0) {
			CallFrame frame = ec.runtime.callStack.peek();
			if(frame != null){
				currentCommand = frame.getOperation();
			}
		} else {
			String opName = channel.getString("_opname", false);
			if (opName!=null) {
				currentCommand = ec.runtime.operations.get(opName);
			}
		}
	}
}
