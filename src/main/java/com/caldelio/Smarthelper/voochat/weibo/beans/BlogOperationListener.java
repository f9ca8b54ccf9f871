package com.caldelio.Smarthelper.voochat.weibo.beans;

import com.caldelio.Smarthelper.voo.bean.NewMsgBean;

import java.util.ArrayList;

/**
 * 详情页、发布页把动态的变化报回动态列表
 */
public interface BlogOperationListener {
	// op 0: 删除, op 4: 重新加载首页
	void onHand(String docId, int op);

	// 刷新点赞数和评论数
	void onAgree(String docId, int like, int comment);

	// 新消息列表变化
	void onUpdateNotifications(ArrayList<NewMsgBean> newMsgs, int status);
}
