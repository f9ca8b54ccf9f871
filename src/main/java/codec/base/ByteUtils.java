package codec.base;

import android.util.Base64;

/**
 * Base64 text of binary data (logos and photos sent in request bodies), one line with no breaks.
 */
public class ByteUtils {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] encodeBase64(byte[] data) {
        return encode(data);
    }
}
