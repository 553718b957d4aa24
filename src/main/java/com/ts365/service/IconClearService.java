package com.ts365.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ts365.data.TData;
import com.ts365.logic.IconManager;

/**
 * Clears the icon cache on a worker thread when started with action "START". IconManager reports
 * the start, each deleted file and the end to the Personal screen's handler, which stops this
 * service at the end.
 */
public class IconClearService extends Service {

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		final Handler handler = TData.getInstance().SoftWareSetHandler;
		if (intent != null && "START".equals(intent.getAction()) && handler != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					IconManager.getInstance().clearIconFiles(handler);
				}
			}).start();
		}
		return START_NOT_STICKY;
	}
}
