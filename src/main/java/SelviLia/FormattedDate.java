package SelviLia;

import java.util.Date;

/**
 * A time in milliseconds shown as yyyy-MM-dd HH:mm:ss.
 */
class FormattedDate {

	private long time;

	FormattedDate(long time) {
		this.time = time;
	}

	public String toString() {
		// The text is formatted anew from the millisecond time on each call.
		return StringUtil.formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
	}
}
