/*
 * Sends a registration as GET parameters: login name, password, question, answer and nickname. The
 * XML reply is parsed into a TRegisterData for a RegisterCallback. getRegisterData builds the
 * parameter map; getRegister stores the callback, clears the last result and starts asyncConnect.
 * taskexecute then parses the reply and reports it. The reply carries either an error text or the
 * new user's details.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TRegisterData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegisterConn extends HttpConnectionUtil{
	private static RegisterConn registerConn = null;
	private RegisterCallback mainCallback = null;
	private TRegisterData tRegisterData = null;

	public static RegisterConn getInstance() {
		if (registerConn == null) {
			registerConn = new RegisterConn();
		}
		return registerConn;
	}
	
	public void getRegisterData(String loginName, String password, String question, String answer, String nickName, final RegisterCallback mainCallback, boolean isWifi){
		Map<String, String> map = new HashMap<String, String>();
		map.put("LN", loginName);
		map.put("PW", password);
		map.put("QTID", question);
		map.put("DA", answer);
		map.put("NN", nickName);
		getRegister(CONN_USERREGISTER, map, mainCallback, isWifi);
	}
	
	private void getRegister(String cmd, Map<String, String> params, final RegisterCallback mainCallback, boolean isWifi){
		this.mainCallback = mainCallback;
		// Clearing the field makes the root tag create a new TRegisterData for each reply.
		this.tRegisterData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean timeOut) {
		if( response != null && !("").equals(response) && !timeOut){
			
			try {
				xmlParser(response);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			// A parse exception is only printed, so the callback may receive a partly filled
			// object or null.
			mainCallback.userRegisterResponse(tRegisterData, timeOut);
		}else{
			
			mainCallback.userRegisterResponse(null, timeOut);
		}
	}
	
	private void xmlParser(String response) throws XmlPullParserException, IOException{
		
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		int EventType = xpp.getEventType();
		
		while (EventType != XmlPullParser.END_DOCUMENT) {
			switch (EventType) {
			case XmlPullParser.START_TAG:
				// root must come first because it creates tRegisterData, which every other branch
				// writes to.
				if( xpp.getName().equals("root")){
					if( tRegisterData == null){
						tRegisterData = new TRegisterData();
					}
				}else if( xpp.getName().equals("CW")){
					// CW marks a failed registration: its text becomes loginError and userInfo is
					// set to null. User-detail tags after a CW would then have no object to write
					// into.
					tRegisterData.loginError = xpp.nextText();
					tRegisterData.userInfo = null;
				}else if( xpp.getName().equals("UI")){
					// UI marks success by clearing loginError. The following UID, LN, NN, RTSJ and
					// LSJ tags fill the userInfo already held by tRegisterData.
					tRegisterData.loginError = null;
				}else if( xpp.getName().equals("UID")){
					tRegisterData.userInfo.uid = xpp.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.uid = " + tRegisterData.userInfo.uid);
				}else if( xpp.getName().equals("LN")){
					tRegisterData.userInfo.loginName = xpp.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.loginName = " + tRegisterData.userInfo.loginName);
				}else if( xpp.getName().equals("NN")){
					tRegisterData.userInfo.nickName = xpp.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.nickName = " + tRegisterData.userInfo.nickName);
				}else if( xpp.getName().equals("RTSJ")){
					tRegisterData.userInfo.registTime = xpp.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.registTime = " + tRegisterData.userInfo.registTime);
				}else if( xpp.getName().equals("LSJ")){
					tRegisterData.userInfo.lastLoginTime = xpp.nextText();
					Log.e("myError", "tUserRegisterData.userInfo.lastLoginTime = " + tRegisterData.userInfo.lastLoginTime);
				}
				
				break;
			case XmlPullParser.END_TAG:
				
				break;

			case XmlPullParser.TEXT:
				break;

			case XmlPullParser.END_DOCUMENT:
				break;

			default:
				break;
			}
			EventType = xpp.next();
		}
		
		if (is != null) {
		    is.close();
		}
		
	}
}
