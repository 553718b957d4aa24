/*
 * Requests the details of the audio item PAID, plus the ids and fee flags of its previous and next
 * items, and hands the parsed TDownLoadAudioData to a DownLoadingCallback. The public
 * getDownLoadAudio builds PAID, Type and, when mTData has a login name, LN. The private overload
 * stores the callback, clears the prior result and starts asyncConnect. taskexecute then parses
 * the XML reply and calls back. The shared instance keeps one callback and one result at a time.
 */
package com.ts365.net.protocol;

import com.ts365.data.TDownLoadAudioData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DownLoadingConn extends HttpConnectionUtil {

	static String TAG = DownLoadingConn.class.getSimpleName();
	private static DownLoadingConn myLoadingConn = null;
	private DownLoadingCallback mainCallback = null;
	
	private TDownLoadAudioData downLoadAudioData = null;

	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static DownLoadingConn getInstanct() {
		if (myLoadingConn == null) {
			myLoadingConn = new DownLoadingConn();
		}
		return myLoadingConn;
	}

	public void getDownLoadAudio(String paID,String type,
			DownLoadingCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("PAID", paID);
		requestParams.put("Type", type);
		// mTData is not declared in this class. Its login name is added as LN only when non-empty.
		if (!mTData.getLoginName().equals("")){
			requestParams.put("LN", mTData.getLoginName());
		}
		getDownLoadAudio(CONN_PLAYAUDIO,
				requestParams, mainCallback, isWifi);
	}

	private void getDownLoadAudio(String cmd, Map<String, String> params,
			DownLoadingCallback mainCallback, boolean isWifi) {
		this.mainCallback = mainCallback;
		// Cleared so that a reply without an N element is delivered as null rather than as the
		// previous item.
		this.downLoadAudioData = null;
		asyncConnect(cmd, params, HttpConnectionUtil.HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A timed-out or empty reply gives null. A parse exception is printed, and whatever was
		// filled in so far is still delivered.
		if (result != null && !"".equals(result) && !isTimeOut) {
			try {
				xmlParser(result);
				System.out.println("xmlParser(response); is over");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("mainCallback.getDownLoadAudioResponse is done");
			mainCallback.getDownLoadAudioResponse(downLoadAudioData, isTimeOut);
		} else {
			mainCallback.getDownLoadAudioResponse(null, isTimeOut);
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
				// root and AP elements are passed over without storing anything.
				if (!xmlPullParser.getName().equals("root") && !xmlPullParser.getName().equals("AP")) {
					if (xmlPullParser.getName().equals("N")) {
						if (downLoadAudioData != null) {
							downLoadAudioData = null;
						}
						// Each N element starts a fresh result and calls init on it, so when a
						// reply holds several N elements only the last one is delivered.
						downLoadAudioData = new TDownLoadAudioData();
						downLoadAudioData.init();
					} else if (xmlPullParser.getName().equals("PAID")) {
						downLoadAudioData.downLoadAudio.id = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("AN")) {
						downLoadAudioData.downLoadAudio.audioName = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("ZZ")) {
						downLoadAudioData.downLoadAudio.author = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("PU")) {
						downLoadAudioData.downLoadAudio.url = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("SJ")) {
						downLoadAudioData.downLoadAudio.time = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("DX")) {
						downLoadAudioData.downLoadAudio.fileSize = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("MS")) {
						// Fee flag: only the exact text Y sets isFee to true; N, y or an empty
						// value all give false.
						if("Y".equals(xmlPullParser.nextText())){
							downLoadAudioData.downLoadAudio.isFee = true;
						}else {
							downLoadAudioData.downLoadAudio.isFee = false;
						}
					} else if (xmlPullParser.getName().equals("OA")) {
						// container of the previous audio, fields follow
					} else if (xmlPullParser.getName().equals("ONID")) {
						// ONID and ONMS fill oldAudio, while NID and NMS below fill nextAudio. The
						// OA and NA elements themselves hold nothing to store.
						downLoadAudioData.oldAudio.id = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("ONMS")) {
						if("Y".equals(xmlPullParser.nextText())){
							downLoadAudioData.oldAudio.isFee = true;
						}else {
							downLoadAudioData.oldAudio.isFee = false;
						}
					} else if (xmlPullParser.getName().equals("NA")) {
						// container of the next audio, fields follow
					} else if (xmlPullParser.getName().equals("NID")) {
						downLoadAudioData.nextAudio.id = xmlPullParser
								.nextText();
					} else if (xmlPullParser.getName().equals("NMS")) {
						if("Y".equals(xmlPullParser.nextText())){
							downLoadAudioData.nextAudio.isFee = true;
						}else {
							downLoadAudioData.nextAudio.isFee = false;
						}
					} 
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
