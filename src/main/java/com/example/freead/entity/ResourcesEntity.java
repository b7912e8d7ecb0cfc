/*
 * Holds one resource item as string fields, each null until its setter runs.
 */
package com.example.freead.entity;

public class ResourcesEntity {

	private String id;
	private String title;
	private String time;
	/**
	 * click and isCollect are strings, not numbers or booleans, so callers read them as text.
	 */
	private String click;
	private String img;
	private String isCollect;
	private String articleClassId;
	private String about;
	private String share;
	private String contentCanEdit;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getArticleClassId() {
		return articleClassId;
	}

	public void setArticleClassId(String articleClassId) {
		this.articleClassId = articleClassId;
	}

	/**
	 * about, share and contentCanEdit have setters but no getters, so their values cannot be read
	 * back through this class.
	 */
	public void setAbout(String about) {
		this.about = about;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public void setContentCanEdit(String contentCanEdit) {
		this.contentCanEdit = contentCanEdit;
	}
}
