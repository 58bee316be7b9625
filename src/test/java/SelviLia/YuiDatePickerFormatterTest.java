/*
 * Checks the markup and script formatDatePicker builds from its second argument, taken as id,
 * label, date and callback. It also checks that ids, dates and callbacks it cannot use are refused
 * with RowException.
 */
package SelviLia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class YuiDatePickerFormatterTest {

	YuiDatePickerFormatter f = new YuiDatePickerFormatter();

	@Test
	void datePickerMarkup() throws Exception {
		// The id "due" names the state variable, the calendar element and the input "duedate". A
		// given date makes the state 'set', and the callback is called by name.
		String html = f.formatDatePicker(new String[0], new String[] {"due", "Due date", "03/07/2024", "onPicked"});
		assertTrue(html.contains("href='/build/calendar/assets/skins/sam/calendar.css'"));
		assertTrue(html.contains("src='/build/calendar/calendar-min.js'"));
		assertTrue(html.contains("var dueState = 'set';"));
		assertTrue(html.contains("new YAHOO.widget.Calendar('duecal'"));
		assertTrue(html.contains("onPicked();"));
		assertTrue(html.contains("<label for='duedate'>Due date </label><input type='text' id='duedate' name='duedate' value='03/07/2024' />"));
		assertTrue(html.contains("<img src='./calendar.png'"));
		// With only an id, no date is set and the state is 'unset'.
		assertTrue(f.formatDatePicker(new String[0], new String[] {"d"}).contains("var dState = 'unset';"));
		// The label is HTML-escaped, and a year-first date is rewritten as month/day/year.
		assertTrue(f.formatDatePicker(new String[0], new String[] {"d", "<b>&", "2024-03-07"}).contains(">&lt;b&gt;&amp; </label><input type='text' id='ddate' name='ddate' value='03/07/2024'"));
	}

	@Test
	void badIdDateOrCallbackRefused() {
		// A missing id, an id with a dot or a quote, an unparseable date and a callback with
		// parentheses are all refused.
		assertThrows(RowException.class, () -> f.formatDatePicker(new String[0], new String[0]));
		assertThrows(RowException.class, () -> f.formatDatePicker(new String[0], new String[] {"a.b"}));
		assertThrows(RowException.class, () -> f.formatDatePicker(new String[0], new String[] {"x'y"}));
		assertThrows(RowException.class, () -> f.formatDatePicker(new String[0], new String[] {"d", "", "someday"}));
		assertThrows(RowException.class, () -> f.formatDatePicker(new String[0], new String[] {"d", "", "", "alert(1)"}));
	}
}
