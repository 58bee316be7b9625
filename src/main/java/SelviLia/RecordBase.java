package SelviLia;

/**
 * The base of the record item classes.
 */
class RecordBase {
}
