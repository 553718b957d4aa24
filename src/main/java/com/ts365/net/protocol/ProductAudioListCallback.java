/*
 * Receives one parsed page of product audio entries, or null, plus the timeout flag.
 */
package com.ts365.net.protocol;

import com.ts365.data.TProductAudioListData;

public interface ProductAudioListCallback {
	public void getProductAudioList(TProductAudioListData productAudioListData, boolean isTimeOut);
}
