/*
 * Answers the presenter's local data reads from the database and hands each result back through
 * the stored ResultCallback. receive stores the context and setCallback the callback, both during
 * the presenter's registerHandlers. showMessages then reports with outer command 3, which the
 * presenter forwards to the view.
 */
package app.callback;

import android.content.Context;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.config.ResultCallback;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;
import com.caldelio.Smarthelper.voochat.weibo.ResultNewMsg;
import com.caldelio.Smarthelper.voochat.weibo.beans.ResultTop20Blogs;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;

import java.util.List;

import app.util.BeanDbHelper;

public class BlogDataProvider implements MessageListCallback {
    public Context context;
    public ResultCallback callback;
    public final String tag = BlogDataProvider.class.getSimpleName();

    @Override
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void receive(Object[] params) {
        context = (Context) params[0];
    }

    @Override
    public void showMessages(Context context, int command, List<NewMsgBean> newMsgs) {
        // This read runs for every command, so a Player must already be cached under its simple
        // class name before showMessages is called.
        String playerId = ((Player) VooCache.get(context).getAsObject(Player.class.getSimpleName())).Id;
        ResultNewMsg resultNewMsg;
        ResultTop20Blogs top20Blogs;
        switch (command) {
            // Command 0 comes from the view's dismiss. The stored blogs are wrapped as a top-20
            // result and sent as [0, result], which the view shows in sendWithContext case 0.
            case 0:
                top20Blogs = new ResultTop20Blogs(null, BeanDbHelper.getAllBlogs());
                Logger.error(tag, "top20 blogs --->" + new Gson().toJson(top20Blogs));
                callback.onResult(3, new Object[]{command, top20Blogs});
                break;
            // Command 2 merges the given messages with the stored ones for this player and reports
            // them with inner command 3. Other commands send nothing.
            case 2:
                resultNewMsg = new ResultNewMsg(null, BeanDbHelper.syncNewMsgs(newMsgs, playerId));
                callback.onResult(3, new Object[]{3, resultNewMsg});
                break;
        }

    }
}
