/*
 * Previews one local image file whose path comes in the "bitmap" extra, with a cancel button and a
 * confirm button. onCreate first records the display size and then calls initView. initView reads
 * the file's bytes through the content resolver, decodes them, and compares the bitmap against
 * that size to decide whether to shrink it. Confirming returns result code 1111 with the incoming
 * "position" echoed back. Cancelling just closes the screen with no result set.
 */
package com.caldelio.Smarthelper.voochat.weibo.post;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.config.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@SuppressLint("NewApi")
public class BbsLookBigImageA extends BaseActivity implements View.OnClickListener {

    /**
     * Returns null for a null array. Otherwise it decodes the whole array, using the options only
     * when they are given. BitmapFactory itself returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBitmap(byte[] paramArrayOfByte,
                                      BitmapFactory.Options paramOptions) {
        if ((paramArrayOfByte == null))
            return null;
        if (paramOptions != null)
            return BitmapFactory.decodeByteArray(paramArrayOfByte, 0,
                    paramArrayOfByte.length, paramOptions);
        return BitmapFactory.decodeByteArray(paramArrayOfByte, 0,
                paramArrayOfByte.length);
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes until read returns -1. For
     * example, a 2500-byte file ends up as one 2500-byte array. Both streams are closed after the
     * loop completes.
     */
    public static byte[] readStream(InputStream paramInputStream)
            throws Exception {
        byte[] arrayOfByte = new byte[1024];
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int i = paramInputStream.read(arrayOfByte);
            if (i == -1)
                break;
            localByteArrayOutputStream.write(arrayOfByte, 0, i);
        }
        byte[] arrayOfByte2 = localByteArrayOutputStream.toByteArray();
        localByteArrayOutputStream.close();
        paramInputStream.close();
        return arrayOfByte2;
    }

    public TextView cancelView;
    public Bitmap bitmap;
    /**
     * Only stored and echoed back on confirm, so the caller can tell which of its images was
     * previewed.
     */
    public int position;
    /**
     * Filled in onCreate before initView runs, because initView compares the bitmap against these
     * values.
     */
    public int screenWidth;
    public int screenHeight;

    public TextView confirmView;
    public Uri imageUri;
    public ImageView imageView;
    public byte[] imageBytes;

    public final void initView() {
        Intent intent = getIntent();
        ContentResolver resolver = getContentResolver();
        String bitmapPth = intent.getStringExtra("bitmap");
        position = intent.getIntExtra("position", 0);
        // A missing "bitmap" extra makes the File constructor throw NullPointerException, and this
        // line sits outside the try below.
        imageUri = Uri.fromFile(new File(bitmapPth));

        // Any read or decode failure is only logged and leaves bitmap null, so the image view is
        // left unset further down.
        try {
            imageBytes = readStream(resolver.openInputStream(Uri.parse(imageUri.toString())));
            bitmap = decodeBitmap(imageBytes, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelView = (TextView)findViewById(R.id.bottom_cancel_view);
        confirmView = (TextView)findViewById(R.id.bottom_confirm_view);
        imageView = (ImageView) findViewById(R.id.bar_upload_pic);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        if (bitmap != null) {
            // images larger than the screen are shown scaled down
            if (bitmap.getWidth() > screenWidth || bitmap.getHeight() > screenHeight) {
                // The factor is fixed at 0.6 and not fitted to the screen. A 2000x1500 image on a
                // 1080x1920 display becomes 1200x900, which is still wider than the display.
                Matrix matrix = new Matrix();
                matrix.postScale(0.6f, 0.6f);
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                imageView.setImageBitmap(scaledBitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View paramView) {
        // Cancel finishes without calling setResult, so the caller sees its default result. Only
        // confirm reports 1111 together with the position.
        switch (paramView.getId()) {
            case R.id.bottom_cancel_view:
                finish();
                break;
            case R.id.bottom_confirm_view: {
                Intent data = new Intent();
                data.putExtra("position", position);
                setResult(1111, data);
                finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_bbslookbigimage);
        // The screen size must be known before initView, which uses it for the scaling decision.
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        screenWidth = point.x;
        screenHeight = point.y;
        initView();
    }
}
