/*
 * Hashes a string with MD5, reads the 16-byte digest as a signed big integer, and writes its
 * absolute value in base 36.
 */
package app.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import errors.ExceptionHandler;

/**
 * 通过MD5算法生成信息摘要
 */
public class Md5Hasher implements StringHasher {
    /**
     * 生成信息摘要
     *
     * @return 一个16字节的数组
     */
    private byte[] digest(byte[] buff) {
        byte[] md5Buff = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(buff);
            md5Buff = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            ExceptionHandler.handle(e);
        }
        return md5Buff;
    }

    @Override
    public String generate(String content) {
        byte[] buff = digest(content.getBytes());

        // The digest is read as two's complement, so a first byte of 0x80 or above gives a
        // negative number, and abs() on the next line folds it positive.
        BigInteger bigInt = new BigInteger(buff);

        return bigInt.abs().toString(36);
    }
}
