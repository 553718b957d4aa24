package com.ts365.net.protocol;

import com.ts365.data.TMsgData;

public interface MsgCallback {
	/**
	 * 主活动返回
	 * @param tMsgData
	 * @param isTimeOut
	 */
	public void MsgResponse(TMsgData tMsgData,boolean isTimeOut);
}
