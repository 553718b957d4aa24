/*
 * Holds the result string of a report request, empty until set.
 */
package com.ts365.data;

public class TReportData {
	public String result = "";

}
