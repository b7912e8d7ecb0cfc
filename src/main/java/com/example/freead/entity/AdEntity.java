/*
 * Mutable holder for one ad record: mostly string fields plus three int font settings, each
 * written through a plain setter.
 */
package com.example.freead.entity;

public class AdEntity {

	/**
	 * id and adId are separate fields; setting one leaves the other untouched.
	 */
	private String id;
	private String adId;
	private String adClassId;
	private String adType;
	private String position;
	private String title;
	private String time;
	/**
	 * Counts and flags such as clickNum, canEdit and collection are held as strings, so any
	 * numeric or yes/no use means parsing or comparing text.
	 */
	private String clickNum;
	private String username;
	private String phone;
	private String url;
	private String img;
	private String thumbnail;
	private String canEdit;
	private String collection;
	/**
	 * The three font fields are ints and default to 0 when unset, while the string fields default
	 * to null.
	 */
	private int fontName;
	private int fontSize;
	private int fontColor;
	private String adContent;
	private String urlType;
	private String isDefault;
	private String textLength;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getAdClassId() {
		return adClassId;
	}

	public void setAdClassId(String adClassId) {
		this.adClassId = adClassId;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getClickNum() {
		return clickNum;
	}

	public void setClickNum(String clickNum) {
		this.clickNum = clickNum;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(String canEdit) {
		this.canEdit = canEdit;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public int getFontName() {
		return fontName;
	}

	public void setFontName(int fontName) {
		this.fontName = fontName;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontColor() {
		return fontColor;
	}

	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * adContent, urlType, isDefault and textLength have setters only, so their values cannot be
	 * read back through this class.
	 */
	public void setAdContent(String adContent) {
		this.adContent = adContent;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setTextLength(String textLength) {
		this.textLength = textLength;
	}
}
