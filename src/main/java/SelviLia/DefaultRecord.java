/*
 * Adds no members to BaseRecord and takes all its state and behavior from it.
 */
package SelviLia;

class DefaultRecord extends BaseRecord
{
}
