/*
 * Formats and parses dates through shared static format objects: an ISO-like pattern with four
 * fractional digits and a numeric zone offset, the default locale's medium date style, and its
 * short time style.
 */
package app.loader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtil {
	private static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSSZ");
	private static final DateFormat dateFormat = DateFormat.getDateInstance();
	private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	/**
	 * These bounds are parsed during class initialization, so they must be declared after
	 * isoFormat; a bad literal here would make the class fail to load.
	 */
	public static final Date maxDate = parseIso("2299-12-31 00:00:00.0000+0000");
	public static final Date minDate = parseIso("1753-01-01 00:00:00.0000+0000");

	public static String formatIso(Date date) {
		return isoFormat.format(date);
	}

	public static String formatDate(Date date) {
		return dateFormat.format(date);
	}

	public static String formatTime(Date date) {
		return timeFormat.format(date);
	}

	public static Date parseIso(String dateTimeString) {
		Date date;

		try {
			date = isoFormat.parse(dateTimeString);
		} catch (Exception e) {
			// Any parse failure, including ParseException, is rethrown unchecked with the input
			// text in the message.
			throw new RuntimeException("Could not parse date " + dateTimeString + ": " + e.getMessage());
		}

		return date;
	}

	public static Date now() {
		return new Date();
	}
}
