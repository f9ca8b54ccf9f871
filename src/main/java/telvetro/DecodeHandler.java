/*
 * Runs on the decode thread's looper and turns camera preview frames into QR results. A decode
 * message carries the frame bytes, with width in arg1 and height in arg2. The frame is rotated
 * into a reused buffer and fed to ZXing's QRCodeReader with UTF-8, try-harder and QR-only hints.
 * The outcome is posted to the activity's capture handler as a success or failure message. A quit
 * message stops the looper, which ends the thread.
 */
package telvetro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldelio.Smarthelper.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.caldelio.kaola.qrcodescanner.qrcode.QrCodeActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

public final class DecodeHandler extends Handler {

    public final QrCodeActivity activity;
    public final QRCodeReader decoder;
    public final Map<DecodeHintType,Object> hints;
    public byte[] pixelBuffer;

    public DecodeHandler(QrCodeActivity activity){
	this.activity = activity;
	this.decoder = new QRCodeReader();
	this.hints = new Hashtable<>();
	this.hints.put(DecodeHintType.CHARACTER_SET,"utf-8"); //设置二维码内容的编码
	this.hints.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
	this.hints.put(DecodeHintType.POSSIBLE_FORMATS,BarcodeFormat.QR_CODE);
    }

    @Override
    public void handleMessage(Message message){
	switch(message.what){
	    case R.id.decode_handler_view: //decode request
		decode((byte[])message.obj,message.arg1,message.arg2);
		break;
	    case R.id.quit: //quit request
		Looper looper = Looper.myLooper();
		if(looper != null){
		    looper.quit();
		}
		break;
	}
    }

    public void decode(byte[] image,int width,int height){
	//make sure the buffer can hold the whole frame
	if(pixelBuffer == null){ pixelBuffer = new byte[width * height]; }else{
	    if(pixelBuffer.length < width * height){
		pixelBuffer = new byte[width * height];
	    }
	}

	// Zeroing keeps pixels from an earlier frame out of any positions that a short image array
	// never writes.
	Arrays.fill(pixelBuffer,(byte)0);
	//rotate the frame 90 degrees clockwise into pixelBuffer
	for(int y1 = 0;y1 < height;y1++){
	    for(int x1 = 0;x1 < width;x1++){
		int index = y1 * width + x1;
		// When the image array is shorter than width*height, each row stops once the index passes
		// its end. Later indices only grow, so every following row stops at once and those pixels
		// stay zero.
		if(index >= image.length){
		    break;
		}
		// Source pixel (x1, y1) lands at row x1, column height-1-y1 of a frame that is height
		// pixels wide. For example, with width 4 and height 3, pixel (1,0) goes to index 1*3+3-0-1
		// = 5.
		pixelBuffer[x1 * height + height - y1 - 1] = image[index];
	    }
	}

	Result rawResult = null;
	try{
	    // Width and height are passed swapped here because they describe the rotated frame, not
	    // the camera frame.
	    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(pixelBuffer,height,width,0,0,height,width,false);
	    BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
	    rawResult = decoder.decode(bitmap,hints);
	} catch(ReaderException e1){
	    // no code found in this frame
	} finally{
	    // The reader is reset after every attempt, successful or not, so the next frame starts
	    // without leftover state.
	    decoder.reset();
	}
	if(rawResult != null){
	    Message.obtain(activity.getCaptureHandler(),R.id.decode_handler_view_3,rawResult).sendToTarget(); //decode succeeded
	}else{
	    Message.obtain(activity.getCaptureHandler(),R.id.decode_handler_view_2).sendToTarget(); //decode failed
	}
    }
}
