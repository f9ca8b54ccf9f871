package com.caldelio.Smarthelper.voochat.weibo.beans;

/**
 * Field holder for a pushed blog message; every field, including times and status, is a String.
 */
public class VooPushMsg {
    public String Keys;
    public String DocId;//微博id
    public String Content;//微博内容
    public String Img1sUrl;//小图
    public String Oper; //发起人
    public String OperId; //发起人id
    public String OperIcon;//发起人头像
    public String OperTime;//发起时间
    public String LOper;//最新点赞人
    public String UpdateTime;//点赞更新时间
    public String ReplyId;//评论id
    public String ReplyTime;//评论时间
    public String MsgType;
    public String Status;
}
