package SelviLia;

/**
 * The optional SEQUENCE that ends a frame; value holds its content bytes.
 */
class FrameTrailer extends TaggedElement {

	private boolean present;

	FrameTrailer() {
		// 0x30 is SEQUENCE with the constructed bit set; absent until setPresent(true).
		tag = 0x30;
	}

	boolean isPresent() {
		return present;
	}

	void setPresent(boolean present) {
		this.present = present;
	}
}
