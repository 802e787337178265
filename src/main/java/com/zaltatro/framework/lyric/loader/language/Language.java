package com.zaltatro.framework.lyric.loader.language;

/**
 * A language a lyric can hold: the original text, a translation or a transliteration.
 */
public enum Language {
    Origin,
    Translation,
    Transliteration
}
