package com.zaltatro.fanxing.shortvideo.originalmusic.sort;

import android.icu.text.Transliterator;

/**
 * Turns Chinese characters into pinyin without tones, one syllable after another with nothing
 * between them ("长沙" gives "zhangsha"); other characters pass through unchanged. A character
 * with several readings takes its most common one.
 */
public class PinyinHelper {

    private static Transliterator transliterator;

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator;
    }

    public static String toPinyin(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length() * 4);
        Transliterator t = getTransliterator();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                result.append(t.transliterate(ch).trim());
            } else {
                result.append(ch);
            }
            i += Character.charCount(cp);
        }
        return result.toString();
    }
}
