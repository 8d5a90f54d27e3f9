package com.obrarel.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: text checks and the server's times.
 */
public class Utils {

	/**
	 * The matches last read from the database; starts empty.
	 */
	public static List<Match> MATCH_LIST = new ArrayList<Match>();

	/**
	 * 'Z' is matched as a literal, so the zone comes from setTimeZone below and not from the text.
	 */
	private static final String SERVER_TIME = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final String DISPLAY_TIME = "EEE, d MMM yyyy h:mm a";
	private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[a-zA-Z]{2,}");

	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * Server time (UTC) to milliseconds; blank, "null" or unreadable text gives 0, which the
	 * database reads as "no end time".
	 */
	public static long getMillis(String time) {
		// Null, empty and whitespace-only text give 0 without parsing.
		if (isBlank(time)) {
			return 0;
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(time.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * Server time to the text shown to the user, in the device's time zone.
	 */
	public static String getTime(String time) {
		return getTimeFromMillis(getMillis(time));
	}

	public static String getTimeFromMillis(long millis) {
		// This uses the device's default zone. 0 formats as the epoch in local time, not as blank
		// text.
		return new SimpleDateFormat(DISPLAY_TIME, Locale.US).format(new Date(millis));
	}
}
