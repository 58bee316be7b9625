/*
 * Round-trips and checks the byte layouts of the cipher spec, the directory attribute text
 * conversions and several DER structures. Each test builds values, writes them out, reads them
 * back and compares bytes or text, so a change to padding, key checks, byte order or length
 * encoding shows up as a failed equality.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CipherAsnDirectoryTest {

	@Test
	void aesSpecRoundTripAndRefusedSizes() {
		AesSpec spec = new AesSpec();
		spec.setEncryptionKey();
		spec.setDecryptionKey();
		byte[] plain = "eleven byte".getBytes();
		// An 11-byte plaintext comes back as 16 sealed bytes, so the encryptor pads up to a whole
		// 16-byte block; decrypting with the same key and IV must remove that padding.
		byte[] sealed = spec.newEncryptor(spec.getKey(), spec.getIv()).process(plain);
		assertEquals(16, sealed.length);
		assertArrayEquals(plain, spec.newDecryptor(spec.getKey(), spec.getIv()).process(sealed));
		// Only these two sizes are asserted as refused: an 8-byte key and a 9-byte IV.
		assertThrows(CryptoException.class, () -> spec.setKey(new byte[8]));
		assertThrows(CryptoException.class, () -> spec.setIv(new byte[9]));

		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) i;
		spec.setKey(key);
		byte[] block = spec.newEncryptor(key, new byte[8]).process("ABCDEFGH".getBytes());
		assertEquals("497df3d072612cb5", hex(Arrays.copyOf(block, 8))); // published XTEA vector
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	@Test
	void directoryAttributeGuidAndSidText() {
		DirectoryOptions o = new DirectoryOptions();
		o.setGuidConversionEnabled(true);
		o.setSidConversionEnabled(true);
		byte[] guid = new byte[16];
		for (int i = 0; i < 16; i++)
			guid[i] = (byte) i;
		DirectoryAttribute g = new DirectoryAttribute(o, "objectGUID", guid, 0);
		// Bytes 00 to 0f give text whose first three groups are byte-reversed (00010203 becomes
		// 03020100, 0405 becomes 0504, 0607 becomes 0706) while the last eight bytes keep their
		// order; encoding that text must restore the same 16 bytes.
		assertEquals("03020100-0504-0706-0809-0a0b0c0d0e0f", new String(g.getDecodedValue()));
		g.setEncodedValue(g.getDecodedValue());
		assertArrayEquals(guid, g.getValue());

		String sid = "S-1-5-21-1004336348-1177238915-682003330-1001";
		DirectoryAttribute s = new DirectoryAttribute(o, "objectSid", null, 0);
		s.setEncodedValue(sid.getBytes());
		byte[] v = s.getValue();
		// Traced for this SID: v[0] is revision 1, v[1] counts 5 sub-authorities (21 and the four
		// numbers after it), v[7] is the last byte of the 6-byte authority 5, and v[8] starts
		// sub-authority 21. v[24] and v[25] are the low bytes of 1001 = 0x3E9 stored
		// little-endian, where 0xE9 reads as -23.
		assertEquals("1 5 5 21 -23 3", v[0] + " " + v[1] + " " + v[7] + " " + v[8] + " " + v[24] + " " + v[25]);
		assertEquals(sid, new String(s.getDecodedValue()));
		s.setEncodedValue("S-1-5-21-x-2-3-4".getBytes()); // a part that is no number: stored unchanged
		assertEquals("S-1-5-21-x-2-3-4", new String(s.getValue()));

		assertThrows(AttributeException.class, () -> s.setModOp(3));
		assertThrows(AttributeException.class, () -> s.setModOp(-1));
	}

	@Test
	void asnStructuresEncodeAndDecode() {
		AttributeEntry cn = new AttributeEntry();
		cn.type = new byte[] {0x55, 4, 3};
		cn.value = "a";
		RdnSequenceType rdn = new RdnSequenceType();
		rdn.items.add(cn);
		DerOutput out = new DerOutput();
		rdn.writeTo(out);
		byte[] der = out.toByteArray();
		// The outer 0x30 of length 10 wraps an inner 0x30 of length 8, which holds the OID (tag 6,
		// length 3) followed by the text "a" (tag 0x0C, length 1).
		assertArrayEquals(new byte[] {0x30, 10, 0x30, 8, 6, 3, 0x55, 4, 3, 0x0C, 1, 'a'}, der);
		RdnSequenceType rdn2 = new RdnSequenceType();
		rdn2.readFrom(new IPacket(der, 0, der.length));
		assertEquals("a", ((AttributeEntry) rdn2.items.get(0)).value);

		ContentInfosNode infos = new ContentInfosNode();
		ContentInfo withContent = new ContentInfo();
		withContent.content = new byte[] {5, 0};
		infos.items.add(withContent);
		infos.items.add(new ContentInfo());
		out = new DerOutput();
		infos.writeTo(out);
		ContentInfosNode infos2 = new ContentInfosNode();
		infos2.readFrom(new IPacket(out.toByteArray(), 0, out.length));
		assertArrayEquals(new byte[] {5, 0}, ((ContentInfo) infos2.items.get(0)).content);
		// The second ContentInfo was written without content and must read back as null, not as an
		// empty array.
		assertNull(((ContentInfo) infos2.items.get(1)).content);

		SequenceRecord rec = new SequenceRecord();
		rec.headerStage.value = new byte[] {1};
		rec.paddingStage.value = new byte[200]; // long form length: 81 C8
		rec.bodyStage.value = new byte[] {7};
		rec.bodyStage.setPresent(true);
		out = new DerOutput();
		rec.encode(out);
		der = out.toByteArray();
		// 0x30 81 D1 is a sequence of 209 content bytes: a 3-byte header element, 203 bytes of
		// padding (tag, 81 C8, then 200 bytes) and a 3-byte body.
		assertEquals("3081d102010104" + "81c8", hex(Arrays.copyOf(der, 9)));
		SequenceRecord back = new SequenceRecord();
		// decode returns the number of bytes it consumed, which here is the whole record.
		assertEquals(der.length, back.decode(der, 0));
		assertTrue(back.decoded && back.bodyStage.isPresent());
		assertEquals(7, back.bodyStage.value[0]);
		SequenceRecord part = new SequenceRecord();
		part.decode(Arrays.copyOf(der, 100), 0);
		// A record cut off at 100 bytes leaves decoded false instead of throwing.
		assertFalse(part.decoded);
		rec.bodyStage.setPresent(false);
		out = new DerOutput();
		rec.encode(out);
		out.write(new byte[] {2, 1, 0}); // another element follows the record
		SequenceRecord noBody = new SequenceRecord();
		// With the body absent, decode stops at the record's end, so the 3 bytes of the element
		// that follows are not counted.
		assertEquals(out.length - 3, noBody.decode(out.toByteArray(), 0));
		assertTrue(noBody.decoded);
		assertFalse(noBody.bodyStage.isPresent());

		ConnectionStub stub = new ConnectionStub();
		stub.value = new byte[] {1, 2};
		out = new DerOutput();
		stub.encode(out);
		ConnectionStub stub2 = new ConnectionStub();
		stub2.decode(out.toByteArray(), 0);
		assertArrayEquals(new byte[] {1, 2}, stub2.value);

		FrameCodec f = new FrameCodec();
		f.body.value = "hi".getBytes();
		for (boolean trailer : new boolean[] {true, false}) {
			f.trailer.setPresent(trailer);
			IPacket p = new IPacket();
			f.encode(p);
			FrameCodec f2 = new FrameCodec();
			f2.decode(new IPacket(p.toByteArray(), 0, p.getLength()));
			assertEquals("hi", new String(f2.body.value));
			// The trailer must read back as present or absent exactly as it was written, in both
			// passes.
			assertEquals(trailer, f2.trailer.isPresent());
		}
	}
}
