/*
 * Checks that the two password entries match, then sends the reset request. A response counts as
 * success only when result is true and word contains "成功"; then updateResetPw is called, otherwise
 * a failure toast is shown. Timeouts and null responses are ignored.
 */
package com.ts365.controller;

import com.ts365.data.TResetPwData;
import com.ts365.net.protocol.ResetPwCallback;
import com.ts365.net.protocol.ResetPwConn;

public abstract class ResetPwFunc extends BaseActivity implements ResetPwCallback {
	
	/**重置密码
	 * @param String userName		用户名
	 * @param String newPw			新密码
	 * @param String resetPw			确认新密码
	 */
	public void gotoResetPw(String userName, String newPw, String resetPw) {
		// Only equality is checked, so two empty strings match and are sent.
		if(!newPw.equals(resetPw)){
			gotoToast(this,"两次密码输入不一致。");
		}else{
			ResetPwConn.getInstance().getResetPwdData(userName, newPw,
					this, isWifi(this));
		}
	}
	/** 重置密码回调实现
	 * @param TResetPwData TResponse
	 * @param boolean isTimeOut
	 */
	@Override
	public void resetPwResponse(TResetPwData TResponse, boolean isTimeOut) {
		System.out.println("resetPwResponse === ");
		if (isTimeOut)
			return;
		if (TResponse != null) {
			System.out.println("!isTimeOut && data != null");
			// Both conditions must hold: a true result whose word lacks "成功" still shows the
			// failure toast.
			if(TResponse.result&&(TResponse.word.indexOf("成功")!=-1)){
				System.out.println("updateResetPw");
				updateResetPw();
			}else{
				gotoToast(this,"修改失败。");
			}
		}
	}

	public abstract void updateResetPw();
}
