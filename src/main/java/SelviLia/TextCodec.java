package SelviLia;

import java.nio.charset.Charset;

/**
 * A session's collation: the 5 collation bytes sent with character columns, and the code page of
 * non-Unicode text.
 */
public class TextCodec {

	/** Latin1_General_CI_AS: LCID 0x0409, case-insensitive, sort id 0 (code page 1252). */
	private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x00};

	/**
	 * windows-1252 is the code page the collation bytes name.
	 */
	private final Charset charset = Charset.forName("windows-1252");

	public byte[] getCollation() {
		// A copy, so callers cannot change the shared bytes.
		return COLLATION.clone();
	}

	public String decode(byte[] data) {
		return new String(data, charset);
	}
}
