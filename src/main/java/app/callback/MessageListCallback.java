/*
 * Callback contract that hands over a batch of messages together with a total count and a context.
 */
package app.callback;

import android.content.Context;

import com.caldelio.Smarthelper.config.ResponseReceiver;
import com.caldelio.Smarthelper.voo.bean.NewMsgBean;

import java.util.List;

/**
 * 与消息有关的回调辅助接口
 */
public interface MessageListCallback extends ResponseReceiver {
	void showMessages(Context context, int totalCount, List<NewMsgBean> messages);
}
