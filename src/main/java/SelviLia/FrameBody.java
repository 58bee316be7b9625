package SelviLia;

/**
 * The OCTET STRING payload of a frame.
 */
class FrameBody extends TaggedElement {

	FrameBody() {
		// Tag 4 is the universal OCTET STRING tag.
		tag = 4;
	}
}
