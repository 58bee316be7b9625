package SelviLia;

/**
 * The leading INTEGER of a record; value holds its content bytes.
 */
class Asn1Header extends Asn1Structure {

    /**
     * Tag 2 is the universal INTEGER tag; decoding any other tag throws.
     */
    Asn1Header() {
        tag = 2;
    }
}
