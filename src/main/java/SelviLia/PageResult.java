package SelviLia;

/**
 * The result of one page of a query: rows written or appended, messages and errors, for the
 * query parameters it was made for.
 */
abstract class PageResult {

    /**
     * Fixed at construction; a PageResult serves one query only.
     */
    protected final QueryParameters query;
    protected final Object resultInfo;

    protected PageResult(QueryParameters query, Object resultInfo) {
        this.query = query;
        this.resultInfo = resultInfo;
    }

    /**
     * writeRows and appendRows take the same arguments; encoding names how data is to be read.
     */
    public abstract void writeRows(byte[] data, String encoding, String schema, String tablename, boolean[] headerrow);

    public abstract void appendRows(byte[] data, String encoding, String schema, String tablename, boolean[] headerrow);

    public abstract void onMessage(String message);

    public abstract void onError(ServiceException lErr, Object r, Object sysErr);
}
