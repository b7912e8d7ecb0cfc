/*
 * Fixed names and addresses: the preferences file UserSettingActivity opens, server base URLs,
 * preference keys, page size, the APK address and the download folder.
 */
package com.example.freead.util;

public class Constant {

	public static final String PREFERENCES_NAME = "freeAd";

	public static final String URL_IMAGE = "http://app3.freead.example/";

	public static final String _url = "http://app3.freead.example/";
		public static final String URL = "http://app3.freead.example/mobile.do";
			
	
	public static final String USER_NAME = "username";
	public static final String USER_PASSWORD = "password";
	public static final String USER_LOGIN = "login";

	// 每页显示的记录条数
	public static final int rowCountPerPage = 15;

	public static final String serverAPKPath = "http://www.vendor.example/data/app/freeAd.apk";
	
	/**
	 * This field is not final, unlike the others; 2 * 1024 = 2048.
	 */
	public static int IO_BUFFER_SIZE = 2 * 1024;
	
	public static final String SD_DOWNLOAD_PATH = "lnkj/download";	// 软件保存路径
}
