/*
 * Holds the server's new-message reply as Gson parses it: a list of result strings plus the
 * message list, which the message screen checks for null before using.
 */
package com.caldelio.Smarthelper.voochat.weibo;

import com.caldelio.Smarthelper.voo.bean.NewMsgBean;

import java.io.Serializable;
import java.util.List;

public class ResultNewMsg implements Serializable{
	
	private static final long serialVersionUID = 1L;
	public List<String> Result;
	public List<NewMsgBean> MsgList;
 

	public ResultNewMsg(List<String> result, List<NewMsgBean> msgList) {
		Result = result;
		MsgList = msgList;
	}
	 
}
