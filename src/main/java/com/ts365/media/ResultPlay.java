/*
 * Receives the play-result codes that StreamMediaPlayer's handler forwards, plus load hooks.
 */
package com.ts365.media;

public interface ResultPlay {
	public void resultPlayType(int type);

	public void load();

	public void unLoad();
}
