package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for the analytics service's client (the real SDK needs an app key and its servers).
 * Only the static calls the app makes; each one records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKVEventBegin(Context context, String eventId,
			HashMap<String, String> map, String flag) {
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
	}
}
