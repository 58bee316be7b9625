package SelviLia;

/**
 * An optional INTEGER element; present says whether it is written or was read.
 */
class OptionalElement extends Asn1Structure {

    private boolean present;

    OptionalElement() {
        // Tag 2 is the universal ASN.1 INTEGER tag. present starts false.
        tag = 2;
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean present) {
        this.present = present;
    }
}
