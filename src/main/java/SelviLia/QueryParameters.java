package SelviLia;

/**
 * The query a page result answers: it takes the result's rows, messages and errors.
 */
interface QueryParameters {

    /**
     * headerrow is a boolean array, not a single flag.
     */
    void writeRows(byte[] data, String encoding, String schema, String tablename, boolean[] headerrow);

    void writeMessage(String message);

    void reportError(ServiceException lErr, Object r, Object sysErr);
}
