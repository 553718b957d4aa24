/*
 * Password reset answer: result starts false and word empty.
 */
package com.ts365.data;

public class TResetPwData {
	public boolean result = false;
	public String word = "";

}
