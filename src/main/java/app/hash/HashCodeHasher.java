/*
 * Turns a string into the decimal text of its String.hashCode() value.
 */
package app.hash;

/**
 * 通过hashCode()生成字符串的哈希值
 */
public class HashCodeHasher implements StringHasher {
    @Override
    public String generate(String content) {
        return String.valueOf(content.hashCode());
    }
}
