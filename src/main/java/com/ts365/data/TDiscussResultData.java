/*
 * A single success flag, false until something sets it true.
 */
package com.ts365.data;

public class TDiscussResultData {
	public boolean result = false;

}
