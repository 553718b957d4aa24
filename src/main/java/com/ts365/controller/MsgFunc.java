/*
 * Delivers message data to the subclass's updateMsg, from the mDataManager cache when present and
 * otherwise from a MsgConn request whose reply arrives in MsgResponse.
 */
package com.ts365.controller;

import android.os.Handler;
import android.os.Message;

import com.ts365.data.TMsgData;
import com.ts365.net.protocol.MsgCallback;
import com.ts365.net.protocol.MsgConn;

public abstract class MsgFunc extends BaseActivity implements MsgCallback {
	public static final int UPDATEMSGVIEW = 1;

	public void getMsgData() {
		showLoadingBar(true, "");
		if (mDataManager.getMsgData() != null) {
			Message msg = new Message();
			msg.what = UPDATEMSGVIEW;
			msg.obj = mDataManager.getMsgData();
			// handleMessage is called directly, so the update runs at once on the calling thread
			// rather than through the handler's queue.
			mHandler.handleMessage(msg);
		} else {
			getMsgDataConn();
		}
	}

	public abstract void updateMsg(TMsgData tMsgData);

	protected void getMsgDataConn() {
		MsgConn.getInstance().getMsgData(this, isWifi(this, false));
	}

	@Override
	public void MsgResponse(TMsgData tMsgData, boolean isOut) {
		if (!isOut && tMsgData != null) {
			Message msg = new Message();
			msg.what = UPDATEMSGVIEW;
			msg.obj = tMsgData;
			mHandler.handleMessage(msg);
		} else {
			// On timeout or null data the loading bar is switched off and updateMsg is not called.
			showLoadingBar(false, "");
		}
	}

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATEMSGVIEW:
				hideLoadingBar();
				updateMsg((TMsgData) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
