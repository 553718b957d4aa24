package com.ts365.net.protocol;

import com.ts365.data.TFeedBackData;

public interface FeedBackCallback {
	/**
	 * 
	 * 返回条件
	 * @param tFeedBackData
	 * @param isTimeOut
	 */
	public void FeedBackResponse(TFeedBackData tFeedBackData, boolean isTimeOut);
}
