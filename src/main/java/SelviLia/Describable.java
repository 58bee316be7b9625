package SelviLia;

/**
 * Describes the inputs of a handler and their defaults.
 */
public interface Describable {

	String getDescription();
}
