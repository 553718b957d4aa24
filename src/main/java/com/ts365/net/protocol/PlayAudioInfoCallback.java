/*
 * Delivers a TPlayAudioInfoData result to its implementer together with the isTimeOut flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TPlayAudioInfoData;

public interface PlayAudioInfoCallback {
	/**
	 * 处理结果返回
	 * @param tPlayAudioInfoData
	 * @param isTimeOut是否有问题
	 */
	public void playAudioInfoResponse(TPlayAudioInfoData tPlayAudioInfoData, boolean isTimeOut);
}
