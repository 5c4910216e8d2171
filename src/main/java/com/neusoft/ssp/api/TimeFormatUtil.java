package com.neusoft.ssp.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a microblog created_at ("EEE MMM dd HH:mm:ss Z yyyy") into the time since then.
 */
public class TimeFormatUtil {

	/**
	 * "just now", "n minutes ago", "n hours ago", or the date and time after a day; a null or
	 * unreadable value comes back unchanged.
	 */
	public static String getInterval(String createdAt) {
		if (createdAt == null) {
			return null;
		}
		Date date;
		try {
			date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(createdAt);
		} catch (ParseException e) {
			return createdAt;
		}
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "just now";
		}
		if (seconds < 3600) {
			return seconds / 60 + " minutes ago";
		}
		if (seconds < 86400) {
			return seconds / 3600 + " hours ago";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
	}
}
