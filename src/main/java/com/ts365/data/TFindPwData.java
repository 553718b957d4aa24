/*
 * A success flag and a text value, false and empty by default.
 */
package com.ts365.data;

public class TFindPwData {
	public boolean result = false;
	public String word = "";

}
