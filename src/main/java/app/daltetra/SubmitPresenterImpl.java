/*
 * Checks the title and content that come from the view, Base64-encodes the content and passes it
 * to a ServerMessageSender that calls back onSuccess or onFailure. The view shows its loading
 * state while the request is out. onDestroy drops the view, so late callbacks return without
 * touching it.
 */
package app.daltetra;

import android.text.TextUtils;
import android.util.Base64;
import com.caldelio.Smarthelper.R;

public class SubmitPresenterImpl implements SubmitPresenter {
    public SubmitView view;
    public MessageSender sender;

    public SubmitPresenterImpl(SubmitView view) {
        this.view = view;
        sender = new ServerMessageSender(this);

    }

    @Override
    public void submit(String title, String content, String dh) {
        // The checks run in order and stop at the first one that fails, with a single toast: empty
        // title, title over 30 chars, empty content, then content over 1000 chars.
        if (TextUtils.isEmpty(title)) {
            view.showToast(R.string.toast_enter_email);
            return;
        }
        if (title.length() > 30) {
            view.showToast(R.string.toast_email_too_long);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            view.showToast(R.string.toast_enter_feedback);
            return;
        }

        if (content.length() > 1000) {
            view.showToast(R.string.toast_feedback_too_long);
            return;
        }

        // The limits apply to the raw text. Base64.DEFAULT also wraps lines, so "hi" becomes
        // "aGk=\n", and 1000 characters can encode to far more than 1000.
        content = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);

        view.setLoading(true);
        sender.send(title, content, dh);
    }

    @Override
    public void onFailure() {
        if (view == null) {
            return;
        }
        view.setLoading(false);
        view.showToast(R.string.toast_submit_failed);
    }

    @Override
    public void onDestroy() {
        view = null;
        if (sender != null) {
            sender.onDestroy();
            sender = null;
        }
    }

    @Override
    public void onSuccess() {
        if (view == null) {
            return;
        }
        view.setLoading(false);
        view.showToast(R.string.toast_feedback_submitted);
        view.finish2();
    }
}
