package crypto.util;

/**
 * Utilities for handling byte arrays and hex representations.
 */
public class ByteUtils {
    /**
     * Returns the bit at the n'th position.
     *
     * @param bytes bytes array to fetch from
     * @param index position
     * @return value
     */
    public static int getBit(byte[] bytes, int index) {
        // Bits are numbered little-endian: index 0 is the low bit of bytes[0], and index 9 is bit
        // 1 of bytes[1].
        return (bytes[index >> 3] >> (index & 7)) & 1;
    }

    /**
     * Converts bytes into a hex string.
     *
     * @param bytes input bytes
     * @return hex string with no delimiters
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null)
            return null;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf0 before the shift keeps negative bytes from sign-extending. The
            // output is two lowercase digits per byte.
            sb.append(Character.forDigit((b & 0xf0) >> 4, 16)).append(Character.forDigit((b & 0x0f), 16));
        }
        return sb.toString();
    }

    /**
     * Returns 1 for equal, 0 for unequal.
     *
     * @param a byte a
     * @param b byte b
     * @return is equal
     */
    public static int constantTimeEquals(int a, int b) {
        // Folds bits 0–7 of the difference into bit 0 without branching, so only the low 8 bits
        // are compared. For example, 5 and 5 give 1, while 5 and 4 give 0.
        int c = a ^ b;
        c |= c >> 4;
        c |= c >> 2;
        c |= c >> 1;
        c &= 1;
        c ^= 1;
        return c;
    }

    /**
     * Constant time array comparison. Assumed arrays are 32 bytes in length.
     *
     * @param a array
     * @param b array
     * @return is equal
     */
    public static int constantTimeArrayEquals(byte[] a, byte[] b) {
        int good = 0;

        // Reads exactly 32 bytes. Shorter arrays throw, and extra bytes are ignored.
        for (int i = 0; i < 32; i++) {
            good |= (a[i] ^ b[i]);
        }

        return ByteUtils.constantTimeEquals(good, 0);
    }

    /**
     * Converts a hex string into bytes.
     *
     * @param hexString the hex string
     * @return bytes
     */
    public static byte[] fromHex(String hexString) {
        int len = hexString.length();
        byte[] data = new byte[len / 2];
        // Expects an even number of digits. An odd length throws on charAt(i + 1).
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return data;
    }

    /** Returns bit 8 of the value. */
    public static int getBit8(int v) {
        return (v >> 8) & 1;
    }
}
