package SelviLia;

/**
 * The base of the record classes.
 */
class BaseRecord {
}
