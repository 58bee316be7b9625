package SelviLia;

/** The page result ResultFactory makes first; the subclass passes each call to the query. */
abstract class DirectResult extends PageResult {

    DirectResult(QueryParameters query, Object resultInfo) {
        // Both arguments go unchanged to PageResult.
        super(query, resultInfo);
    }
}
