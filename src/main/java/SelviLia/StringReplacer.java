package SelviLia;

/**
 * Replaces every occurrence of each pattern in a string by its replacement.
 */
public class StringReplacer {

	/** pairs holds a pattern and its replacement, then the next pair. */
	public String replace(String s, String[] pairs) {
		// An odd last entry is ignored; later pairs work on the result of earlier ones.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			s = s.replace(pairs[i], pairs[i + 1]);
		return s;
	}
}
