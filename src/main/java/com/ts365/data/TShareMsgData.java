/*
 * Holds the text of a share message, empty until set.
 */
package com.ts365.data;

public class TShareMsgData {
	public String content = "";

}
