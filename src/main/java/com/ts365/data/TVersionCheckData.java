/*
 * Groups user, cover and version details for a version-check reply. The constructor builds only
 * userInfo; coverInfo and versionInfo stay null until init() runs.
 */
package com.ts365.data;

public class TVersionCheckData {
	public class UserInfo
	{
		public String userID = "";
		public String tel = "";
		public String loginName = "";
		public String nickName = "";
		public String registTime = "";
		public String lastLogin = ""; 
		public String XM="";
	}
	public class CoverInfo
	{
		public String coverID = "";
		public String coverUrl = "";
	}
	public class VersionInfo
	{
		public String nowVersion = "";
		public String newVersion = "";
		public String updateWord = "";
		public String updateState = "";
		public String downloadUrl = "";
	}
	public UserInfo userInfo = null;
	public CoverInfo coverInfo = null;
	public VersionInfo versionInfo = null;
	
	public TVersionCheckData()
	{
		userInfo = new UserInfo();
	}
	/**
	 * Call this before reading coverInfo or versionInfo. Calling it again replaces both with fresh
	 * objects whose fields are empty strings.
	 */
	public void init()
	{
		coverInfo = new CoverInfo();
		versionInfo = new VersionInfo();
	}

}
