package com.caldelio.common.utils;

/**
 * 输入文本处理: single-line input keeps no line breaks.
 */
public class TextInputUtils {

    public static String filterText(CharSequence text) {
        return text == null ? "" : text.toString().replaceAll("[\\r\\n]", "");
    }
}
