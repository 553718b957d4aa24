package com.ts365.net.protocol;

import com.ts365.data.TFindPwData;

public interface FindPwCallback {
	/**
	 * 
	 * 返回条件
	 * @param tFindPwData
	 * @param isTimeOut
	 */
	public void FindPwResponse(TFindPwData tFindPwData, boolean isTimeOut);
}
