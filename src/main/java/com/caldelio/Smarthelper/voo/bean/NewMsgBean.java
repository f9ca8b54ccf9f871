/*
 * Holds one message record stored through SugarRecord, with every field, type codes and times
 * included, kept as a String. The full constructor copies its sixteen arguments into the fields,
 * the no-argument constructor leaves them all null, and toString prints every field in name=value
 * form.
 */
package com.caldelio.Smarthelper.voo.bean;

import com.orm.SugarRecord;

import java.io.Serializable;

public class NewMsgBean extends SugarRecord implements Serializable {
	/**
	 * PushType, MsgType and ReadType are Strings, so compare them with equals against "1", "2" and
	 * so on, not as numbers.
	 */
	private static final long serialVersionUID = 1L;

	    // 消息ID
	    public String ReplyId;
	    // 动态id
	    public String DocId;
	    // 动态小图片
	    public String Img1sUrl;
	    // 评论内容
	    public String Content;
	    // 消息关键值
	    public String Keys;

	    // LessionId
	    public String OperId;
	    // 评论时间
	    public String OperTime;
	    // 操作人
	    public String Oper;

	    // 评论图标
	    public String OperIcon;
	    // 消息状态:-1已删除,0未读,1已读
	    public String MsgType;
	    // 状态详情
	    public String Status;
	    public String UpdateTime;

	    // 1:赞,2:评论,3:预约课程，4系统公告
	    // 服务端被弄成了String类型，看下
	    public String PushType;
	    // 是否已经读了，已经读了也不能减少数量 (数量减少，由客户端根据返回的数据更新)
	    public String ReadType;

	    // Type = 4公告，只有这一个有值，其他的木有的啊
	    public String PlayerId;
	    // 0:代表普通评论，1:特定用户评论
	    public String LOper;

		/**
		 * The arguments follow field order. All sixteen are Strings, so swapped arguments still
		 * compile; check positions when calling.
		 */
		public NewMsgBean(String replyId, String docId, String img1sUrl,
                          String content, String keys, String operId, String operTime,
                          String oper, String operIcon, String msgType, String status,
                          String updateTime, String pushType, String readType, String playerId,
                          String lOper) {
			super();
			this.ReplyId = replyId;
			this.DocId = docId;
			this.Img1sUrl = img1sUrl;
			this.Content = content;
			this.Keys = keys;
			this.OperId = operId;
			this.OperTime = operTime;
			this.Oper = oper;
			this.OperIcon = operIcon;
			this.MsgType = msgType;
			this.Status = status;
			this.UpdateTime = updateTime;
			this.PushType = pushType;
			this.ReadType = readType;
			this.PlayerId = playerId;
			this.LOper = lOper;
		}

		/**
		 * Null fields print as "null"; string concatenation does not throw on them.
		 */
		@Override
		public String toString() {
			return "NewMsgBean [ReplyId=" + ReplyId + ", DocId=" + DocId
					+ ", Img1sUrl=" + Img1sUrl + ", Content=" + Content
					+ ", Keys=" + Keys + ", OperId=" + OperId + ", OperTime="
					+ OperTime + ", Oper=" + Oper + ", OperIcon=" + OperIcon
					+ ", MsgType=" + MsgType + ", Status=" + Status
					+ ", UpdateTime=" + UpdateTime + ", PushType=" + PushType
					+ ", ReadType=" + ReadType + ", PlayerId=" + PlayerId
					+ ", LOper=" + LOper + "]";
		}

		/**
		 * Leaves every field null.
		 */
		public NewMsgBean() {
			super();
		}


}
