/*
 * Wraps the upload queue's per-hole callback: each result is passed on first, and then
 * ScorecardSyncManager.dispatchPendingIfIdle runs so that a waiting runWhenIdle action can fire
 * once uploads settle.
 */
package app.scorecard;

import com.caldelio.Smarthelper.mine.mymatch.UploadQueueManager;

/**
 * 转发上传回调，并在每次回调后尝试派发待定动作。
 */
class UploadCallbackForwarder implements UploadQueueManager.UploadCallback {
    private final ScorecardSyncManager outer;
    private final UploadQueueManager.UploadCallback callback;

    UploadCallbackForwarder(ScorecardSyncManager outer,
                            UploadQueueManager.UploadCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onUploadFailed(int holeIndex, String message) {
        // A null inner callback is skipped, but the pending-action check still runs.
        if (callback != null) callback.onUploadFailed(holeIndex, message);
        outer.dispatchPendingIfIdle();
    }

    @Override
    public void onUploadSuccess(int holeIndex) {
        if (callback != null) callback.onUploadSuccess(holeIndex);
        outer.dispatchPendingIfIdle();
    }
}
