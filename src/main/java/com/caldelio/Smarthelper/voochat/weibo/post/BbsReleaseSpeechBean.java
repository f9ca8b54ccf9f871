/*
 * The server's answer to a new post: its status in Result, the post's id, text, publisher and
 * time, and six numbered image slots, each with an ImgN URL and an ImgNs URL as in Blog's
 * Img1sUrl.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import java.io.Serializable;
import java.util.List;

/**
 * 发布动态的返回结果
 */
public class BbsReleaseSpeechBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<String> Result;
	public String DocId;
	public String Content;
	public String Img1Url;
	public String Img1sUrl;
	public String Img2Url;
	public String Img2sUrl;
	public String Img3Url;
	public String Img3sUrl;
	public String Img4Url;
	public String Img4sUrl;
	public String Img5Url;
	public String Img5sUrl;
	public String Img6Url;
	public String Img6sUrl;
	public String PublishTime;
	public String PublisherId;
	public String PublisherIcon;
}
