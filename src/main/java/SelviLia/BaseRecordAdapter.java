/*
 * Package-private subclass of BaseRecord that adds no members of its own.
 */
package SelviLia;

class BaseRecordAdapter extends BaseRecord {
}
