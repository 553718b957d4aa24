/*
 * Receives a TPlayAudioInfoData describing an audio item to play.
 */
package com.ts365.net.protocol;

import com.ts365.data.TPlayAudioInfoData;

public interface AudioPlayCallback {
	public void audioPlay(TPlayAudioInfoData playAudioInfoData);
}
