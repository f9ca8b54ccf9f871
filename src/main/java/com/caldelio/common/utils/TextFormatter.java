package com.caldelio.common.utils;

/**
 * Text read from a file, made ready for a TextView: a missing text shows as empty and Windows line
 * ends become plain line breaks.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static String format(String text) {
        return text == null ? "" : text.replace("\r\n", "\n");
    }
}
