/*
 * Update payload with version code, force flag, notes and download address, all strings.
 */
package com.caldelio.Smarthelper.beans;

public class AppVersion {
	public String VersionCode;
	public String ForceFlag; // 是否需要强制更新
	public String Description; // 更新信息
	public String DownloadUrl; // 下载连接
}
