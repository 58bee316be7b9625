package SelviLia;

/**
 * An OCTET STRING element; value holds its bytes.
 */
class AbstractExtension extends Asn1Structure {

    /**
     * Tag 4 is the universal OCTET STRING tag; decoding any other tag throws.
     */
    AbstractExtension() {
        tag = 4;
    }
}
