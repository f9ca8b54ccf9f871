/*
 * Version-check response pairing a list of result flags with version details.
 */
package com.caldelio.Smarthelper.beans;

import java.util.List;

public class ResultAppVersion {

	public List<String> Result; // 返回的是否成功的标志位
	public AppVersion Version;
}
