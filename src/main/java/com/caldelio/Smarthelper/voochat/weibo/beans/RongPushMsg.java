/*
 * A two-level JSON holder: content.content is a plain string that must be parsed a second time.
 */
package com.caldelio.Smarthelper.voochat.weibo.beans;

/**
 * 融云推送消息的JSON外壳，content.content 是一条 VooPushMsg 的JSON
 */
public class RongPushMsg {
	public Content content;

	public static class Content {
		public String content;
	}
}
