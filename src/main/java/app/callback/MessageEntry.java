package app.callback;

import com.caldelio.Smarthelper.voo.bean.NewMsgBean;

/**
 * 消息内容包装类
 */
public class MessageEntry {
	/**
	 * 消息对应的key
	 */
	public String key;

	/**
	 * 消息对象
	 */
	public NewMsgBean message;

	/**
	 * 构造方法
	 * @param key 消息对应的key
	 * @param message 消息对象
	 */
	public MessageEntry(String key, NewMsgBean message) {
		// Both fields are public and mutable; the constructor stores them without checks.
		this.key = key;
		this.message = message;
	}
}
