/*
 * Sends a play report as an HTTP GET and reads the text of the reply's R element into a
 * TPlayReportData. The report carries a product id, an audio id and a seconds value. getReportData
 * builds the query and calls getPlayReport, which stores the callback, clears the previous result
 * and starts asyncConnect. taskexecute then parses the response and hands the result to that
 * stored callback.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TPlayReportData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayReportConn extends HttpConnectionUtil {
	private static PlayReportConn playReportConn = null;
	private PlayReportCallback mainCallback = null;
	private TPlayReportData tPlayReportData = null;
	
	/**
	 * Lazily creates the shared instance; every caller gets the same object, so they also share
	 * its callback and result fields.
	 */
	public static PlayReportConn getInstance() {
		if(playReportConn==null){
			playReportConn = new PlayReportConn();
		}
		return playReportConn;
	}
	
	public void getReportData(String PID, String PAID, String Second, PlayReportCallback mainCallback, boolean isWifiNet) {
		Map<String, String> mapParm = new HashMap<String, String>();
		mapParm.put("PID", PID);
		mapParm.put("PAID", PAID);
		mapParm.put("Second", Second);	
		getPlayReport(CONN_PLAYREPORT, mapParm, mainCallback, isWifiNet);
	}
	
	/**
	 * Public, so any URL and parameter map can be posted through it; each call replaces the stored
	 * callback.
	 */
	public void getPlayReport(String url, Map<String, String> mapParm, PlayReportCallback mainCallback, boolean isWifiNet){
		this.mainCallback = mainCallback;
		this.tPlayReportData = null;
		asyncConnect(url, mapParm, HttpConnectionUtil.HttpMethod.GET, isWifiNet);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null, empty or timed-out response reports null without parsing.
		if(result==null||"".equals(result)||isTimeOut){
			mainCallback.playReportResponse(null, isTimeOut);
		}else{
			// On a parse error, the partly filled result, or null, is still delivered to the
			// callback.
			try{
				xmlParser(result);
			}catch(Exception e){
				e.printStackTrace();
			}
			mainCallback.playReportResponse(tPlayReportData, isTimeOut);
		}
	}

	private void xmlParser(String xmlString) throws XmlPullParserException, IOException {
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
				xmlString.getBytes());

		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = pullFactory.newPullParser();
		pullParser.setInput(tInputStringStream, "utf-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// The root tag creates the result object; the text of R is then stored unchanged
				// as the result string.
				if(pullParser.getName().equals("root")) {
					if(tPlayReportData==null){
						tPlayReportData = new TPlayReportData();
					}
				}else if(pullParser.getName().equals("R")) {
					tPlayReportData.result = pullParser.nextText();
					Log.e("myError", "tReportData" + tPlayReportData.result);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			case XmlPullParser.TEXT:
				break;
			}
			eventType = pullParser.next();
		}

		if (tInputStringStream != null) {
			tInputStringStream.close();
		}
	}

}
