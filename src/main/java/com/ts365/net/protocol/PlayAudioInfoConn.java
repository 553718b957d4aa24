/*
 * Requests playback details for one audio item over HTTP GET and turns the XML reply into a
 * TPlayAudioInfoData for a caller-supplied callback. The public getPlayAudioInfo builds the query
 * map and hands off to the private overload. That overload stores the callback, clears the
 * previous result and starts asyncConnect. taskexecute then receives the response text, runs
 * xmlParser and passes the result, or null for an empty or timed-out reply, to the callback. The
 * single shared instance holds one callback and one result at a time, so each new request replaces
 * what the previous one left there.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TData;
import com.ts365.data.TPlayAudioInfoData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayAudioInfoConn extends HttpConnectionUtil {
	private static PlayAudioInfoConn playAudioInfoConn = null;
	private PlayAudioInfoCallback mainCallback = null;
	private TPlayAudioInfoData tPlayAudioInfoData = null;
	
	/**
	 * Lazily creates the shared instance on first call and returns that same object afterwards.
	 */
	public static PlayAudioInfoConn getInstanct(){
		if(playAudioInfoConn==null){
			playAudioInfoConn = new PlayAudioInfoConn();
		}
		return playAudioInfoConn;
	}
	
	public void getPlayAudioInfo(String paID, String type, PlayAudioInfoCallback mainCallback, boolean isWifiNet){
		Map<String, String> mapParm = new HashMap<String, String>();
		mapParm.put("PAID", paID);
		mapParm.put("Type", type);
		// The LN parameter is sent only when a login name is set; an empty name leaves it out of
		// the query.
		if(!TData.getInstance().getLoginName().equals("")){
			mapParm.put("LN", TData.getInstance().getLoginName());
		}
		getPlayAudioInfo(CONN_PLAYAUDIO, mapParm, mainCallback, isWifiNet);
	}
	
	private void getPlayAudioInfo(String url, Map<String, String> mapParm, PlayAudioInfoCallback mainCallback, boolean isWifiNet){
		this.mainCallback = mainCallback;
		// Clearing the previous result makes the root tag of the next reply build a fresh object
		// instead of reusing one from an earlier reply.
		this.tPlayAudioInfoData = null;
		asyncConnect(url, mapParm, HttpConnectionUtil.HttpMethod.GET, isWifiNet);
	}
	
	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// A null or empty body, or a timeout, skips parsing and reports null together with the
		// timeout flag.
		if(result==null||"".equals(result)||isTimeOut){
			mainCallback.playAudioInfoResponse(null, isTimeOut);
		}else{
			// A parse error is only printed; whatever fields were filled before the failure still
			// go to the callback, or null if the root tag was never reached.
			try{
				xmlParser(result);
			}catch(Exception e){
				e.printStackTrace();
			}
			mainCallback.playAudioInfoResponse(tPlayAudioInfoData, isTimeOut);
		}
	}
	
	private void xmlParser(String xmlString) throws XmlPullParserException, IOException{
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xmlString.getBytes());

    	XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
    	XmlPullParser pullParser = pullFactory.newPullParser();
    	pullParser.setInput(tInputStringStream, "utf-8");
    	int eventType = pullParser.getEventType();
    	while (eventType != XmlPullParser.END_DOCUMENT) {
    		switch (eventType) {
    		case XmlPullParser.START_TAG:
    			// The root tag creates the result object if needed and calls init before any later
    			// field tag writes into nowPlay, oldPlay or nextPlay.
    			if(pullParser.getName().equals("root")){
					if(tPlayAudioInfoData==null){
						tPlayAudioInfoData = new TPlayAudioInfoData();
					}
					Log.e("myError", "tPlayAudioInfoData = " + tPlayAudioInfoData);
					tPlayAudioInfoData.init();
    			}else if(pullParser.getName().equals("AP")||pullParser.getName().equals("N")){
    				// container tags, nothing to read
    			}else if(pullParser.getName().equals("PAID")){
    				// nextText reads the element's text and leaves the parser on its end tag; the
    				// break exits the switch, and the loop then advances with next().
    				tPlayAudioInfoData.nowPlay.paID = pullParser.nextText();
    				Log.e("myError", "paID = " + tPlayAudioInfoData.nowPlay.paID);
    				break;
    			}else if(pullParser.getName().equals("AN")){
    				tPlayAudioInfoData.nowPlay.audioName = pullParser.nextText();
    				Log.e("myError", "audioName = " + tPlayAudioInfoData.nowPlay.audioName);
    				break;
    			}else if(pullParser.getName().equals("ZZ")){
    				tPlayAudioInfoData.nowPlay.author = pullParser.nextText();
    				Log.e("myError", "author = " + tPlayAudioInfoData.nowPlay.author);
    				break;
    			}else if(pullParser.getName().equals("PU")){
    				tPlayAudioInfoData.nowPlay.playUrl = pullParser.nextText();
    				Log.e("myError", "cover = " + tPlayAudioInfoData.nowPlay.playUrl);
    				break;
    			}else if(pullParser.getName().equals("SJ")){
    				tPlayAudioInfoData.nowPlay.time = pullParser.nextText();
    				Log.e("myError", "time = " + tPlayAudioInfoData.nowPlay.time);
    				break;
    			}else if(pullParser.getName().equals("DX")){
    				tPlayAudioInfoData.nowPlay.size = pullParser.nextText();
    				Log.e("myError", "size = " + tPlayAudioInfoData.nowPlay.size);
    				break;
    			}else if(pullParser.getName().equals("MS")){
    				// Only the exact text Y sets isFee to true; any other value leaves the flag
    				// unchanged.
    				String isFree = pullParser.nextText();
    				if("Y".equals(isFree)){
    					tPlayAudioInfoData.nowPlay.isFee = true;
    				}
    				Log.e("myError", "isFee = " + tPlayAudioInfoData.nowPlay.isFee);
    				break;
    			}else if(pullParser.getName().equals("OA")){
    				break;
    			}else if(pullParser.getName().equals("ONID")){
    				// ONID and ONMS fill oldPlay, and NID and NMS below fill nextPlay, each using
    				// the same Y check for isFee.
    				tPlayAudioInfoData.oldPlay.paID = pullParser.nextText();
    				Log.e("myError", "oldPlay paID = " + tPlayAudioInfoData.oldPlay.paID);
    				break;
    			}else if(pullParser.getName().equals("ONMS")){
    				String isFree = pullParser.nextText();
    				if("Y".equals(isFree)){
    					tPlayAudioInfoData.oldPlay.isFee = true;
    				}
    				Log.e("myError", "oldPlay isFee = " + tPlayAudioInfoData.oldPlay.isFee);
    				break;
    			}else if(pullParser.getName().equals("NA")){
    				break;
    			}else if(pullParser.getName().equals("NID")){
    				tPlayAudioInfoData.nextPlay.paID = pullParser.nextText();
    				Log.e("myError", "nextPlay paID = " + tPlayAudioInfoData.nextPlay.paID);
    				break;
    			}else if(pullParser.getName().equals("NMS")){
    				String isFree = pullParser.nextText();
    				if("Y".equals(isFree)){
    					tPlayAudioInfoData.nextPlay.isFee = true;
    				}
    				Log.e("myError", "nextPlay isFee = " + tPlayAudioInfoData.nextPlay.isFee);
    				break;
    			}

    			break;
    		case XmlPullParser.END_TAG:
    			break;
    		case XmlPullParser.TEXT:
    			break;
    		}
    		eventType = pullParser.next();
    	}

    	// The stream is closed only after the loop finishes, so this close is skipped when parsing
    	// throws.
    	if (tInputStringStream != null) {
    		tInputStringStream.close();
    	}
	}

}
