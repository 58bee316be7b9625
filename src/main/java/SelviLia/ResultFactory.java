/*
 * create first builds a DirectResult and falls back to a QueuedResult when that yields null. It
 * returns null if both fail. Both results are anonymous subclasses that forward row output,
 * messages and errors to the QueryParameters they were built from.
 */
package SelviLia;

/**
 * ResultFactory creates result objects based on the supported result classes and
 * configures result objects.
 * <p>ResultFactory creates result objects based on the supported result classes and configures result objects.
 *
 */

class ResultFactory {

    /**
     * Create a result object for this given page
     *
     * @param qp  QueryParameters
     * @return a result object for this page
     */
    public static PageResult create (final QueryParameters qp, Object result_info) {

        // createDirect returns null only when the DirectResult constructor throws. That null is
        // the signal to try the queued form.
        PageResult result = ResultFactory.createDirect(qp, result_info);

        if (result == null) {
            result = ResultFactory.createQueued(qp, result_info);
        }

        return result;
    }

    private static PageResult createQueued(final QueryParameters qp, Object result_info) {

        // Any Throwable thrown while constructing the result is swallowed, and null is returned.
        PageResult queuedResult = null;
        try {
            queuedResult = new QueuedResult(qp, result_info) {

                @Override
                public void writeRows(byte [] data, String encoding, String schema, String tablename, boolean[] headerrow) {
                    qp.writeRows(data, encoding, schema, tablename, headerrow);
                }

                @Override
                public void appendRows(byte [] data, String encoding, String schema, String tablename, boolean[] headerrow) {
                    // Appended rows go through the same writeRows call as the first rows, so the
                    // QueryParameters sees no difference between writing and appending.
                    qp.writeRows(data, encoding, schema, tablename, headerrow);
                }

                @Override
                public void onMessage(String s) {
                    qp.writeMessage(s);
                }

                @Override
                public void onError(ServiceException lErr, Object r, Object sysErr) {
                    // Errors are passed on unchanged, together with the row and the underlying
                    // system error.
                    qp.reportError(lErr, r, sysErr);
                }
            };
        } catch ( Throwable e) {
            queuedResult = null;
        }
        return queuedResult;
    }

    private static PageResult createDirect(final QueryParameters qp, Object result_info) {

        PageResult directResult = null;
        try {
            directResult = new DirectResult(qp, result_info) {

                @Override
                public void writeRows(byte [] data, String encoding, String schema, String tablename, boolean[] headerrow) {
                    qp.writeRows(data, encoding, schema, tablename, headerrow);
                }

                @Override
                public void appendRows(byte [] data, String encoding, String schema, String tablename, boolean[] headerrow) {
                    // As in the queued variant, appendRows is routed to writeRows.
                    qp.writeRows(data, encoding, schema, tablename, headerrow);
                }

                @Override
                public void onMessage(String s) {
                    qp.writeMessage(s);
                }

                @Override
                public void onError(ServiceException lErr, Object r, Object sysErr) {
                    qp.reportError(lErr, r, sysErr);
                }
            };
        } catch ( Throwable e) {
            directResult = null;
        }
        return directResult;
    }
}
