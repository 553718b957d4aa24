/*
 * Adds or removes one collection entry for a user through an HTTP GET and reports the server's
 * result text through a CollectResultCallback. getCollectResultData picks the parameters.
 * getCollectResult stores the callback and clears the old result before asyncConnect. taskexecute
 * parses the XML reply when it arrives. The single shared instance holds only the latest request's
 * callback and result.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TCollectResultData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CollectResultConn extends HttpConnectionUtil{
	private static CollectResultConn collectResultConn = null;
	private CollectResultCallback mainCallback = null;
	private TCollectResultData tCollectResultData = null;

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static CollectResultConn getInstance() {
		if (collectResultConn == null)
			collectResultConn = new CollectResultConn();
		return collectResultConn;
	}
	/**
	 * 添加收藏（PID 非空）或删除收藏（CID 非空）
	 * @param loginName
	 * @param PID
	 * @param CID
	 * @param TB
	 * @param mainCallback
	 * @param isWifi
	 */
	public void getCollectResultData(String loginName,String PID,String CID,String TB,
			CollectResultCallback mainCallback, boolean isWifi) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("LN", loginName);
		// PID takes precedence. If PID is non-empty, the request adds with the caller's TB value
		// and CID is ignored; otherwise a non-empty CID sends TB=del. With both empty, only LN is
		// sent.
		if(!PID.equals("")){
			requestParams.put("TB", TB);
			requestParams.put("PID", PID);
		}
		else if(!CID.equals("")){
			requestParams.put("TB", "del");
			requestParams.put("CID", CID);
		}
		getCollectResult(CONN_COLLECT, requestParams,
				mainCallback, isWifi);
	}
	private void getCollectResult(String cmd, Map<String, String> params,
			CollectResultCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Reset so that a reply without a root element is delivered as null, not as the previous
		// result.
		tCollectResultData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A time-out or empty reply yields null. A parse failure is printed, and the partial
		// result, possibly null, is still delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.collectResultResponse(tCollectResultData, isTimeOut);
		} else {
			mainCallback.collectResultResponse(null, isTimeOut);
		}
	}

	private void xmlParser(String param) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(param.getBytes());
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser xmlPullParser = pullFactory.newPullParser();
		xmlPullParser.setInput(tInputStringStream, "utf-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				// The result object is created at root, so the JG element is expected inside it;
				// the JG text is stored as is, without parsing.
				if (xmlPullParser.getName().equals("root")) {
					if (tCollectResultData == null) {
						tCollectResultData = new TCollectResultData();
					}
				} else if (xmlPullParser.getName().equals("JG")) {
					tCollectResultData.result = xmlPullParser.nextText();
					Log.e("myError", "tCollectResultData.result" + tCollectResultData.result);
				} 

				break;
			case XmlPullParser.END_TAG:

				break;
			}
			eventType = xmlPullParser.next();
		}
		if (tInputStringStream != null) {
			tInputStringStream.close();
		}
	}
}
