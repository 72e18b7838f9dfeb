package com.googletranslationer.db.utils;

import java.util.regex.Pattern;

/**
 * Text tests that pick the source language of a translation request.
 */
public class TransUtils {
    public static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");
    public static final Pattern LOWER_CASE = Pattern.compile("[a-z]");

    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    public static boolean isContainLowerCase(String text) {
        return text != null && LOWER_CASE.matcher(text).find();
    }
}
