/*
 * Plain holder of registration-reply string fields, each starting as an empty string rather than
 * null.
 */
package com.ts365.data;

public class TWeiBoRegisterData {
	public String weiBoLoginName = "";// 用户名称
	public String weiBoNickName = "";// 用户昵称
	public String weiBoRegisterTime = "";// 用户注册时间
	public String weiBoLastLoginTime = "";// 用户最近一次登录时间
	public String XM = "";
	public String weiBoOpen = "";
	public String result = "";

}
