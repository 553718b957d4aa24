/*
 * Checks that the user name, question and answer are all filled in, sends them through FindPwConn,
 * and calls updateFindPw only for a successful reply.
 */
package com.ts365.controller;

import com.ts365.data.TFindPwData;
import com.ts365.net.protocol.FindPwCallback;
import com.ts365.net.protocol.FindPwConn;

public abstract class FindPwFunc extends BaseActivity implements FindPwCallback{
	public void gotoFindPw(String userName,String question,String answer){
		if (userName.equals("") || question.equals("") || answer.equals("")) {
			gotoToast(this,"请正确填写信息。");
		} else {
			FindPwConn.getInstanct().getFindPwData(userName, question, answer, this,isWifi(this));
		}
	}

	@Override
	public void FindPwResponse(TFindPwData data, boolean isTimeOut) {
		if(!isTimeOut){
			if(data!=null){
			
				// Success needs both the result flag and this exact word; every other reply,
				// including a wrong answer, gets the same generic toast.
				if(data.result&&data.word.equals("回答正确")){
					updateFindPw();
				}else{	
					gotoToast(this,"信息有误。请核对后重新输入。");
				}
			}
		}
	}
	public abstract void updateFindPw();
}
