/*
 * A single result flag that stays false until it is set.
 */
package com.ts365.data;

public class TFeedBackData {
	public boolean result = false;

}
