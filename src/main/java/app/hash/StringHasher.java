package app.hash;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 字符串的哈希值生成工具
 */
public interface StringHasher extends FileNameGenerator {
    /**
     * 生成哈希值
     */
    String generate(String content);
}
