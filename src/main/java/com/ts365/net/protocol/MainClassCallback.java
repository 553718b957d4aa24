package com.ts365.net.protocol;

import com.ts365.data.TMainClassData;

public interface MainClassCallback {
	/**
	 * 处理结果返回
	 * @param tMainClassData
	 * @param isTimeOut是否有问题
	 */
	public void mainClassResponse(TMainClassData tMainClassData, boolean isTimeOut);
}
