package com.anysoft.hxzpaytest;

/**
 * Stand-in for the payment SDK's result callback, which the app implements (PlayFunc). The SDK
 * itself is not here, so nothing calls these methods and no payment is ever reported as made.
 */
public interface PayOverCallBack {

	public void payOverResponce(int resultCode, Object obj);

	public void BackCallbackResponse(int type);
}
