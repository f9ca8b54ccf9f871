/*
 * Static helpers that store, read and delete blog, news, document and message records through
 * SugarRecord, keyed by player, document and reply ids. Writers and deleters catch every
 * exception, log it under TAG and return false, while the list and count readers let exceptions
 * reach the caller. syncNewMsgs merges a batch of incoming messages into local rows through
 * deleteMsgIfRead and saveNewMsg, then returns the player's rows with ReadType "1"; markMsgRead
 * later sets one row to ReadType "2". saveDocs merges documents in a similar way, rewriting only
 * rows whose time, likes or comments changed.
 */
package app.util;

import com.caldelio.Smarthelper.voo.bean.MyDocBean;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;
import com.caldelio.Smarthelper.voo.bean.TitleNewsBean;
import com.caldelio.Smarthelper.voo.bean.TopNewsBean;
import com.caldelio.Smarthelper.voochat.weibo.beans.Blog;
import com.caldelio.common.utils.Logger;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 持久化辅助类，将博客、新闻、文档和消息实体数据保存到数据库中
 */
public class BeanDbHelper {
    /**
     * Log tag passed to Logger.errorLong by every catch block in this class.
     */
    public static final String TAG = "p";

    /**
     * Removes every Blog row; the result is true unless SugarRecord throws, and the two methods
     * below follow the same pattern for the news tables.
     */
    public static boolean deleteAllBlogs() {
        boolean flag = true;
        try {
            SugarRecord.deleteAll(Blog.class);
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete blogs comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    public static boolean deleteAllTitleNews() {
        boolean flag = true;
        try {
            SugarRecord.deleteAll(TitleNewsBean.class);
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete titleNews comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    public static boolean deleteAllTopNews() {
        boolean flag = true;
        try {
            SugarRecord.deleteAll(TopNewsBean.class);
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete topNews comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Deletes every MyDocBean row whose DOC_ID matches, for all players; when nothing matches, the
     * table is left as it is and true is still returned.
     */
    public static boolean deleteMyDocs(String docId) {
        boolean flag = true;
        try {
            List<MyDocBean> beans = SugarRecord.find(MyDocBean.class, "DOC_ID=?", docId);

            for (MyDocBean bean : beans) {
                bean.delete();
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Matches on both ReplyId and PlayerId of the given bean, so rows for the same reply under
     * another player are kept; a null msgBean throws inside the try and yields false.
     */
    public static boolean deleteMsgsByReply(NewMsgBean msgBean) {
        boolean flag = true;
        try {
            List<NewMsgBean> result = SugarRecord.find(NewMsgBean.class, "REPLY_ID=? and PLAYER_ID=?", msgBean.ReplyId, msgBean.PlayerId);

            for (NewMsgBean bean : result) {
                bean.delete();
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete newMsg error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Deletes the row only when its ReadType is "2"; any other value, null included, leaves the
     * row and returns false, so false here does not always mean an error.
     */
    public static boolean deleteMsgIfRead(NewMsgBean bean) {
        boolean flag = true;
        try {
            if ("2".equals(bean.ReadType)) {
                bean.delete();
            } else {
                flag = false;
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "delete newMsg error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * These readers have no try block, so any exception from SugarRecord reaches the caller.
     */
    public static List<Blog> getAllBlogs() {
        return SugarRecord.listAll(Blog.class);
    }

    /**
     * The list returned by find is reversed in place before it is handed back, so rows fetched as
     * A, B, C come back as C, B, A.
     */
    public static List<MyDocBean> getDocsByPlayer(String playerId) {
        List<MyDocBean> beans = SugarRecord.find(MyDocBean.class, "PLAYER_ID=?", playerId);
        Collections.reverse(beans);

        return beans;
    }

    public static List<TitleNewsBean> getAllTitleNews() {
        return SugarRecord.listAll(TitleNewsBean.class);
    }

    public static List<TopNewsBean> getAllTopNews() {
        return SugarRecord.listAll(TopNewsBean.class);
    }

    /**
     * Local rows are matched on each incoming bean's ReplyId and DocId plus the playerId argument,
     * not the bean's own PlayerId. A null or empty notice skips the merge and only runs the final
     * query. Any exception, even partway through the merge, returns an empty list, while rows
     * already changed stay changed.
     */
    public static List<NewMsgBean> syncNewMsgs(List<NewMsgBean> notice, final String playerId) {
        List<NewMsgBean> beans;

        try {
            // 与本地记录合并：已读的删除，其余更新推送类型，本地没有的保存
            if (notice != null && notice.size() > 0) {
                for (NewMsgBean bean : notice) {
                    List<NewMsgBean> existBeans = SugarRecord.find(NewMsgBean.class,
                            "REPLY_ID=? and PLAYER_ID=? and DOC_ID=?", bean.ReplyId, playerId, bean.DocId);

                    if (existBeans != null && existBeans.size() >= 1) {
                        for (NewMsgBean existBean : existBeans) {
                            if ("2".equals(existBean.ReadType)) {
                                deleteMsgIfRead(existBean);
                            } else {
                                existBean.PushType = "1";
                                existBean.save();
                            }
                        }
                    } else {
                        saveNewMsg(bean, playerId);
                    }
                }
            }

            // Returns only this player's rows with ReadType "1", newest first after the reverse;
            // rows inserted above get "1" unless their incoming ReadType was already "2".
            beans = SugarRecord.find(NewMsgBean.class, "PLAYER_ID=? and READ_TYPE=?", playerId, "1");

            Collections.reverse(beans);
        } catch (Exception e) {
            Logger.errorLong(TAG, "find newsMsg comes ex---->" + e);
            beans = new ArrayList<>();
        }

        return beans;
    }

    /**
     * Counts by loading every row, so the cost grows with the table; an exception reaches the
     * caller.
     */
    public static int countTitleNews() {
        return SugarRecord.listAll(TitleNewsBean.class).size();
    }

    public static int countTopNews() {
        return SugarRecord.listAll(TopNewsBean.class).size();
    }

    public static boolean saveBlog(Blog bean) {
        boolean flag = true;

        try {
            bean.save();
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert blog comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * flag is overwritten on each pass, so it holds only the last blog's result: for saves that go
     * ok, fail, ok it returns true, and an empty list returns false. A null list throws inside the
     * try and yields false.
     */
    public static boolean saveBlogs(List<Blog> blogs) {
        boolean flag = false;

        try {
            for (int i = 0; i < blogs.size(); i++) {
                flag = saveBlog(blogs.get(i));
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert blogs comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Stamps playerId onto the caller's bean before saving, so the passed object is changed even
     * when the save fails.
     */
    public static boolean saveDoc(MyDocBean docBean, final String playerId) {
        boolean flag = true;

        try {
            docBean.PlayerId = playerId;

            docBean.save();
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Reverses the caller's list in place before the loop, so the insert order is reversed and the
     * caller sees the list reversed as well. Each doc is matched by DocId and playerId. A stored
     * row with a null PublishTime, Likes or Comments throws NullPointerException in the comparison
     * below, which stops the loop and returns false, with earlier docs already saved.
     */
    public static boolean saveDocs(List<MyDocBean> docBeans, final String playerId) {
        boolean flag = true;

        try {
            Collections.reverse(docBeans);

            for (int i = 0; i < docBeans.size(); i++) {
                MyDocBean docBean = docBeans.get(i);
                List<MyDocBean> result = SugarRecord.find(MyDocBean.class, "DOC_ID=? and PLAYER_ID=?", docBean.DocId, playerId);

                if (result != null && result.size() >= 1) {
                    for (MyDocBean bean : result) {
                        if (!bean.PublishTime.equals(docBean.PublishTime) || !bean.Likes.equals(docBean.Likes) || !bean.Comments.equals(docBean.Comments)) {
                            bean.PublishTime = docBean.PublishTime;
                            bean.Likes = docBean.Likes;
                            bean.Comments = docBean.Comments;

                            bean.save();
                        }
                    }
                } else {
                    // The result of saveDoc is not checked, so a failed insert here still leaves
                    // flag true.
                    saveDoc(docBean, playerId);
                }
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert docBeans error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Normalises ReadType so that "2" is kept and anything else, null included, becomes "1"; for
     * example, "0" is stored as "1". PlayerId is overwritten with the given id, which changes the
     * caller's bean.
     */
    public static boolean saveNewMsg(NewMsgBean msgBean, final String playerId) {
        boolean flag = true;

        try {
            msgBean.ReadType = "2".equals(msgBean.ReadType) ? "2" : "1";
            msgBean.PlayerId = playerId;

            msgBean.save();
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert newMsg error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Inserts a new TitleNewsBean built from the input's getters rather than saving the input, so
     * each call adds a new row and the passed bean itself is never saved.
     */
    public static boolean saveTitleNews(TitleNewsBean bean) {
        boolean flag = true;
        try {
            TitleNewsBean newBean = new TitleNewsBean(bean.getDoc_id(), bean.getType(), bean.getTitle(),
                    bean.getSummary(), bean.getPic_md5(), bean.getPic_url(), bean.getAd_url(),
                    bean.getViews(), bean.getPub_time());

            newBean.save();

        } catch (Exception e) {
            Logger.errorLong(TAG, "insert titleNews comes error--->" + e);
            flag = false;
        }
        return flag;
    }

    /**
     * saveTitleNews catches its own errors and its result is ignored, so this returns true even
     * when items fail; only an exception from the list itself, such as a null list, yields false.
     * saveTopNewsList behaves the same way.
     */
    public static boolean saveTitleNewsList(List<TitleNewsBean> beans) {
        boolean flag = true;
        try {
            for (int i = 0; i < beans.size(); i++) {
                saveTitleNews(beans.get(i));
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert titleNews comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Like saveTitleNews, this saves a copy built through the constructor, not the passed bean.
     */
    public static boolean saveTopNews(TopNewsBean topNewsBean) {
        boolean flag = true;

        try {
            TopNewsBean bean = new TopNewsBean(topNewsBean.getDoc_id(), topNewsBean.getType(), topNewsBean.getShow_title(),
                    topNewsBean.getTitle(), topNewsBean.getPic_md5(), topNewsBean.getPic_url(), topNewsBean.getAd_url(),
                    topNewsBean.getPub_time(), topNewsBean.getSummary());

            bean.save();
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert comes error--->" + e);
            flag = false;
        }
        return flag;
    }

    public static boolean saveTopNewsList(List<TopNewsBean> topNewsBeans) {
        boolean flag = true;
        try {
            for (int i = 0; i < topNewsBeans.size(); i++) {
                saveTopNews(topNewsBeans.get(i));
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "insert comes error--->" + e);
            flag = false;
        }

        return flag;
    }

    /**
     * Looks up rows by ReplyId, PUSH_TYPE "2" and playerId, then sets ReadType "2" on the first
     * match only; any further matches are left untouched. When nothing matches, it returns false
     * without logging.
     */
    public static boolean markMsgRead(NewMsgBean msgBean, final String playerId) {

        boolean flag = true;
        try {
            List<NewMsgBean> msgBeans = SugarRecord.find(NewMsgBean.class, "REPLY_ID=? and PUSH_TYPE=? and PLAYER_ID=?", msgBean.ReplyId, "2", playerId);

            if (msgBeans != null && msgBeans.size() > 0) {
                msgBeans.get(0).ReadType = "2";
                msgBeans.get(0).save();
            } else {
                flag = false;
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "update newMsg comes error--->" + e);
            flag = false;
        }
        return flag;
    }
}
