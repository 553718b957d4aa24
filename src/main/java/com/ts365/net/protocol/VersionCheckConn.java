/*
 * Requests version-update information and parses the XML reply into a TVersionCheckData that is
 * handed to a VersionCheckCallback. getVersionCheckData builds the GET parameters from the
 * caller's values plus four values from the TData singleton. getVersionCheck then stores the
 * callback, clears the previous result and starts asyncConnect. The reply text arrives in
 * taskexecute, which runs xmlParser to fill the result and then calls the stored callback. The
 * callback and result live in fields of the one shared instance, so each new request replaces
 * them, and a reply reaches whichever callback was stored last.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TData;
import com.ts365.data.TVersionCheckData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取版本升级信息
 *
 */
public class VersionCheckConn extends HttpConnectionUtil {
    /**
     * Log tag used while tracing parser events in xmlParser.
     */
    static String TAG = VersionCheckConn.class.getSimpleName();
    /**
     * Created lazily by getInstance and then returned to every caller.
     */
    public static VersionCheckConn versionCheckConn = null;
	/**
	 * Parse result of the current reply: null until a root tag is seen, and set back to null at
	 * the start of each request and when parsing throws.
	 */
	public TVersionCheckData tVersionCheckData = null;
    /**
     * Callback for the request in progress, overwritten by every getVersionCheck call.
     */
    public VersionCheckCallback maCallback = null;

    /**
     * 单例模式
     * @return VersionCheckConn
     */
    public static VersionCheckConn getInstance() {
        // Only the first call constructs the object; later calls return the same one.
        if (versionCheckConn == null) {
            versionCheckConn = new VersionCheckConn();
        }
        return versionCheckConn;
    }
    
    /**
     * Sends the caller's five values under the keys UA, IMEI, IMSI, LN and PW, adds V, UID, PNO
     * and TEL, and passes isWifi straight through to asyncConnect.
     */
    public void getVersionCheckData(String ua, String imei, String imsi,
                                    String ln, String pw, VersionCheckCallback mCallback, boolean isWifi) {

        HashMap<String, String> mParamsMap = new HashMap<>();
        mParamsMap.put("UA", ua);
        mParamsMap.put("IMEI", imei);
        mParamsMap.put("IMSI", imsi);
        mParamsMap.put("LN", ln);
        mParamsMap.put("PW", pw);

        // These are read from the TData singleton when the request is built, so they carry
        // whatever it holds at that moment.
        mParamsMap.put("V",TData.getInstance().V);
        mParamsMap.put("UID",TData.getInstance().UID);
        mParamsMap.put("PNO",TData.getInstance().PNO);
        mParamsMap.put("TEL",TData.getInstance().TEL);

        String url = CONN_VERSIONCHECK;

        getVersionCheck(url, mParamsMap, mCallback, isWifi);
    }
    private void getVersionCheck(String url, Map<String, String> params,
			VersionCheckCallback maCallback, boolean isWifi) {
        // The callback must be stored before connecting because taskexecute reads it from this
        // field. Clearing the old result matters because the root tag only creates a new object
        // when the field is null; without the reset, the previous reply's values would carry over.
        this.maCallback = maCallback;
        tVersionCheckData = null;
        asyncConnect(url, params, HttpConnectionUtil.HttpMethod.GET, isWifi);
	}
@Override
public void taskexecute(String result, boolean isTimeOut) {
	// A null reply, an empty reply or a timeout gives the callback null data. For example, an
	// empty string with isTimeOut false leads to versionCheckResponse(null, false).
	if (result == null || result.equals("") || isTimeOut) {
		 maCallback.versionCheckResponse(null, isTimeOut);
	} else {
		// Only this branch parses, so isTimeOut is always false here. A parse exception nulls the
		// result, so the callback never receives a half-filled object from this path.
		try {
			xmlParser(result);
		} catch (Exception e) {
			e.printStackTrace();
			tVersionCheckData = null;
		}
		maCallback.versionCheckResponse(tVersionCheckData, isTimeOut);
	}

}
	/**
	 * The string is turned into bytes with the platform default charset, and the parser is told to
	 * read them as UTF-8.
	 */
	private void xmlParser(String result) throws XmlPullParserException, IOException{
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
				result.getBytes());
		XmlPullParserFactory pullParserFactory;

