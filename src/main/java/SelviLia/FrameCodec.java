package SelviLia;

class FrameCodec extends TaggedElement {

	FrameHeader		header	 = new FrameHeader();
	FrameBody		body	 = new FrameBody();
	FrameTrailer	trailer	 = new FrameTrailer();

	public FrameCodec() {
		tag = 0x30;
	}

	@Override
	public void encode(IPacket buf) throws ProtocolViolationException{
		// The whole frame is encoded into its own packet first, so that wrapWithTag can prefix the tag
		// and the length of the finished content.
		IPacket frame = new IPacket();
		header.encode(frame);
		body.encode(frame);
		if (trailer.isPresent()) {
			trailer.encode(frame);
		}

		frame.wrapWithTag(tag);
		buf.append(frame.getData(), frame.getOffset(), frame.getLength(), frame.getPosition());
	}

	@Override
	public void decode(IPacket buf) throws ProtocolViolationException{
		IPacket frame = buf.readSequence();

		verifyTag(frame);

		header.decode(frame);
		body.decode(frame);

		// The trailer is optional and only follows when the next tag is 0x30
		if (frame.peekTag() == 0x30) {
			trailer.setPresent(true);
			trailer.decode(frame);
		} else
			trailer.setPresent(false);

		// Closes the sequence read by readSequence; the decode steps must have used up the frame
		// in this order.
		frame.finish();
	}
}
