package com.googletranslationer.online;

/**
 * STAND-IN for the online translation service, which can't be had here: it translates nothing and
 * returns the text it was given, line for line.
 */
public class OnlineTranslator {

    /** The translation of text from srcLang ("" = detect) into dstLang: here the text itself. */
    public static String translate(String text, String srcLang, String dstLang) {
        return text;
    }
}
