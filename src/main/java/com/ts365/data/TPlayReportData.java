/*
 * Holds one result string, which stays empty until it is set.
 */
package com.ts365.data;

public class TPlayReportData {
	public String result = "";

}
