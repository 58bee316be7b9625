package SelviLia;

/**
 * The values of the statement (count, maxitems, searchcriteria, orderby...) reach the operation.
 */
public class ConfigDefaults {

	/**
	 * Copies each of names that the statement's query ("_query" of the "language.service") holds
	 * into qParams where qParams has none. Without a language service nothing is copied.
	 */
	public static void apply(OperationRequest context, RequestParams qParams, String scope, String[] names) throws RowException {
		AdoService service = (AdoService) context.getService("language.service");
		RequestParams query = service == null ? null : service.getResult("_query");
		if (query == null)
			return;
		for (String name : names) {
			// Values already in qParams win; a name the query lacks is left alone.
			if (query.get(name) != null && qParams.get(name) == null)
				qParams.set(name, query.get(name));
		}
	}
}
