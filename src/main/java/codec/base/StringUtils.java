/*
 * Builds strings from bytes in a given charset or UTF-8, returning null for a null array.
 */
package codec.base;

import codec.charset.CharsetConstants;

import java.nio.charset.Charset;

public class StringUtils {
    public static String newString(byte[] bytes, Charset charset) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, charset);
    }

    public static String newStringUtf8(byte[] bytes) {
        return newString(bytes, CharsetConstants.UTF_8);
    }
}
