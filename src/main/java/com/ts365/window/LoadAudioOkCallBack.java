/*
 * Single-method callback interface; implementers supply gotoLoadingList, which takes no arguments
 * and returns nothing.
 */
package com.ts365.window;

public interface LoadAudioOkCallBack {
	void gotoLoadingList();
}
