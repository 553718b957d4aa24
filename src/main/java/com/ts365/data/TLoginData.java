package com.ts365.data;

/**
 * Login answer. userInfo exists from construction, since the parser writes into it right after
 * root; CW sets loginError and drops userInfo.
 */
public class TLoginData {
	public class UserInfo
	{
		public String uid = "";
		public String loginName = "";
		public String nickName = "";
		public String registTime = "";
		public String lastLoginTime = "";
		public String xm = "";
		public String pw = "";
	}
	public String loginError = "";
	public UserInfo userInfo = null;

	public TLoginData()
	{
		userInfo = new UserInfo();
	}

}
