package com.ts365.data;

/**
 * result is a number as text: 0 failed, 1 done, 2 bad parameter.
 */
public class TCollectResultData {
	public String result = "";

}
