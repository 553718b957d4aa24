/*
 * Sends the login name and password as the LN and PW parameters with the inherited asyncConnect,
 * and parses the XML reply into a TResetPwData for a ResetPwCallback. getResetPwdData builds the
 * parameters. getResetPwd records the callback and clears the old result. taskexecute parses the
 * reply and calls back. The shared instance from getInstance holds a single callback, so that
 * callback always belongs to the most recent request.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TResetPwData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResetPwConn extends HttpConnectionUtil {
	private static ResetPwConn resetPwConn = null;
	private ResetPwCallback mainCallback = null;
	private TResetPwData tResetPwData = null;

	public ResetPwConn() {
	}

	public static ResetPwConn getInstance() {
		if (resetPwConn == null)
			resetPwConn = new ResetPwConn();
		return resetPwConn;
	}

	public void getResetPwdData(String loginName, String passWord,
			ResetPwCallback mainCallback, boolean isWifi) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("LN", loginName);
		param.put("PW", passWord);
		getResetPwd(CONN_REPASSWORD, param, mainCallback,
				isWifi);
	}

	public void getResetPwd(String cmd, Map<String, String> params,
			ResetPwCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Reset before each request, so a reply without a root tag delivers null instead of the
		// last result.
		tResetPwData = null;
		super.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null, empty or timed-out reply reports null. A parse exception is printed, and the
		// possibly partial object is still delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mainCallback.resetPwResponse(tResetPwData, isTimeOut);
		} else {
			mainCallback.resetPwResponse(null, isTimeOut);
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
					if (tResetPwData == null) {
						tResetPwData = new TResetPwData();
					}
				} else if (parser.getName().equals("JG")) {
					// Boolean(String) is true only for "true" in any letter case, so a JG text of
					// "1" or "yes" gives false.
					tResetPwData.result = new Boolean(parser.nextText());
					Log.e("myError",
							"tRePasswordData.result = "
									+ tResetPwData.result);
				} else if (parser.getName().equals("SM")) {
					// Here SM fills word. Tag meanings are specific to each reply type.
					tResetPwData.word = parser.nextText();
					Log.e("myError",
							"tRePasswordData.word = " + tResetPwData.word);
				}
				break;
			}
			eventType = parser.next();
		}
		if (in != null)
			in.close();
	}
}
