/*
 * Sends a nickname change for the logged-in user through EditNickNameConn and handles the reply in
 * the callback: empty input gets a toast, success calls the subclass's updateEditNickName, and a
 * failure shows the server's message.
 */
package com.ts365.controller;

import android.util.Log;

import com.ts365.data.TEditNickNameData;
import com.ts365.net.protocol.EditNickNameCallback;
import com.ts365.net.protocol.EditNickNameConn;

public abstract class EditNickNameFunc extends BaseActivity implements EditNickNameCallback{
	private static final String Tag=EditNickNameFunc.class.getSimpleName();
	public void gotoEdit(String nickname){
		// Only the empty string is refused; a nickname of spaces is sent as it is.
		if(nickname.equals("")){
			gotoToast(this,"您尚未输入昵称，请重新输入。");
		}else{
			EditNickNameConn.getInstanct().getEditNickNameData(mTData.getLoginName(), nickname, this,isWifi(this));
		}
	  }

	@Override
	public void EditNickNameResponse(TEditNickNameData data, boolean isTimeOut) {
		// A timeout or a null reply is dropped without any message.
		if(!isTimeOut){
			if(data!=null){
			
				if(data.result){
					updateEditNickName();
				}else{
					Log.i(Tag,data.word);
					gotoToast(this,data.word);	
				}
			}
		}
		
	}
	
	public abstract void updateEditNickName();
	
}
