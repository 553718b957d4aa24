/*
 * Sends a Weibo login name, nickname and Open value together with base parameters as a GET
 * request, then parses the XML reply into a TWeiBoRegisterData for a WeiBoRegisterCallback. The
 * call order is the same as for the version check: getWeiBoRegisterData builds the map,
 * getWeiBoRegister stores the callback, resets the result and starts asyncConnect, and taskexecute
 * parses the reply and calls back. Callback and result are fields of the single shared instance,
 * so a new request replaces both.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TWeiBoRegisterData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeiBoRegisterConn extends HttpConnectionUtil {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	public static WeiBoRegisterConn weiBoRegisterConn = null;
	/**
	 * Reset to null per request and created when the root tag is parsed.
	 */
	public TWeiBoRegisterData tWeiBoRegisterData = null;
	public WeiBoRegisterCallback mainCallback = null;

	public static WeiBoRegisterConn getInstance() {
		if (weiBoRegisterConn == null) {
			weiBoRegisterConn = new WeiBoRegisterConn();
		}
		return weiBoRegisterConn;
	}

	/**
	 * Caller values go under WBLN, NN and Open. V, UID, TEL and PNO are read from the inherited
	 * mTData.
	 */
	public void getWeiBoRegisterData(String WBLN, String NN, String Open,
			WeiBoRegisterCallback mCallback, boolean isWifi) {

		HashMap<String, String> mParamsMap = new HashMap<String, String>();
		mParamsMap.put("WBLN", WBLN);
		mParamsMap.put("NN", NN);
		mParamsMap.put("Open", Open);

		// 附加基础参数信息
		mParamsMap.put("V", mTData.V);
		mParamsMap.put("UID", mTData.UID);
		mParamsMap.put("TEL", mTData.TEL);
		mParamsMap.put("PNO", mTData.PNO);

		String Url = CONN_WEIBOREGISTER;
		getWeiBoRegister(Url, mParamsMap, mCallback, isWifi);
	}

	private void getWeiBoRegister(String url, Map<String, String> params,
			WeiBoRegisterCallback mCallback, boolean isWifi) {
		// The callback is stored first so that taskexecute can reach it. The result is cleared so
		// that the root tag builds a fresh object.
		mainCallback = mCallback;
		tWeiBoRegisterData = null;

		asyncConnect(url, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {

		// A null or empty reply, or a timeout, reports null data along with the timeout flag.
		if (result == null || "".equals(result) || isTimeOut) {
			mainCallback.weiBoRegisterResponse(null, isTimeOut);
		} else {
			// Unlike the version check, a parse exception leaves the result as it stood. The
			// callback therefore gets null if root was never reached, or an object holding only
			// the fields read so far; for example, a reply that breaks after CW arrives with only
			// result set.
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.weiBoRegisterResponse(tWeiBoRegisterData, isTimeOut);
		}

	}

	/***
	 * 解析XML返回数据
	 * 
	 * @param result
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private void xmlParser(String result) throws XmlPullParserException,
			IOException {
		// The reply bytes come from the default charset and are read as utf-8.
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
				result.getBytes());
		XmlPullParserFactory pullParserFactory;

		pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(tInputStringStream, "utf-8");
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Root creates the data object. UI only prints a marker. The other tags are
				// matched by name alone, and nextText reads each value and moves to its END_TAG.
				if (parser.getName().equals("root")) {
					if (tWeiBoRegisterData == null) {
						tWeiBoRegisterData = new TWeiBoRegisterData();
					}
				} else if (parser.getName().equals("UI")) {
					System.out.println("UI");
				} else if (parser.getName().equals("CW")) {
					tWeiBoRegisterData.result = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.result = "
							+ tWeiBoRegisterData.result);
				} else if (parser.getName().equals("LN")) {
					tWeiBoRegisterData.weiBoLoginName = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.weiBoLoginName = "
							+ tWeiBoRegisterData.weiBoLoginName);
				} else if (parser.getName().equals("NN")) {
					tWeiBoRegisterData.weiBoNickName = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.weiBoNickName = "
							+ tWeiBoRegisterData.weiBoNickName);

				} else if (parser.getName().equals("RTSJ")) {
					tWeiBoRegisterData.weiBoRegisterTime = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.weiBoRegisterTime = "
							+ tWeiBoRegisterData.weiBoRegisterTime);
				} else if (parser.getName().equals("LSJ")) {
					tWeiBoRegisterData.weiBoLastLoginTime = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.weiBoLastLoginTime = "
							+ tWeiBoRegisterData.weiBoLastLoginTime);
				} else if (parser.getName().equals("XM")) {
					tWeiBoRegisterData.XM = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.XM = " + tWeiBoRegisterData.XM);
				} else if (parser.getName().equals("OPEN")) {
					tWeiBoRegisterData.weiBoOpen = parser.nextText();
					Log.e("myError", "tWeiBoRegisterData.weiBoOpen = " + tWeiBoRegisterData.weiBoOpen);
				}
				break;
			}
			// Steps to the next event until END_DOCUMENT ends the loop.
			eventType = parser.next();
		}
		if (tInputStringStream != null)
        {
            tInputStringStream.close();
        }
	}

}
