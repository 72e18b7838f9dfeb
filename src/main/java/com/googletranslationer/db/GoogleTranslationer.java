package com.googletranslationer.db;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.android.flashTV51.R;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.online.OnlineTranslator;
import com.rendara.utils.MLog;
import com.utils.AppMain;

import java.util.Map;

/**
 * Sends texts to the online translation service and keeps the results in the local translation
 * store.
 */
public class GoogleTranslationer {
    public static final String TAG = "GoogleTranslationer";

    public static volatile GoogleTranslationer ins;

    public static GoogleTranslationer Ins() {
        if (ins == null) {
            synchronized (GoogleTranslationer.class) {
                if (ins == null) {
                    ins = new GoogleTranslationer();
                }
            }
        }
        return ins;
    }

    /**
     * Translates text from srcLang ("" = let the service detect it) into dstLang. With a separator
     * the text is a list of lines and the map holds source line -> translated line; with an empty
     * separator the whole text is one entry under the google_translation_single_line_key string.
     * Every pair is stored. Null when there is nothing to translate or the service gave nothing.
     */
    public Map<String, String> translation(String text, String srcLang, String dstLang, String separator) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String result;
        try {
            result = OnlineTranslator.translate(text, srcLang, dstLang);
        } catch (Exception e) {
            MLog.e(TAG, "translation failed " + e);
            return null;
        }
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        TranslationDBMgr db = TranslationDBMgr.Ins();
        if (TextUtils.isEmpty(separator)) {
            map.put(AppMain.ctx().getString(R.string.google_translation_single_line_key), result);
            db.saveTranslation(text, result, dstLang);
            return map;
        }
        String[] srcLines = text.split(separator);
        String[] dstLines = result.split(separator);
        for (int i = 0, len = Math.min(srcLines.length, dstLines.length); i < len; i++) {
            if (TextUtils.isEmpty(srcLines[i]) || TextUtils.isEmpty(dstLines[i])) {
                continue;
            }
            map.put(srcLines[i], dstLines[i]);
            db.saveTranslation(srcLines[i], dstLines[i], dstLang);
        }
        return map;
    }

    /** Drops this translator; the next Ins() makes a new one. */
    public void release() {
        ins = null;
    }
}
