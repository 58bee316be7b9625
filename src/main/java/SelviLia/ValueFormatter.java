package SelviLia;

/** A formatter of values; describe gives its info text (its title, inputs and output). */
public interface ValueFormatter {
	/**
	 * The text describes the formatter; no value passes through it.
	 */
	String describe();
}
