/*
 * Package-private subclass of RecordBase that adds no members.
 */
package SelviLia;

class RecordItem extends RecordBase {

}
