package LansaRen;

public class SalutationsFetcher implements RequestHandler {
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(RequestContext context) throws ApiException {
		// Get the data record object
		DataRecord akey = context.getRecord();
		// Apply the request parameters to the record
		StringUtils.copyFields(context.getParameters(), akey, false);
		// Read the base URL
		String baseUrl = akey.get("BaseUrl");

		// Set the url
		akey.set("url", XmlUtils.format("{0}asset/v1/content/assets/salutations", baseUrl));

		// Set the requesttype property
		akey.set("requesttype", "get");

		// Set repeatelementxpath to the appropriate value
		akey.set("repeatelementxpath", "/json");

		// Dispatch the request
		context.dispatch(new HistoryRequest(), akey);
	}
}
