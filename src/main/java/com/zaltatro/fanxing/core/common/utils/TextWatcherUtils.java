/*
 * Holds SimpleTextWatcher, a TextWatcher with empty callbacks, so a caller can subclass it and
 * override only the callback it needs.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

public class TextWatcherUtils {

    /**
     * TextWatcher whose callbacks do nothing; override the ones needed.
     */
    public static class SimpleTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * The Editable may be changed here, which fires the callbacks again.
         */
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
