/*
 * Holds one news headline row, stored through SugarRecord and serializable, with private fields
 * and plain getters and setters. Only doc_id is a number; every other field, including the view
 * count and the time, is a String. The full constructor sets all nine fields, while the empty one
 * leaves doc_id at 0 and the rest null.
 */
package com.caldelio.Smarthelper.voo.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 新闻标题
 * 
 *
 */
public class TitleNewsBean extends SugarRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/*	{

		"doc_id": 	文章ID
		"type": 		最新新闻=1, 最近新闻=2
		"title": 	 显示的标题
		"summary": 新闻内容
		"pic_md5": 如果有图片，图片md5地址，否则为空
		"pic_url": 如果有图片，返回图片地址，否则为空
		"ad_url": 打开浏览器访问的地址，如果有的话
		"views":
		"pub_time": 最新新闻就是修改时间，最近新闻就是发布时间。”互动活动新闻“也是显示发布时间就好

	}*/

	private long doc_id;
	/**
	 * Kept as text, so compare it with equals on "1" or "2", not as a number.
	 */
	private String type;
	private String title;
	private String summary;
	private String pic_md5;
	private String pic_url;
	private String ad_url;
	/**
	 * A String, so any counting or sorting by views needs parsing first.
	 */
	private String views;
	private String pub_time;

	/**
	 * Leaves doc_id at 0 and every String field null.
	 */
	public TitleNewsBean(){}

	/**
	 * The parameters follow the order in which the fields are declared, unlike in TopNewsBean.
	 */
	public TitleNewsBean(long doc_id, String type, String title,
						 String summary, String pic_md5, String pic_url, String ad_url,
						 String views, String pub_time) {
		super();
		this.doc_id = doc_id;
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.pic_md5 = pic_md5;
		this.pic_url = pic_url;
		this.ad_url = ad_url;
		this.views = views;
		this.pub_time = pub_time;
	}

	public String getAd_url() {
		return ad_url;
	}

	/**
	 * 0 when the object came from the empty constructor and was never set.
	 */
	public long getDoc_id() {
		return doc_id;
	}

	public String getPic_md5() {
		return pic_md5;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getPub_time() {
		return pub_time;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getViews() {
		return views;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public void setDoc_id(long doc_id) {
		this.doc_id = doc_id;
	}

	public void setPic_md5(String pic_md5) {
		this.pic_md5 = pic_md5;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setViews(String views) {
		this.views = views;
	}
}
