/*
 * Serializable record for one contact or conversation entry, which the adapters read and change
 * field by field. Two entries are equal, and hash alike, exactly when their FriendId values match,
 * including when both are null.
 */
package com.caldelio.helper.im.beans;

import android.text.Spannable;

import java.io.Serializable;

public class Friend implements Serializable {
    private static final long serialVersionUID = 1398358880343561874L;
    public String FriendId;//好友ID
    public String Name;//用户姓名
    public String Icon;//用户图标
    public String Remark;//用户签名
    public String LastCourseName;//球场名
    public String LastScore;//最后成绩
    public String AvgScores;//平均成绩
    public String CreateTime;//创建时间
    public String Status;//状态
    public String Relation;//关系
    public String RelationType;//关系类型
    public String LastMatchDate;//最后赛事时间
    public String LogDate;//操作时间
    public int unreadCount;//未读消息数
    public String Grade;//级别
    public String draft;
    /**
     * Transient, so it is not serialized and is null after deserialization.
     */
    public transient Spannable content;
    public boolean mentionedFlag;
    public int type;//会话类型
    public String time;
    public String MatchId;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because getClass is used rather than instanceof, a subclass instance never equals a
        // plain Friend, even with the same FriendId.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Friend tb = (Friend) obj;
        return FriendId != null ? FriendId.equals(tb.FriendId) : tb.FriendId == null;
    }

    @Override
    public int hashCode() {
        return FriendId != null ? FriendId.hashCode() : 0;
    }
}
