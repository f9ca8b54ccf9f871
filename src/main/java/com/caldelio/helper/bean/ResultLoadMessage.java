/*
 * Holds a result list, a list of messages and a MaxId string.
 */
package com.caldelio.helper.bean;

import java.io.Serializable;
import java.util.List;

public class ResultLoadMessage implements Serializable {
	public List<String> Result;// 结果
	public List<Msg> MsgList;
	public String MaxId;
}
