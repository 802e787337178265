/*
 * Turns a search box, a clear button and a cancel button under a root view into a query bar. It
 * reports typing, searches and focus changes to two optional listeners. The EditText's own
 * listeners drive everything else, so the public setters and clear methods also pass through them.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 描述：曲库搜索
 */
public class SongSearchBar extends BasePresenter {

    /**
     * Either listener may stay unset, because every callback is null-checked. onSearch gets the
     * text as it was when the action arrived, and that text may be empty.
     */
    public interface SearchListener {
        void onSearch(String query);
        void onQueryTextChanged(String text);
    }
    public interface FocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    private SearchListener queryListener;
    private FocusListener focusListener;

    private EditText editText;
    private View clearButton;
    private View cancelButton;
    /**
     * Cap on the query length in characters, applied both while typing and in setSearchText; for
     * example, a pasted 25-character string keeps only its first 20.
     */
    private final int maxLength = 20;

    public SongSearchBar(Activity activity, View root) {
        super(activity);
        // initViews looks its children up in attachedView, so the root is attached first.
        attachView(root);
        initViews();
    }

    private void initViews() {
        editText = (EditText) attachedView.findViewById(R.id.ajp);
        clearButton = attachedView.findViewById(R.id.ajq);
        cancelButton = attachedView.findViewById(R.id.ajr);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Unfocused, the text or hint sits centred; focused, it moves to the start. The
                // cancel button shows only while the box has focus.
                editText.setGravity(hasFocus ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
                cancelButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                if(focusListener != null) {
                    focusListener.onFocusChanged(hasFocus);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcherUtils.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > maxLength) {
                    // setText re-enters this watcher with the cut text, and that nested pass
                    // updates the clear button and notifies the listener. This outer pass
                    // therefore returns without doing either, after putting the caret after the 20
                    // kept characters.
                    editText.setText(s.subSequence(0, maxLength));
                    editText.setSelection(maxLength);
                    return;
                }

                // The clear button shows only when there is text to clear.
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

                if(queryListener != null) {
                    queryListener.onQueryTextChanged(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean doSearch = false;
                // Keyboard search or done, IME_NULL, and an Enter key-down all count as a search;
                // of a key event, only the key-down runs it.
                // The raw text is passed on and may be empty. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                    doSearch = true;
                    if(queryListener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        queryListener.onSearch(view.getText().toString());
                    }
                }

                return doSearch;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearText();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearTextAndFocus();
            }
        });
    }

    public void setSearchText(CharSequence text) {
        if(editText != null) {
            // Trimmed here as well, so the watcher never sees more than maxLength characters; the
            // caret is then placed after the last one.
            if(text.length() > maxLength) {
                text = text.subSequence(0, maxLength);
            }
            editText.setText(text);
            editText.setSelection(text.length());
        }
    }

    public void setQueryListener(SearchListener queryListener) {
        this.queryListener = queryListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public boolean isEditFocused() {
        return editText != null && editText.hasFocus();
    }

    /**
     * Emptying the text makes the watcher hide the clear button and report an empty query. Focus
     * is kept, so the cancel button stays shown and only the keyboard is hidden.
     */
    public void clearText() {
        if(editText != null) {
            editText.setText(null);
            editText.clearComposingText();
            AndroidUtils.hideKeyboardForFocus(getActivity());
        }
    }

    /**
     * Same as clearText but also drops focus, so the focus listener centres the text, hides the
     * cancel button and reports false.
     */
    public void clearTextAndFocus() {
        if(editText != null) {
            editText.setText(null);
            editText.clearComposingText();
            editText.clearFocus();

            AndroidUtils.hideKeyboardForFocus(getActivity());
        }
    }
}
