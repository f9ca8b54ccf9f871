/*
 * Runs a thread with its own looper and a DecodeHandler bound to that looper. A one-count latch
 * lets other threads block in getHandler until run has created the handler, so messages are posted
 * only after the handler exists.
 */
package telvetro;

import android.os.Handler;
import android.os.Looper;

import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread {

    public final QrCodeActivity activity;
    public Handler handler;
    public final CountDownLatch handlerReady;

    public DecodeThread(QrCodeActivity activity){
	this.activity = activity;
	this.handlerReady = new CountDownLatch(1);
    }

    public Handler getHandler(){
	try {
	    // An interrupt ends the wait early, and the current handler field is returned as it
	    // stands.
	    handlerReady.await();
	} catch (InterruptedException ie) {
	}
	return handler;
    }

    @Override
    public void run(){
	Looper.prepare();
	handler = new DecodeHandler(activity);
	// The countdown must come before loop(), because loop() does not return until the looper
	// quits.
	handlerReady.countDown();
	Looper.loop();
    }
}
