/*
 * Builds a report request from the given fields, sends it with the inherited asyncConnect, and
 * turns the XML reply into a TReportData for the caller's ReportCallback. getReportData chooses
 * which fields to send by type. getReport stores the callback and clears the previous result.
 * taskexecute then parses the reply with xmlParser and passes the result on. getInstance shares
 * one lazily created instance, so the callback and result fields always belong to the request
 * started last.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TReportData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ReportConn extends HttpConnectionUtil {
	private static ReportConn reportConn = null;
	private ReportCallback mainCallback = null;
	private TReportData tReportData = null;

	public ReportConn() {

	}

	public static ReportConn getInstance() {
		if (reportConn == null)
			reportConn = new ReportConn();
		return reportConn;
	}

	public void getReportData(String type, String duration, String isquit,
			String upflow, String downflow, String onlinetime, String TID,
			ReportCallback mainCallback, boolean isWifi) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		// Only the fields for the chosen type are sent. For example, type "2" gives type, isquit,
		// upflow, downflow and onlinetime, while "4" or any unlisted value sends type alone. A
		// null type throws on equals here.
		if (type.equals("1")) {
			param.put("duration", duration);
		} else if (type.equals("2")) {
			param.put("isquit", isquit);
			param.put("upflow", upflow);
			param.put("downflow", downflow);
			param.put("onlinetime", onlinetime);
		} else if (type.equals("3")) {
			param.put("TID", TID);
		} else if (type.equals("4")) {

		}
		getReport(CONN_REPORT, param, mainCallback, isWifi);
	}

	public void getReport(String cmd, Map<String, String> params,
			ReportCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared before each request, so a reply with no root tag delivers null rather than the
		// previous request's data.
		tReportData = null;
		super.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null, empty or timed-out reply skips parsing and reports null. If parsing throws, the
		// exception is printed and the callback still gets whatever object was built before the
		// error, which may be null.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.reportResponse(tReportData, isTimeOut);
		} else {
			mainCallback.reportResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String result) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(result.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("root")) {
					if (tReportData == null) {
						tReportData = new TReportData();
					}
				} else if (parser.getName().equals("R")) {
					// nextText reads the R element's text. The root tag must come before it so
					// that tReportData already exists.
					tReportData.result = parser.nextText();
					Log.e("myError", "tReportData" + tReportData.result);
				}
				break;
			}
			eventType = parser.next();
		}
		if (in != null)
			in.close();

	}

}
