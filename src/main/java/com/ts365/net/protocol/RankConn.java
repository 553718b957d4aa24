/*
 * Requests the rank list with an empty parameter map and parses the XML reply into a TRankData
 * holding an array of entries. getRankData calls getRank, which stores the callback, clears the
 * last result and starts asyncConnect. taskexecute then parses the reply and passes tRankData, or
 * null, to the stored RankCallback. xmlParser uses a running index to pick the entry each field
 * belongs to.
 */
package com.ts365.net.protocol;

import android.util.Log;

import com.ts365.data.TRankData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RankConn extends HttpConnectionUtil{
	private static RankConn rankConn = null;
	private RankCallback mainCallback = null;
	private TRankData tRankData = null;
	
	/**
	 * Lazily creates the single shared instance and returns it on every later call.
	 */
	public static RankConn getInstance(){
		if (rankConn == null) {
			rankConn = new RankConn();
		}
		return rankConn;
	}
	
	public void getRankData( final RankCallback mainCallback, boolean isWifi){
		Map<String, String> map = new HashMap<String, String>();
		
		getRank(CONN_RANK, map, mainCallback, isWifi);
	}
	
	private void getRank(String cmd, Map<String, String> params, final RankCallback mainCallback, boolean isWifi){
		this.mainCallback = mainCallback;
		// Cleared so that the TP tag creates a fresh TRankData for this reply.
		this.tRankData = null;
		this.asyncConnect(cmd, params, HttpMethod.GET, isWifi);
	}

	@Override
	public void taskexecute(String response, boolean timeOut) {
		// If parsing throws, the callback still receives whatever tRankData held at that moment,
		// which may be null or partly filled.
		if( response != null && !("").equals(response) && !timeOut){
			
			try {
				xmlParser(response);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			mainCallback.rankResponse(tRankData, timeOut);
		}else{
			
			mainCallback.rankResponse(null, timeOut);
		}
	}
	
	private void xmlParser(String response) throws XmlPullParserException, IOException{
		
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		int EventType = xpp.getEventType();
		
		int index = -1;
		
		while (EventType != XmlPullParser.END_DOCUMENT) {
			switch (EventType) {
			case XmlPullParser.START_TAG:
				
				if( !xpp.getName().equals("root") ){
					// root and BI are skipped. TP must come before the entry tags because it
					// creates and sizes tRankData.
					if( !xpp.getName().equals("BI") ){
						if( xpp.getName().equals("TP") ){
							if( tRankData == null){
								tRankData = new TRankData();
							}
							// The first attribute of TP gives the entry count. A value of 10 calls
							// init(10) and sets count to 10, and the entry tags then index ranks 0
							// to 9.
							tRankData.init(Integer.parseInt(xpp.getAttributeValue(0)));
							tRankData.count = Integer.parseInt(xpp.getAttributeValue(0));
						}else if( xpp.getName().equals("I") ){
							index ++;
						}else if( xpp.getName().equals("ID") ){
							tRankData.ranks[ index ].id = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].id" + tRankData.ranks[ index ].id);
						}else if( xpp.getName().equals("TN") ){
							tRankData.ranks[index ].title = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].title" + tRankData.ranks[ index ].title);
						}else if( xpp.getName().equals("PRO1IM") ){
							tRankData.ranks[index ].cover = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].cover" + tRankData.ranks[ index ].cover);
						}else if( xpp.getName().equals("PRO1") ){
							tRankData.ranks[index ].program1 = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].program1" + tRankData.ranks[ index ].program1);
						}else if( xpp.getName().equals("PRO2") ){
							tRankData.ranks[index ].program2 = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].program2" + tRankData.ranks[ index ].program2);
						}else if( xpp.getName().equals("PRO3") ){
							tRankData.ranks[index ].program3 = xpp.nextText();
							
							Log.e("myError", "tRankData.ranks["+index+"].program3" + tRankData.ranks[ index ].program3);
						}
				
					}
					
					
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
			// 进入下一个元素
			EventType = xpp.next();
		}
		
		if (is != null) {
		    is.close();
		}
		
	}
	
	
	
}
