package com.ts365;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
