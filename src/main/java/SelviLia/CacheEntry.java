package SelviLia;

/**
 * A value kept by TableCache and the time it was stored.
 */
class CacheEntry {

	Object value;
	long timestamp;

	/** Older than maxAge seconds; a maxAge of 0 or less never expires. */
	boolean isExpired(int maxAge) {
		// 1000L keeps the product in long, so a large maxAge cannot overflow int.
		return maxAge > 0 && System.currentTimeMillis() - timestamp > maxAge * 1000L;
	}
}
