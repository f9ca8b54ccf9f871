package codec.base;

import android.util.Base64;

/**
 * Base64 of a byte array (the posted photos travel Base64-encoded in the JSON body).
 */
public class ByteUtils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
