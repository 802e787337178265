/*
 * Builds the whole chat input in code, but only once init() runs. The constructors leave an empty
 * vertical layout. init, which registerExtendMenuItem also calls, adds a row holding the text box
 * and three buttons, then the hidden extend menu, then the hidden expression grid. Typing swaps
 * the "+" button for the send button, and sending clears the box and passes the text to the
 * listener. The expression and "+" buttons each toggle their own panel and hide the other. The
 * listener field is read each time an event fires, so it may be set before or after init.
 */
package com.zaltatro.college.kugouim.chatui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.chatui.adapter.EmojiconAdapter;
import com.zaltatro.college.kugouim.entities.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's input: a text box with a send button (shown once something is typed), an
 * expression panel (EmojiconAdapter) whose expressions go into the text, and a "+" button that
 * opens the extra actions (ChatExtendMenu). While the text box has the focus, sliding
 * back out of the chat is turned off, so the listener is told.
 */
public class ChatInputMenu extends LinearLayout {

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onSlidingEnabledChanged(boolean swipeBack);

        void onEmojiconClicked(Emojicon emojicon);
    }

    private static final String[] EMOJIS = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDC4D", "\uD83C\uDF89", "\u2764"};
    private static final String DELETE = "em_delete_delete_expression";

    private EditText editText;
    private Button sendButton;
    private Button moreButton;
    private ChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;
    private boolean inited;

    public ChatInputMenu(Context context) {
        super(context);
    }

    public ChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inited guard means a second call, such as one from registerExtendMenuItem after the
     * screen's own init, adds no duplicate views or handlers.
     */
    public void init() {
        if (inited) {
            return;
        }
        inited = true;
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(HORIZONTAL);
        editText = new EditText(getContext());
        editText.setHint("说点什么…");
        editText.setMaxLines(4);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(getContext());
        sendButton.setText("发送");
        sendButton.setVisibility(GONE);
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button emojiButton = new Button(getContext());
        emojiButton.setText("表情");
        bar.addView(emojiButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        moreButton = new Button(getContext());
        moreButton.setText("+");
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendMenu = new ChatExtendMenu(getContext());
        extendMenu.setVisibility(GONE);
        addView(extendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        final GridView emojiGrid = new GridView(getContext());
        // One column per expression plus one for the delete key: 6 + 1 = 7, so the whole set fits
        // in one row.
        emojiGrid.setNumColumns(EMOJIS.length + 1);
        emojiGrid.setAdapter(new EmojiconAdapter(getContext(), 0, emojicons(), Emojicon.Type.NORMAL));
        emojiGrid.setVisibility(GONE);
        addView(emojiGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked here, so text of just spaces still shows the send
                // button; the send click then ignores it.
                boolean hasText = !TextUtils.isEmpty(s);
                sendButton.setVisibility(hasText ? VISIBLE : GONE);
                moreButton.setVisibility(hasText ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    // Sliding is reported off while the box has the focus and back on once it
                    // loses it.
                    listener.onSlidingEnabledChanged(!hasFocus);
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // The check trims, but the untrimmed text is what gets sent: "  hi " goes out with
                // its spaces, while "   " is neither sent nor cleared.
                if (!TextUtils.isEmpty(text.trim())) {
                    // Cleared before the listener runs. By the time the listener is called, the
                    // text watcher has already hidden the send button and shown "+".
                    editText.setText("");
                    if (listener != null) {
                        listener.onSendMessage(text);
                    }
                }
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening or closing the extend menu also closes the expression grid.
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
                emojiGrid.setVisibility(GONE);
            }
        });
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                emojiGrid.setVisibility(emojiGrid.getVisibility() == VISIBLE ? GONE : VISIBLE);
                extendMenu.setVisibility(GONE);
            }
        });
        // an expression goes into the text where the cursor is; the delete key takes back what is before it
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item in this adapter is an Emojicon built by emojicons(), so the cast holds
                // as long as the grid keeps that adapter.
                Emojicon emojicon = (Emojicon) parent.getItemAtPosition(position);
                if (DELETE.equals(emojicon.getEmojiText())) {
                    // Only a key-down is dispatched, with no matching key-up; the box's own key
                    // handling performs the deletion.
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                } else {
                    // getSelectionStart is -1 when the box has no selection, so Math.max makes the
                    // insert happen at position 0.
                    editText.getText().insert(Math.max(0, editText.getSelectionStart()), emojicon.getEmojiText());
                }
                // Also called for the delete key, after the text has already changed.
                if (listener != null) {
                    listener.onEmojiconClicked(emojicon);
                }
            }
        });
    }

    /** The panel's expressions, each with its placeholder, then the delete key. */
    private static List<Emojicon> emojicons() {
        // Entry i takes the i-th drawable of ResourceIds.Drawable2.im_emojis. That array must be
        // at least EMOJIS.length long, or init throws ArrayIndexOutOfBoundsException here.
        List<Emojicon> emojicons = new ArrayList<Emojicon>();
        for (int i = 0; i < EMOJIS.length; i++) {
            emojicons.add(new Emojicon(ResourceIds.Drawable2.im_emojis[i], EMOJIS[i], Emojicon.Type.NORMAL));
        }
        // Icon 0 stands for no drawable. DELETE must differ from every EMOJIS entry, because the
        // click handler recognises the delete key by this text alone.
        emojicons.add(new Emojicon(0, DELETE, Emojicon.Type.NORMAL));
        return emojicons;
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int titleRes, int iconRes, int itemId, ChatExtendMenu.OnItemClickListener listener) {
        // Builds the input first if needed, so items can be registered before the screen calls
        // init.
        init();
        extendMenu.registerMenuItem(titleRes, iconRes, itemId, listener);
    }

    public void hideExtendMenuContainer() {
        // extendMenu is null until init runs, so this does nothing before then. It leaves the
        // expression grid as it is.
        if (extendMenu != null) {
            extendMenu.setVisibility(GONE);
        }
    }
}
