/*
 * Converts between bytes, hex strings and text, and computes XOR checksums both over hex strings
 * and over byte arrays. Hex from bytesToHex is upper case with two digits per byte, while
 * xorHexPair and toPaddedHex return lower case. hexToBytes needs its input upper-cased before
 * charToByte maps each digit, which it does itself.
 */
package app.ble;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class HexUtils {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String readAscii(byte[] bytes, int max) {
        return readAsciiRange(bytes, 0, max);
    }

    public static String readAsciiRange(byte[] bytes, int start, int max) {
        // Returns null unless at least max bytes exist from start onward; for example, with 10
        // bytes and start 4, max 6 succeeds but max 7 yields null.
        if ((bytes != null) && (bytes.length != 0) && (start >= 0) && (max > 0) && (start < bytes.length) && (bytes.length - start >= max)) {
            byte[] copy = new byte[max];
            System.arraycopy(bytes, start, copy, 0, max);
            try {
                // ISO8859-1 maps each byte to one char, so the result has exactly max chars.
                return new String(copy, "ISO8859-1");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        return null;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns a negative byte into 0..255, so -1 prints as FF; values below 16 get a
            // leading 0, so 10 prints as 0A.
            int j = bytes[i] & 0xFF;
            String hex = Integer.toHexString(j);
            if (hex.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }

    public static byte charToByte(char c) {
        // Any char outside 0-9 and upper-case A-F gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * XORs the first size two-digit pairs together from left to right; for example, "010203" with
     * size 3 gives 01^02 = "3", then 3^03 = "0". If the string is shorter, splitting stops and the
     * remaining pairs stay null.
     */
    public static String xorHexBytes(String hex, int size) {
        String[] pairs = new String[size];

        int i = 0;
        try {
            for (i = 0; i < size; i++) {
                pairs[i] = hex.substring(i * 2, (i + 1) * 2);
            }
        } catch (Exception e) {
            // stop splitting at the first pair past the end of the string
        }
        String result = "";
        for (int j = 0; j < size - 1; j++) {

            if (j == 0) {
                result = xorHexPair(pairs[j], pairs[(j + 1)]);
            } else {
                result = xorHexPair(result, pairs[(j + 1)]);
            }
        }
        return result;
    }

    public static String toPaddedHex(int value) {
        String hex = Integer.toHexString(value);
        int len = hex.length();
        // Always yields six hex digits: a longer value keeps its first six, a shorter one is
        // zero-padded, so 255 becomes "0000ff".
        if (len >= 6) {
            hex = hex.substring(0, 6);
        } else {
            while (len < 6) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("0").append(hex);
                hex = buffer.toString();
                len = hex.length();
            }
        }
        return hex;
    }

    public static byte[] hexToBytes(String hex) {

        if ((hex == null) || (hex.equals(""))) {
            return null;
        }
        String upperHex = hex.toUpperCase();

        // An odd trailing digit is dropped, because len rounds the half-length down.
        int len = upperHex.length() / 2;
        char[] chars = upperHex.toCharArray();

        byte[] bytes = new byte[len];

        for (int j = 0; j < len; j++) {
            int k = j * 2;
            // The first digit goes into the upper nibble: "A5" gives 10<<4 | 5 = 0xA5.
            bytes[j] = ((byte) (charToByte(chars[k]) << 4 | charToByte(chars[(k + 1)])));
        }
        return bytes;
    }

    public static String hexToDecimal(String hex) {
        // Parses as a signed int, so "1F" gives "31".
        return String.valueOf(Integer.parseInt(hex, 16));
    }

    public static boolean checkXorChecksum(byte[] checkHex) {
        int len = checkHex.length;
        byte b = checkHex[(len - 1)];
        byte tmp = 0;
        // XORs every byte except the last and compares the result with the last byte; {01, 02, 03}
        // gives 01^02 = 03, which matches. With two bytes the loop is skipped, so the last byte
        // must be 0.
        for (int i = 0; i < len - 2; i++) {
            if (i == 0) {
                tmp = (byte) (checkHex[i] ^ checkHex[(i + 1)]);
            } else {
                tmp = (byte) (tmp ^ checkHex[(i + 1)]);
            }
        }
        return tmp == b;
    }

    public static String xorHexPair(String firstHex, String secondHex) {
        int c1 = Integer.valueOf(firstHex, 16).intValue();
        int c2 = Integer.valueOf(secondHex, 16).intValue();

        firstHex = Integer.toBinaryString(c1);
        secondHex = Integer.toBinaryString(c2);
        int len;
        // Both values are padded to eight bits and compared bit by bit, so "0F" and "F0" become
        // 00001111 and 11110000 and yield "ff". The result is not padded, so "01" XOR "00" gives
        // "1".
        if (firstHex.length() != 8) {
            len = firstHex.length();
            for (int i = len; i < 8; i++) {
                firstHex = "0" + firstHex;
            }
        }

        if (secondHex.length() != 8) {
            len = secondHex.length();
            for (int j = len; j < 8; j++) {
                secondHex = "0" + secondHex;
            }
        }
        String xorBits = "";

        for (int k = 0; k < firstHex.length(); k++) {
            if (secondHex.charAt(k) == firstHex.charAt(k)) {
                xorBits = xorBits + "0";
            } else {
                xorBits = xorBits + "1";
            }
        }
        return Integer.toHexString(Integer.parseInt(xorBits, 2));
    }

    public static String padLeft(String value, int count) {
        // Prepends exactly count zeros rather than padding to a width: padLeft("7", 2) gives
        // "007". A negative count also returns the value unchanged.
        if (count == 0) {
            return value;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            buffer.append("0");
        }
        return buffer.append(value).toString();
    }
}
