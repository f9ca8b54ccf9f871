package app.hash;

/**
 * 字符串的哈希值生成工具
 */
public interface StringHasher {
    /**
     * 生成哈希值
     */
    String generate(String content);
}
