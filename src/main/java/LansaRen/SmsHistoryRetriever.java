/*
 * Fetches the message-queue history. buildRequest builds the URL from the connection's BaseUrl, a
 * fixed path and tokenId, then runs a GET through HistoryRequest. The query it uses maps the JSON
 * path /json/history to the element History and names this object as handler. prepareResult then
 * reduces the result to one row holding only status and history.
 */
package LansaRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class SmsHistoryRetriever implements RequestHandler, ResponseProcessor {
	
	@Override
	public void buildRequest(RequestContext session) throws ApiException {

		DataRecord connection = session.getConnection();

		String messageUrl = connection.get("BaseUrl");
		// The path is appended directly, so BaseUrl must end in "/". That gives BaseUrl +
		// "sms/v1/queueMO/history/" + tokenId.
		messageUrl += "sms/v1/queueMO/history/";

		messageUrl += connection.get("tokenId");

		HistoryQuery historyQuery = createQuery(session);

		HistoryRequest historyRequest = new HistoryRequest(session, historyQuery);

		historyRequest.setUrl(messageUrl);
		historyRequest.execute("get");

	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public void prepareResult(RequestContext session) throws ApiException {
		// Both values are read before the result is cleared, because clearing the indexes and
		// values drops them.
		String status = session.getResult().get("status");
		String history = session.getResult().get("history");

		session.getResult().getColumnIndexes().clear();
		session.getResult().getValues().clear();

		session.getResult().set("status", status);
		session.getResult().set("history", history);
		session.addResultRow();

	}

	/**
	 * Field metadata is ignored; the result columns are fixed in prepareResult.
	 */
	@Override
	public void onFields(ArrayList<DataRecord> fields) throws ApiException {

	}

	private HistoryQuery createQuery(RequestContext context) throws ApiException {
		HistoryQuery query = new HistoryQuery(context, false);

		query.options.setEnabled(true);

		query.setHandler(this);

		// map the JSON path to its element name
		Hashtable<String, String> restProtoTable = new Hashtable<String, String>();
		restProtoTable.put("/json/history", "History");
		query.options.setPathMappings(restProtoTable);

		query.initialize();

		return query;
	}

}
