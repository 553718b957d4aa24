/*
 * Posts feedback text and contact details through FeedBackConn, then calls updateFeedBackOK or
 * updateFeedBackError according to the reply's result flag.
 */
package com.ts365.controller;

import com.ts365.data.TFeedBackData;
import com.ts365.net.protocol.FeedBackCallback;
import com.ts365.net.protocol.FeedBackConn;

public abstract class FeedBackFunc extends BaseActivity implements FeedBackCallback {
	
	public boolean bSuccess=false;
	
	/**
	 * No input check: empty content or contact is sent as it is.
	 */
	public void gotoFeedBack(String content, String contact) {
		FeedBackConn.getInstance().getFeedBackData(content, contact, this, isWifi(this));
	}
	
	@Override
	public void FeedBackResponse(TFeedBackData data, boolean isTimeOut) {
		System.out.println("FeedBackResponse");
		
		// A timeout or a null reply reaches neither hook.
		if (!isTimeOut) {
			if (data != null) {
				if (data.result) {
					updateFeedBackOK();
				} else {
					updateFeedBackError();
				}
			}
		}
	}
	
	public abstract void updateFeedBackOK();
	public abstract void updateFeedBackError();
	
}
