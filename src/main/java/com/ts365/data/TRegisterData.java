package com.ts365.data;

/**
 * Register answer, with the login answer's user fields. userInfo exists from construction; CW
 * sets loginError and drops userInfo.
 */
public class TRegisterData {
	public String loginError = "";
	public TLoginData.UserInfo userInfo = new TLoginData().userInfo;

}
