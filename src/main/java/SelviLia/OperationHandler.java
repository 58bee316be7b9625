/*
 * Joins ServiceHandler and Describable into one type without adding any methods.
 */
package SelviLia;

public interface OperationHandler extends ServiceHandler, Describable {
}
