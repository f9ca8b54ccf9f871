/*
 * Holds one pinned news item, stored through SugarRecord and serializable. It has nine private
 * fields, each with a plain getter and setter: doc_id is a long and the rest are Strings. Unlike
 * TitleNewsBean it carries show_title next to title and has no views field.
 */
package com.caldelio.Smarthelper.voo.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * 置顶新闻
 * 
 *
 */
public class TopNewsBean extends SugarRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private long doc_id;
	private String type;
	private String show_title;
	private String title;
	private String pic_md5;
	private String pic_url;
	private String ad_url;
	private String pub_time;
	private String summary;
	
	/**
	 * Leaves doc_id at 0 and every String field null.
	 */
	public TopNewsBean(){
		
	}

	/**
	 * The parameter order differs from the field order: pub_time comes before ad_url and summary
	 * is last. Every one of these is a String, so a swap still compiles; check positions when
	 * calling.
	 */
	public TopNewsBean(long doc_id, String type, String show_title,
					   String title, String pic_md5, String pic_url, String pub_time,
					   String ad_url, String summary) {
		super();
		this.doc_id = doc_id;
		this.type = type;
		this.show_title = show_title;
		this.title = title;
		this.pic_md5 = pic_md5;
		this.pic_url = pic_url;
		this.ad_url = ad_url;
		this.pub_time = pub_time;
		this.summary = summary;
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

	public String getShow_title() {
		return show_title;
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

	public void setShow_title(String show_title) {
		this.show_title = show_title;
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
}
