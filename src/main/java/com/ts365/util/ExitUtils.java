package com.ts365.util;

import android.os.Handler;
import android.os.Looper;

/**
 * "Press back again to exit": doExitInOneSecond arms the flag, which clears itself one second
 * later; isExit tells whether it is still armed.
 */
public class ExitUtils {

	private boolean isExit = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable clear = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	public boolean isExit() {
		return isExit;
	}

	public void doExitInOneSecond() {
		isExit = true;
		handler.removeCallbacks(clear);
		handler.postDelayed(clear, 1000);
	}
}
