/*
 * Fetches a page of audio entries for a product by HTTP GET and parses the XML reply into a
 * TProductAudioListData for the caller's callback. The public overloads build the query map and
 * reach the private one, which stores the callback, clears the last result and starts
 * asyncConnect. The loading flag stays true until taskexecute runs. xmlParser walks the reply
 * event by event, sizing the list from the PAL count and filling one entry per A element.
 * mainParser reads the same layout with nested nextTag loops and strict require checks.
 */
package com.ts365.net.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TProductAudioListData;
import com.ts365.net.http.HttpConnectionUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductAudioListConn extends HttpConnectionUtil {
	private static ProductAudioListConn productAudioListConn = null;
	private ProductAudioListCallback mainCallback = null;
	private TProductAudioListData tProductAudioListData = null;
	/**
	 * True from the moment a request is built until its response reaches taskexecute; callers read
	 * it through isLoading.
	 */
	private boolean loading;

	public boolean isLoading() {
		return loading;
	}

	public static ProductAudioListConn getInstanct(){
		if(productAudioListConn==null){
			productAudioListConn = new ProductAudioListConn();
		}
		return productAudioListConn;
	}

	/**
	 * Defaults QX to 0, so the query carries QX=0.
	 */
	public void getProductAudioList(String PID, String nP, String pC, String LN, String down, ProductAudioListCallback mainCallback, boolean isWifiNet){
		getProductAudioList(PID, nP, pC, LN, down,0, mainCallback, isWifiNet);
	}

	public void getProductAudioList(String PID, String nP, String pC, String LN, String down,Integer QX, ProductAudioListCallback mainCallback, boolean isWifiNet){
		loading = true;
		Map<String, String> mapParm = new HashMap<String, String>();
		mapParm.put("PID", PID);
		mapParm.put("NP", nP);
		mapParm.put("PC", pC);
		// Concatenating with an empty string turns QX into text; a null QX would be sent as the
		// word null.
		mapParm.put("QX", ""+QX);
		// Any non-empty down value sends the literal text down; a null or empty value omits the
		// parameter.
		if (!TextUtils.isEmpty(down)) {
			mapParm.put("down", "down");
		}
		// LN must be non-null; an empty string leaves LN out of the query.
		if(!LN.equals("")){
			mapParm.put("LN", LN );
		}
		getProductAudioList(CONN_PRODUCTAUDIOLIST, mapParm, mainCallback, isWifiNet);
	}
	
	private void getProductAudioList(String url, Map<String, String> mapParm, ProductAudioListCallback mainCallback, boolean isWifiNet){
		this.mainCallback = mainCallback;
		this.tProductAudioListData = null;
		asyncConnect(url, mapParm, HttpConnectionUtil.HttpMethod.GET, isWifiNet);
	}

	@Override
	public void taskexecute(String result, boolean isTimeOut) {
		// loading is cleared before the callback runs, so the callback already sees isLoading as
		// false.
		loading = false;
		if(result==null||"".equals(result)||isTimeOut){
			mainCallback.getProductAudioList(null, isTimeOut);
		}else{
			try{
				xmlParser(result);
			}catch(Exception e){
				e.printStackTrace();
				// Unlike the other protocol classes, a parse failure here reports null and
				// discards any entries filled before the error.
				tProductAudioListData = null;
			}
			mainCallback.getProductAudioList(tProductAudioListData, isTimeOut);
		}
	}

	private void xmlParser(String xmlString) throws XmlPullParserException, IOException{
		ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(
				xmlString.getBytes());
		// Starts at -1 so that the first A element moves it to index 0; each later field tag
		// writes into audios[mainI].
		int mainI = -1;
		XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
		XmlPullParser pullParser = pullFactory.newPullParser();
		pullParser.setInput(tInputStringStream, "utf-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(pullParser.getName().equals("root")){
				}else if(pullParser.getName().equals("PAL")){
					if(tProductAudioListData==null){
						tProductAudioListData = new TProductAudioListData();
					}
					// Attributes are read by position: 0 is the count, 1 is nP, 2 is sP, and an
					// optional fourth sets isNew when its text is true.
					int count = Integer.parseInt(pullParser.getAttributeValue(0));
					// The count may not exceed the length of the response, so a 500-character
					// reply claiming 600 entries is rejected before init runs.
					if (count < 0 || count > xmlString.length()) {
						throw new XmlPullParserException("PAL count out of range: " + count);
					}
					tProductAudioListData.init(count);
					tProductAudioListData.count = count;
					// With zero entries, the break leaves the switch, so nP, sP and isNew are not
					// read.
					if(tProductAudioListData.count==0){
						break;
					}else{
						tProductAudioListData.nP = Integer.parseInt(pullParser.getAttributeValue(1));
						tProductAudioListData.sP = Integer.parseInt(pullParser.getAttributeValue(2));
						if(pullParser.getAttributeCount()==4){
							if("true".equals(pullParser.getAttributeValue(3))){
								tProductAudioListData.isNew = true;
							}
						}
					}
				}else if(pullParser.getName().equals("A")){
					mainI++;
					// An A with no list before it, or more A elements than audios holds, throws;
					// with two slots, a third A makes mainI 2 and fails the check.
					if (tProductAudioListData == null || tProductAudioListData.audios == null
							|| mainI >= tProductAudioListData.audios.length) {
						throw new XmlPullParserException("unexpected A element at index " + mainI);
					}
					Log.e("myError", "ID AttributeCount" + pullParser.getAttributeCount());
				}else if(pullParser.getName().equals("ID")){
					// Each field tag writes into the entry opened by the most recent A element.
					tProductAudioListData.audios[mainI].id = pullParser.nextText();
					Log.e("myError", "tProductAudioListData.audios[" + mainI + "].id" + tProductAudioListData.audios[mainI].id);
				}else if(pullParser.getName().equals("AN")){
					tProductAudioListData.audios[mainI].audioName = pullParser.nextText();
					Log.e("myError", "tProductAudioListData.audios[" + mainI + "].audioName" + tProductAudioListData.audios[mainI].audioName);
				}else if(pullParser.getName().equals("DX")){
					tProductAudioListData.audios[mainI].size = pullParser.nextText();
					Log.e("myError", "tProductAudioListData.audios[" + mainI + "].size" + tProductAudioListData.audios[mainI].size);
				}else if(pullParser.getName().equals("SJ")){
					tProductAudioListData.audios[mainI].time = pullParser.nextText();
					Log.e("myError", "tProductAudioListData.audios[" + mainI + "].time" + tProductAudioListData.audios[mainI].time);
				}else if(pullParser.getName().equals("MS")){
					tProductAudioListData.audios[mainI].isFee = pullParser.nextText();
					Log.e("myError", "tProductAudioListData.audios[" + mainI + "].isFee" + tProductAudioListData.audios[mainI].isFee);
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


	// Tag-by-tag parse of PAL > A > field elements.
	public void mainParser(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		// Starts at 0 and is increased only after an A element is fully read, so it always indexes
		// the entry being filled.
		int mainI = 0;

		// Expects the parser to be positioned before the PAL start tag. The loop ends at the end
		// tag of the enclosing element, and require throws if the next start tag is not PAL.
		while (parser.nextTag() != XmlPullParser.END_TAG) {
			parser.require(XmlPullParser.START_TAG, null, "PAL");
			if(tProductAudioListData==null){
				tProductAudioListData = new TProductAudioListData();
			}
			// Reads the same positional attributes as xmlParser: the count, then nP, sP and an
			// optional isNew flag.
			tProductAudioListData.init(Integer.parseInt(parser.getAttributeValue(0)));
			tProductAudioListData.count = Integer.parseInt(parser.getAttributeValue(0));
			if(tProductAudioListData.count!=0){
				tProductAudioListData.nP = Integer.parseInt(parser.getAttributeValue(1));
				tProductAudioListData.sP = Integer.parseInt(parser.getAttributeValue(2));
				if(parser.getAttributeCount()==4){
					if("true".equals(parser.getAttributeValue(3))){
						tProductAudioListData.isNew = true;
					}
				}
			}

			while (parser.nextTag() != XmlPullParser.END_TAG) {
				parser.require(XmlPullParser.START_TAG, null, "A");
				if (tProductAudioListData.audios == null
						|| mainI >= tProductAudioListData.audios.length) {
					throw new XmlPullParserException("unexpected A element at index " + mainI);
				}

				Log.e("myError", "ID AttributeCount" + parser.getAttributeCount());

				// After nextText, the parser sits on the child's end tag, which require then
				// confirms. A child other than the five known keys is still on its start tag, so
				// require throws.
				while (parser.nextTag() != XmlPullParser.END_TAG) {
					String key = parser.getName();
					if ("ID".equals(key)) {
						tProductAudioListData.audios[mainI].id = parser.nextText();
						Log.e("myError", "tProductAudioListData.audios[" + mainI + "].id" + tProductAudioListData.audios[mainI].id);
					} else if ("AN".equals(key)) {
						tProductAudioListData.audios[mainI].audioName = parser.nextText();
						Log.e("myError", "tProductAudioListData.audios[" + mainI + "].audioName" + tProductAudioListData.audios[mainI].audioName);
					} else if ("DX".equals(key)) {
						tProductAudioListData.audios[mainI].size = parser.nextText();
						Log.e("myError", "tProductAudioListData.audios[" + mainI + "].size" + tProductAudioListData.audios[mainI].size);
					} else if ("SJ".equals(key)) {
						tProductAudioListData.audios[mainI].time = parser.nextText();
						Log.e("myError", "tProductAudioListData.audios[" + mainI + "].time" + tProductAudioListData.audios[mainI].time);
					} else if ("MS".equals(key)) {
						tProductAudioListData.audios[mainI].isFee = parser.nextText();
						Log.e("myError", "tProductAudioListData.audios[" + mainI + "].isFee" + tProductAudioListData.audios[mainI].isFee);
					}
					parser.require(XmlPullParser.END_TAG, null, key);
				}
				// mainI moves on only after all fields of one A are read, and require then
				// confirms the end tag of that A.
				mainI++;
				parser.require(XmlPullParser.END_TAG, null, "A");
			}

			parser.require(XmlPullParser.END_TAG, null, "PAL");
		}
	}
}
