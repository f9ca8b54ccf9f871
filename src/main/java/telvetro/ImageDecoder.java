/*
 * Decodes a QR code from a still image when run. It loads a bitmap scaled toward 1024x1024 from a
 * file path or, failing that, from a content URI. It tries ZXing on the bitmap and retries on YUV
 * bytes converted from it. The outcome goes through DecodeCallback on whatever thread executes
 * run. Every failure path, including running out of memory, reports an error with code 0 instead
 * of throwing.
 */
package telvetro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import app.qr.QrImageUtils;
import com.google.zxing.Result;

import java.io.InputStream;

/**
 * ImageDecoder，识别给定路径或URI的图像信息
 */
public class ImageDecoder implements Runnable {

    public String path;
    public Uri uri;
    public Context context;
    public DecodeCallback callback;

    /**
     * 解析基于路径的二维码
     *
     * @param path             解码路径
     * @param callback         解码回调
     */
    public ImageDecoder(String path,DecodeCallback callback) {
        // Path-only decoding: with no URI or context, the URI fallback in run is skipped.
        this(path,null,null,callback);
    }

    public ImageDecoder(String path,Uri uri,Context context,DecodeCallback callback){
        this.path = path;
        this.uri = uri;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Computes the power-of-two sample size that keeps the image at least the requested size
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the sample size while both half-dimensions divided by it stay at or above the
        // target. For example, a 4000x3000 image against 1024x1024 has halves 2000x1500; size 1
        // passes, then 750 < 1024 stops the loop, so 2 is returned. An image no larger than the
        // target in either dimension gets 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledUri(Uri imageUri, Context context,int reqWidth, int reqHeight){
        //第一次解析将inJustDecodeBounds设置为true,来获取图片大小
        Bitmap bitmap = null;
        InputStream sourceStream = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight in options and allocates no pixels.
            options.inJustDecodeBounds = true;
            sourceStream = context.getContentResolver().openInputStream(imageUri);

            if (null == sourceStream) { return null; }

            BitmapFactory.decodeStream(sourceStream, null, options);
            sourceStream.close();
            //调用上面定义的方法计算inSampleSize值
            options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
            //使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;

            // The stream is reopened because the bounds pass has already consumed the first one.
            sourceStream = context.getContentResolver().openInputStream(imageUri);
            if (null == sourceStream) { return null; }

            bitmap = BitmapFactory.decodeStream(sourceStream, null, options);

            sourceStream.close();
        } catch (Exception localException) {  return null; }
        finally {
            // Closes the stream when an exception skipped the explicit close; errors during this
            // close are ignored.
            if (null != sourceStream) {
                try { sourceStream.close(); } catch (Exception ignored) { }
            }
        }

        return bitmap;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty treats null and an empty string alike, so run needs either a non-empty
        // path or a non-null URI.
        if(TextUtils.isEmpty(path) && null == uri){
            if(null != callback){ //no image
                callback.onError(0,"No image path or uri");
            }
            return;
        }

        try {
            Bitmap bitmap = null;

            if(!TextUtils.isEmpty(path)){
                bitmap = QrImageUtils.decodeSampledFile(path, 1024, 1024); //解码图形路径
            }
            // The URI is tried only when the path produced no bitmap and a context is available to
            // resolve the URI.
            if(null == bitmap && null != uri && null != context){
                bitmap = decodeSampledUri(uri, context, 1024, 1024); //从uri解码
            }
            if(null == bitmap){
                if(null != callback){
                    callback.onError(0,"Bitmap decode failed");
                }
                return;
            }

            // The dimensions are read before any recycle, because the YUV retry needs them.
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            Result result = QrImageUtils.decodeQrBitmap(bitmap); //直接识别
            // The direct bitmap decode runs first, and the YUV conversion is done only when that
            // decode finds nothing.
            if(null == result){ //retry on the raw pixel bytes
                byte[] buffer = QrImageUtils.bitmapToYuv(w,h,bitmap);
                if(null != buffer && buffer.length > 0){
                    result = QrImageUtils.decodeQrBytes(buffer,w,h);
                }else{
                    bitmap.recycle();
                }
            }else{
                bitmap.recycle();
            }

            if(null != callback){
                if(null != result){
                    callback.onSuccess(result);
                }else{
                    callback.onError(0,"Decode image failed");
                }
            }

        } catch (java.lang.OutOfMemoryError e){
            if(null != callback){
                callback.onError(0,"Image too large");
            }
        } catch (Exception ex){
            if(null != callback){
                callback.onError(0,"Image decode error");
            }
        }
    }
}
