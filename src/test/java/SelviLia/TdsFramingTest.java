package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

public class TdsFramingTest {

	@Test
	void tokensSplitAcrossPacketsAndMessagesJoined() throws Exception {
		// A client message in two packets: status 0, then 1 (the last) ends it.
		byte[] in = {1, 0, 0, 10, 0, 0, 1, 0, 'a', 'b', 1, 1, 0, 9, 0, 0, 2, 0, 'c'};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerSession session = new ServerSession(60, new ByteArrayInputStream(in), out, "");
		int[] type = new int[1];
		assertArrayEquals(new byte[] {'a', 'b', 'c'}, session.readMessage(type));
		assertEquals(1, type[0]);
		assertNull(session.readMessage(type));

		// A column whose metadata is longer than a packet of 512 bytes, then a DONE.
		session.packetSize = 512;
		PacketBuilder packet = new PacketBuilder(), expected = new PacketBuilder();
		for (PacketBuilder p : new PacketBuilder[] {packet, expected})
			PacketWriter.writeColumnMetadata(p, 60, null, "x".repeat(400), 0, (byte) 0xE7, (short) 8000, (byte) 0, (byte) 0, (short) 1,
					session.getTextCodec());
		session.send(4, packet, false);
		assertEquals(512, out.size()); // one whole packet went; the rest waits
		for (PacketBuilder p : new PacketBuilder[] {packet, expected})
			PacketWriter.writeDone(p, PacketWriter.DONE, 0, 0, 0);
		session.send(4, packet, true);

		byte[] sent = out.toByteArray();
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		int packets = 0;
		for (int at = 0; at < sent.length; packets++) {
			int length = (sent[at + 2] & 0xFF) << 8 | sent[at + 3] & 0xFF;
			assertEquals(4, sent[at]);
			assertTrue(length <= 512);
			boolean last = at + length == sent.length;
			assertEquals(last ? 1 : 0, sent[at + 1]);
			assertEquals(60, sent[at + 5]);
			payload.write(sent, at + 8, length - 8);
			at += length;
		}
		assertEquals(2, packets);
		assertArrayEquals(expected.take(expected.size()), payload.toByteArray());
		assertEquals(0, packet.size());
	}
}
