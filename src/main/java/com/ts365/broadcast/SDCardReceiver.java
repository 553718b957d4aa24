/*
 * On any broadcast it receives, it shows a centred toast saying the SD card can't be read and the
 * app will exit, then calls ToolUtils.gotoExit with the activity held in TData.
 */
package com.ts365.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.ts365.data.TData;
import com.ts365.util.ToolUtils;

public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast toast = Toast.makeText(context, "听书365无法获得您的SD卡的信息，软件即将退出"
				, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		ToolUtils.gotoExit(TData.getInstance().tActivity);
	}

}
