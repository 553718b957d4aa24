/*
 * Starts AudioDownLoadService from the given context with an explicit intent that carries no
 * extras.
 */
package com.ts365.util;

import android.content.Context;
import android.content.Intent;

import com.ts365.service.AudioDownLoadService;

public class DownloadUtils {

	public static void startDownload(Context mContext) {
		Intent service = new Intent(mContext, AudioDownLoadService.class);
		mContext.startService(service);
	}
}
