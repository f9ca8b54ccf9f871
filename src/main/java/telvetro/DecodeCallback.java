/*
 * Receives the outcome of an image decode: either a ZXing result or an error code with a message.
 */
package telvetro;

import com.google.zxing.Result;

/**
 * 解码回调
 */
public interface DecodeCallback {
    void onSuccess(Result rawResult);
    void onError(int err_code,String err_msg);
}
