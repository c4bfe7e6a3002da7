/*
 * Formats and parses dates as fourteen digits: a four-digit year, then month, day, hour, minute
 * and second at two digits each, in the device's local time zone with the US locale. Each call
 * builds its own SimpleDateFormat, because that class keeps mutable state and must not be shared
 * across threads.
 */
package sdk.host.common.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's one date format, used in command strings, the persisted queue and log file names. It
 * holds none of the separators those texts split on ('&', '=', ';', '|', '_').
 */
public class DateUtil {
	private static final String FORMAT = "yyyyMMddHHmmss";

	public static String format(Date date) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(date);
	}

	/**
	 * Throws ParseException when the start of the text doesn't fit the pattern.
	 */
	public static Date parse(String text) throws ParseException {
		return new SimpleDateFormat(FORMAT, Locale.US).parse(text);
	}
}
