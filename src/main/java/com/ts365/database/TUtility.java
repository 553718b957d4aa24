/*
 * Static helpers for per-segment URL path encoding, the current date, the device line number and a
 * duration label.
 */
package com.ts365.database;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TUtility {

	public TUtility() {
	}

	// 对主机之后的每一段路径分别进行 URL 编码 (a space as %20, as a path wants it); the scheme, the
	// host with its port and the query string are kept as they are
	public static String encodeUrl(String httpUrl) {
		// Keeps everything up to and including the first slash after "://". If there is no such
		// slash, indexOf gives -1, the end index becomes 0 and the prefix is empty, so the whole
		// URL then gets encoded.
		String re = httpUrl.substring(0, httpUrl.indexOf("/", httpUrl.indexOf("://") + 3) + 1);
		int index;
		String query = httpUrl.indexOf("?") == -1 ? "" : httpUrl.substring(httpUrl.indexOf("?"));
		String temp = httpUrl.substring(re.length(), httpUrl.length() - query.length());
		while ((index = temp.indexOf("/")) != -1) {
			String index_temp = temp.substring(0, index);
			re += URLEncoder.encode(index_temp).replace("+", "%20") + "/";
			temp = temp.substring(index + 1);
		}
		re += URLEncoder.encode(temp).replace("+", "%20") + query;
		return re;
	}

	public static String getDate() {
		// Uses the default locale and time zone, with zero-padded month and day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	public static String getPhoneNumber(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A null line number is replaced by a fixed fallback string, so callers never receive
		// null.
		String tel = tm.getLine1Number();
		if (tel == null)
			tel = "13800000000";

		return tel;
	}
	
	/**
	 * Drops any remainder below a second and does no zero padding. For example, 3725000 ms gives 1
	 * hour, 2 minutes and 5 seconds, which yields 1h2'5". 65000 ms has no hour part and yields
	 * 1'5".
	 */
	public static String formatTime(int milliseconds) {
		int s = milliseconds / 1000;
		int hour = s / 3600;
		int min = (s - (hour * 3600)) / 60;
		int sec = s - (hour * 3600 + min * 60);
		String durationValue;
		if (hour == 0) {
			durationValue = min + "'" + sec + "\"";
		} else {
			durationValue = hour + "h" + min + "'" + sec + "\"";
		}
		return durationValue;
	}
}
