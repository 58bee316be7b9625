/*
 * Collects whole byte arrays or single bytes in an in-memory buffer that grows.
 */
package SelviLia;

import java.io.ByteArrayOutputStream;

/**
 * A growing buffer of bytes.
 */
public class ByteAccumulator extends ByteArrayOutputStream {

	public void appendBytes(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public void appendByte(int b) {
		write(b);
	}
}