		pullParserFactory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = pullParserFactory.newPullParser();
		parser.setInput(tInputStringStream, "UTF-8");
		int eventType = parser.getEventType();

		// Walks the pull events until END_DOCUMENT. Only START_TAG events change state.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			Log.e(TAG, "type = " + eventType);
			Log.e(TAG, "parser.getName() = " + parser.getName());
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Field tags write into the userInfo, versionInfo and coverInfo groups of the
				// object created and init()ed here, so the code relies on root appearing before
				// any of them.
				if (parser.getName().equals("root")) {
					if (tVersionCheckData == null) {
						tVersionCheckData = new TVersionCheckData();
                        tVersionCheckData.init();
					}
				} else if (parser.getName().equals("UInfo")) {
				} else if (parser.getName().equals("UID")) {
                    // nextText returns the element's text and leaves the parser on its END_TAG,
                    // which the next() at the bottom of the loop then steps past.
                    tVersionCheckData.userInfo.userID = parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.userID ===============" + tVersionCheckData.userInfo.userID );
				} else if (parser.getName().equals("TEL")) {
                    tVersionCheckData.userInfo.tel = parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.tel " + tVersionCheckData.userInfo.tel);
				} else if (parser.getName().equals("LN")) {
                    tVersionCheckData.userInfo.loginName = parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.loginName " + tVersionCheckData.userInfo.loginName);
				} else if (parser.getName().equals("NN")) {
                    tVersionCheckData.userInfo.nickName= parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.niceName " + tVersionCheckData.userInfo.nickName);
				} else if (parser.getName().equals("TS")) {
                    tVersionCheckData.userInfo.registTime = parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.registTime " + tVersionCheckData.userInfo.registTime);
				} else if (parser.getName().equals("LS")) {
                    tVersionCheckData.userInfo.lastLogin = parser.nextText();
					Log.e("myError", "tVersionCheckData.userInfo.lastLogin " + tVersionCheckData.userInfo.lastLogin);
				} else if (parser.getName().equals("XM")) {
                    tVersionCheckData.userInfo.XM = parser.nextText();
					Log.e("myError", "虾米数  = " + tVersionCheckData.userInfo.XM);
				} else if (parser.getName().equals("V")) {
				}else if(parser.getName().equals("NowV")){
                    tVersionCheckData.versionInfo.nowVersion =parser.nextText();
					Log.e("myError", "tVersionCheckData.versionInfo.nowVersion" + tVersionCheckData.versionInfo.nowVersion);
				} else if (parser.getName().equals("NewV")) {
                    tVersionCheckData.versionInfo.newVersion = parser.nextText();
					Log.e("myError", "tVersionCheckData.versionInfo.newVersion" + tVersionCheckData.versionInfo.newVersion);
				} else if (parser.getName().equals("UVP")) {
                    tVersionCheckData.versionInfo.updateWord = parser.nextText();
					Log.e("myError", "tVersionCheckDataversionInfo.updateWord" + tVersionCheckData.versionInfo.updateWord);
				} else if (parser.getName().equals("US")) {
                    tVersionCheckData.versionInfo.updateState= parser.nextText();
					Log.e("myError", "tVersionCheckData.versionInfo.updateState" + tVersionCheckData.versionInfo.updateState);
				} else if (parser.getName().equals("VF")) {
                    tVersionCheckData.versionInfo.downloadUrl = parser.nextText();
					Log.e("myError", "tVersionCheckData.versionInfo.downloadURL" + tVersionCheckData.versionInfo.downloadUrl);
				} else if (parser.getName().equals("LCInfo")) {
				} else if (parser.getName().equals("CID")) {
                    tVersionCheckData.coverInfo.coverID = parser.nextText();
					Log.e("myError", "tVersionCheckData.coverInfo.cID" + tVersionCheckData.coverInfo.coverID);
				} else if (parser.getName().equals("LC")) {
                    tVersionCheckData.coverInfo.coverUrl=parser.nextText();
					Log.e("myError", "tVersionCheckData.coverInfo.coverUrl" + tVersionCheckData.coverInfo.coverUrl);
				}
				break;
			case XmlPullParser.END_TAG:

				break;
			}
			// Advances to the next event. The loop stops once END_DOCUMENT is returned.
			eventType = parser.next();
		}
		if (tInputStringStream != null)
        {
            tInputStringStream.close();
        }

	}
}
