/*
 * Fetches a share message over HTTP GET and delivers the text of its FX element to a
 * ShareMsgCallback. getShareMsg stores the callback, clears the last result and starts
 * asyncConnect; taskexecute then parses the reply and calls shareMsgResponse. The fields and the
 * constructor are public, so the instance from getInstanct is shared but is not the only one that
 * can exist.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TShareMsgData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShareMsgConn extends HttpConnectionUtil {
	public static ShareMsgConn shareConn = null;

	public TShareMsgData tShareMsgData = null;

	public ShareMsgCallback maCallback = null;

	public ShareMsgConn()

	{

	}
	
	public static ShareMsgConn getInstanct() {
		if (shareConn == null) {
			shareConn = new ShareMsgConn();
		}
		return shareConn;
	}
	
	/**
	 * pID is only sent when st equals "8"; a null st throws NullPointerException before any
	 * request starts.
	 */
	public void getShareMsgData(String st,String pID, ShareMsgCallback mainCallback,boolean isWifi){
		Map<String, String> map = new HashMap<String, String>();
		map.put("ST", st);
		if(st.equals("8")){
			map.put("pID", pID);
		}
		String cmd = CONN_SHARE;
		getShareMsg(cmd, map, mainCallback, isWifi);
	}

	public void getShareMsg(String cmd, Map<String, String> params,
			ShareMsgCallback maCallback, boolean isWifi) {

		this.maCallback = maCallback;
		this.tShareMsgData = null;
		asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	/**
	 * A parse failure is only logged, so the callback may receive an object created at root whose
	 * content is still unset, or null if root was never reached.
	 */
	@Override
	public void taskexecute(String response, boolean isTimeOut) {
		if (response == null || response.equals("") || isTimeOut) {
			this.maCallback.shareMsgResponse(null,isTimeOut);
		} else {
			try {
				xmlParser(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.maCallback.shareMsgResponse(tShareMsgData,isTimeOut);

		}
	}

	/**
	 * The result object is created at the root tag, so root must come before FX; an FX seen first
	 * finds no object to write into and ends the parse with an exception.
	 */
	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory;
		XmlPullParser parser = null;

		factory = XmlPullParserFactory.newInstance();
		parser = factory.newPullParser();
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:

				break;
			case XmlPullParser.START_TAG:
				if ((parser.getName().equals("root"))) {
					if (tShareMsgData == null) {
						tShareMsgData = new TShareMsgData();
					}

				} else if ((parser.getName().equals("FX"))) {
					tShareMsgData.content = parser.nextText();
					Log.e("myError", "tShareMsgData.content "
							+ tShareMsgData.content);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}

			eventType = parser.next();

		}
		if (is != null) {
			is.close();
		}
	}

}
