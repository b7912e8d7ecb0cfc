/*
 * Holds process-wide mutable state in public static fields: screen and image sizes, a logo file, a
 * shared ad entity, the current user's identifiers, details of the last ad click, the audio
 * address, and search keywords for the shop section. Callers read and write these fields directly.
 */
package com.example.freead.util;

import com.example.freead.entity.AdEntity;

import java.io.File;

public class AppHolder {

	/**
	 * Both start at 0, so a read before they are assigned gets 0.
	 */
	public static int HEIGHT = 0;
	public static int WIDTH = 0;
	
	/**
	 * The default, maximum and minimum image sizes all start at 60 high by 640 wide.
	 */
	public static int IMGHEIGHT = 60;
	public static int IMGWIDTH = 640;
	
	public static int IMGMAXHEIGHT = 60;
	public static int IMGMAXWIDTH = 640;
	
	public static int IMGMINHEIGHT = 60;
	public static int IMGMINWIDTH = 640;
	
	public static File LOGOFILE;
	
	/**
	 * One instance, created when the class loads and shared by every reader.
	 */
	public static AdEntity adEntity = new AdEntity();
	public static String USERNAME;
	public static String PUBLIC_ID;
	public static String USER_ID;
	public static String PATH;
	
	public static String AD_TYPE = "";//点击广告跳转类型
	public static String AD_POSITION = "0";//广告位置（或图位置）
	public static String AD_IMG_ID = "0";//广告的（或图）id
	public static String LEFT_URL = "";
	public static String RIGHT_URL = "";
	public static String ABOVE_URL = "";
	public static String BELOW_URL = "";
	public static String MIDDLE_URL = "";
	
	public static String MP3_URL = "";//音频地址
	
	public static String RENOVATE = "1";
	
	public static String cafeteriaId = "";//用餐凭证二维码
	
	public static String KEY_WORD = "";//打开店铺版块是否带入的关键词
	public static String SEACH_POSITION = "";//打开店铺版块是否带入分类position
	
	public static int dialogwidth = 0;//对话框的宽度

}
