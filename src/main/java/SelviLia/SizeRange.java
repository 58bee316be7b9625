package SelviLia;

/**
 * Allowed sizes in bits: min to max in steps of step (step 0 allows min only).
 */
public class SizeRange {

    final int min, max, step;

    public SizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public boolean allows(int bits) {
        // Example: min 128, max 256, step 64 allows 128, 192 and 256, not 160.
        return bits >= min && bits <= max && (step == 0 ? bits == min : (bits - min) % step == 0);
    }
}
