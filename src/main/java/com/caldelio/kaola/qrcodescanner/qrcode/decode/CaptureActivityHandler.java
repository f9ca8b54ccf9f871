/*
 * Built on the main looper, so its messages run on the UI thread. The decode thread starts only in
 * the constructor. Each DECODE request hands one preview frame to that thread's handler, a
 * DECODE_FAILED reply asks for the next frame, and DECODE_SUCCEEDED ends the cycle until
 * resumeDecoding. The decoding flag gates both the frame cycle and the autofocus cycle, and
 * stopDecoding clears it before shutting down.
 */
package com.caldelio.kaola.qrcodescanner.qrcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldelio.Smarthelper.R;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.google.zxing.Result;

import camera.CameraManager;
import telvetro.DecodeThread;

/**
 * Runs the live scan: starts the preview and the decoding thread, feeds it one frame at a time,
 * and hands a decoded code to the scanner screen.
 */
public final class CaptureActivityHandler extends Handler {

    /** message ids, shared with telvetro.DecodeHandler */
    public static final int DECODE = R.id.decode_handler_view;
    public static final int DECODE_FAILED = R.id.decode_handler_view_2;
    public static final int DECODE_SUCCEEDED = R.id.decode_handler_view_3;
    public static final int QUIT = R.id.quit;
    private static final int AUTO_FOCUS = 1;

    private final QrCodeActivity activity;
    private final DecodeThread decodeThread;
    private boolean decoding;

    public CaptureActivityHandler(QrCodeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        CameraManager.getInstance().startPreview();
        resumeDecoding();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (decoding) {
                    // Asks for focus again, so focusing repeats while the scan runs.
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Cleared first, so failure or focus messages still in flight end their cycles.
                decoding = false;
                activity.handleDecodeResult((Result) message.obj);
                break;
            case DECODE_FAILED:
                if (decoding) {
                    CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                }
                break;
        }
    }

    /** scan the next frames (after a result, or after a dialog) */
    public void resumeDecoding() {
        decoding = true;
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
    }

    /** stop the preview and the decoding thread */
    public void stopDecoding() {
        decoding = false;
        CameraManager.getInstance().stopPreview();
        // Tells the decode thread to quit and waits at most 500 ms for it; an interrupt during the
        // wait is restored on the current thread.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Pending replies are dropped, so none reaches the activity after the stop.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
