package com.ts365.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ts365.data.TData;

/**
 * Static helpers shared by the screens: screen and device facts, time and text formatting, list
 * sizing and bitmap shaping.
 */
public class ToolUtils {

	/**
	 * Closes the app: sends the EXITACTIVITYS broadcast that NaviView answers by tearing everything
	 * down, as BaseActivity.gotoExit does. activity only serves as the Context.
	 */
	public static void gotoExit(Activity activity) {
		Intent intent = new Intent();
		intent.setAction("EXITACTIVITYS");
		activity.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Stores the screen width in TData, and the height of the recommend banner, which keeps a
	 * 12:5 shape across the screen.
	 */
	public static void getDisplayMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		TData.getInstance().setDisplayWidth(dm.widthPixels);
		TData.getInstance().setRecommendTopicHeight(dm.widthPixels * 5 / 12);
	}

	/**
	 * Shows a play position held in whole seconds as zero-padded minutes:seconds, e.g. 125 becomes
	 * "02:05". Minutes are not capped, so 3725 becomes "62:05". Anything that is not a number of
	 * seconds gives "".
	 */
	public static String getText(String s_second) {
		if (TextUtils.isEmpty(s_second) || !TextUtils.isDigitsOnly(s_second)) {
			return "";
		}
		StringBuilder sb_playtime = new StringBuilder();
		int minutes = (Integer.parseInt(s_second) / 60);
		int seconds = (Integer.parseInt(s_second) % 60);
		if (minutes < 10) {
			sb_playtime.append("0" + minutes);
		} else {
			sb_playtime.append(minutes);
		}
		if (seconds < 10) {
			sb_playtime.append(":0" + seconds);
		} else {
			sb_playtime.append(":" + seconds);
		}
		return sb_playtime.toString();
	}

	/**
	 * Turns "mm:ss", "hh:mm:ss" or a plain number of seconds into a number of seconds, always as an
	 * integer string: anything else gives "0".
	 */
	public static String timeFormat(String time) {
		if (TextUtils.isEmpty(time)) {
			return "0";
		}
		int seconds = 0;
		try {
			for (String part : time.trim().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return "0";
		}
		return "" + seconds;
	}

	/**
	 * Swaps the wide brackets, "！" and "：" for their ASCII forms, so a TextView breaks lines evenly.
	 * ASCII text, markup and line breaks pass unchanged.
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("【", "[").replace("】", "]").replace("！", "!")
				.replace("：", ":");
	}

	/**
	 * Full-width characters to half-width: the ideographic space becomes a space and the
	 * full-width forms of ASCII become ASCII.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/** The phone model and system version, added to feedback. */
	public static String gotoGetMobileInfo(Context context) {
		return Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}

	public static String getMobileModel(Context context) {
		return Build.MODEL;
	}

	/** "" when the system withholds the device id. */
	public static String getMobileIMEI(Context context) {
		try {
			String imei = getTelephonyManager(context).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** "" when there is no SIM or the system withholds the subscriber id. */
	public static String getMobileIMSI(Context context) {
		try {
			String imsi = getTelephonyManager(context).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Makes a ListView inside a scrolling page as high as all its rows and dividers, so it shows
	 * every row. A list without an adapter is left as it is.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/** A copy with rounded corners; null for null. */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 12f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Scales by the given factors; null for null. */
	public static Bitmap ScaleImage(Bitmap bitmap, float scaleX, float scaleY) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Scales to width x height pixels; null for null. */
	public static Bitmap ScaleImage2(Bitmap bitmap, float width, float height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}
}
