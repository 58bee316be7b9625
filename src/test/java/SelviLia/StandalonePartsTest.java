/*
 * Unit tests for small parts used alone. They cover TeeOutputStream's buffering and closing and
 * BitReader's bit order, refills and limits. They also cover how ServiceException takes its code
 * and message from its cause, ParameterTable's empty state, clone and reset, and TableDescriptor's
 * column lookup and qualified name.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class StandalonePartsTest {

	/**
	 * Records close instead of closing, so the test can see whether the tee passed close through.
	 */
	static class ClosingStream extends ByteArrayOutputStream {
		boolean closed;

		@Override
		public void close() {
			closed = true;
		}
	}

	@Test
	void teeOutputStreamCopiesToStreamAndListener() throws Exception {
		ClosingStream out = new ClosingStream();
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		TeeOutputStream tee = new TeeOutputStream(out, seen::write);
		tee.writeByte('a');
		tee.writeByte('b');
		// Single bytes are held back: neither the stream nor the listener has "ab" until the array
		// write.
		assertEquals(0, out.size() + seen.size());
		tee.write("cd".getBytes(), 0, 2);
		assertEquals("abcd", out.toString());
		assertEquals("abcd", seen.toString());
		tee.writeByte('e');
		// flush forwards the buffered "e" to the stream. close forwards "f" to the listener as
		// well, but leaves the stream open until closeOnClose is set.
		tee.flush();
		assertEquals("abcde", out.toString());
		tee.writeByte('f');
		tee.close();
		assertEquals("abcdef", seen.toString());
		assertFalse(out.closed);
		tee.setCloseOnClose(true);
		tee.close();
		assertTrue(out.closed);
	}

	@Test
	void bitReaderReadsBitsThenBytes() {
		BitReader r = new BitReader();
		r.setInput(new byte[] {(byte) 0xB5, 0x12, 0x34}, 0, 3);
		// Bits come from the low end of each byte first. 0xB5 is 10110101, so the first three bits
		// read are 101 = 5 and the next five are 10110 = 0x16.
		assertEquals(5, r.readBits(3));
		assertEquals(0x16, r.readBits(5));
		byte[] b = new byte[2];
		// Once only whole bytes remain, readBytes copies them out and empties the reader.
		assertEquals(2, r.readBytes(b, 0, 2));
		assertArrayEquals(new byte[] {0x12, 0x34}, b);
		assertTrue(r.isEmpty());
	}

	@Test
	void bitReaderRules() {
		BitReader r = new BitReader();
		r.setInput(new byte[] {0x34, 0x12}, 0, 2); // two bytes, low byte first
		// Wide reads are little-endian: the bytes 0x34 then 0x12 give 0x1234.
		assertEquals(0x1234, r.peekBits(16));
		assertEquals(0x1234, r.peekBits(16)); // peek consumes nothing
		assertEquals(2, r.bytesRemaining());
		// The low three bits of 0x34 (00110100) are 100 = 4. alignToByte then drops the other
		// five, leaving only the second byte's eight bits.
		assertEquals(4, r.readBits(3));
		r.alignToByte();
		assertEquals(8, r.availableBits());
		assertEquals(0x12, r.readBits(8));
		r.setInput(new byte[] {0x01}, 0, 1); // one byte
		// Asking for more bits than are held returns -1 and consumes nothing, so the byte still
		// reads as 1 afterwards.
		assertEquals(-1, r.readBits(9));
		assertEquals(1, r.readBits(8));

		r.setInput(new byte[] {1, 2, 3, 4}, 0, 4);
		assertEquals(1, r.readBits(8));
		// Fails with code 199 when bytes are still unread and the offset 1 and length 2 run past a
		// two-byte array.
		ProviderException e = assertThrows(ProviderException.class, () -> r.setInput(new byte[2], 1, 2));
		assertEquals(199, e.getCode());
		r.setInput(new byte[] {9, 5}, 1, 1); // unread 3, 4 stay in front
		for (int i = 2; i <= 5; i++)
			assertEquals(i, r.readBits(8));
		// one byte at a time, past the 32 bits that bitBuffer holds
		BitReader q = new BitReader(), q31 = new BitReader();
		int[] bytes = {0x12, 0x34, 0x56, 0x9a, 0x0f};
		for (int b : bytes)
			q.setInput(new byte[] {(byte) b}, 0, 1);
		for (int i = 0; i < 4; i++)
			q31.setInput(new byte[] {(byte) bytes[i]}, 0, 1);
		// q was fed five single bytes, 40 bits in all, and still returns each byte in order.
		for (int b : bytes)
			assertEquals(b, q.readBits(8));
		// q31 reads one of its 32 bits first, so 31 remain when 0xa5 arrives. The next 31 bits are
		// the first four bytes, little-endian, shifted right by one, followed by 0xa5 whole.
		assertEquals(0, q31.readBits(1));
		q31.setInput(new byte[] {(byte) 0xa5}, 0, 1);
		assertEquals(0x9a563412 >>> 1, q31.readBits(31));
		assertEquals(0xa5, q31.readBits(8));
		// r was read to its end above, so one more bit gives -1.
		assertEquals(-1, r.readBits(1));
	}

	@Test
	void serviceExceptionCodes() {
		// A wrapped ProviderException lends its code and message. Any other cause gives code 700
		// and "System error: " plus the cause's message, even when a message is passed in.
		ServiceException wrapped = new ServiceException(new ProviderException(199, "range"));
		assertEquals(199, wrapped.getCode());
		assertEquals("range", wrapped.getMessage());
		ServiceException other = new ServiceException(new IllegalStateException("boom"));
		assertEquals(700, other.getCode());
		assertEquals("System error: boom", other.getMessage());
		assertEquals(700, new ServiceException(new RuntimeException(), "m").getCode());
		assertEquals(199, ServiceException.codeOf(wrapped));
	}

	@Test
	void parameterTableStartsEmptyAndResets() throws Exception {
		ParameterTable t = new ParameterTable();
		// A new table has an empty key and finds no value, returning -1. Its clone keeps the dirty
		// flag when reset clears the original.
		assertEquals("", t.getKey());
		assertEquals(-1, t.indexOfValue("x"));
		assertEquals(0, t.setDirty(true));
		ParameterTable copy = (ParameterTable) t.clone();
		t.reset();
		assertFalse(t.isDirty());
		assertTrue(copy.isDirty());
	}

	@Test
	void tableDescriptorFindsColumns() {
		TableDescriptor t = new TableDescriptor("mail", "INBOX", "messages");
		// findColumn returns the same object addColumn gave back, or null for an unknown name.
		ColumnDefinition id = t.addColumn("Id", "string");
		t.addColumn("Subject", "string");
		assertSame(id, t.findColumn("Id"));
		assertNull(t.findColumn("To"));
		// The qualified name joins the first two constructor values with a colon. The no-argument
		// descriptor gives an empty name.
		assertEquals("mail:INBOX", t.getQualifiedName());
		assertEquals("", new TableDescriptor().getQualifiedName());
	}
}
