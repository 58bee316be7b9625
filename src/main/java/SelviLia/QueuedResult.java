package SelviLia;

/** The page result ResultFactory makes when a DirectResult cannot be made. */
abstract class QueuedResult extends PageResult {

    /**
     * This is the only constructor and it is package-private, so subclasses must be in SelviLia.
     */
    QueuedResult(QueryParameters query, Object resultInfo) {
        super(query, resultInfo);
    }
}
