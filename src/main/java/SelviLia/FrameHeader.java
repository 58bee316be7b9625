package SelviLia;

/**
 * The INTEGER that opens a frame; value holds its content bytes.
 */
class FrameHeader extends TaggedElement {

	FrameHeader() {
		// Tag 2 is the universal INTEGER tag.
		tag = 2;
	}
}
