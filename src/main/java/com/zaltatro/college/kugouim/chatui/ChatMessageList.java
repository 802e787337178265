package com.zaltatro.college.kugouim.chatui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

/**
 * The message list of a chat: a list of message rows under a pull-to-refresh (pulling loads
 * older messages). init ties it to the conversation with a user; the rows come from the
 * conversation's cache.
 */
public class ChatMessageList extends RelativeLayout {

    /**
     * What the user does on a row.
     */
    public interface MessageListItemClickListener {
        void onResendClick(IMSimpleMessage message);

        /**
         * True when the click is handled, so the row does nothing more.
         */
        boolean onBubbleClick(IMSimpleMessage message);

        void onBubbleLongClick(IMSimpleMessage message);

        void onUserAvatarClick(String userId);

        void onUserAvatarLongClick(String userId);
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private ChatMessageAdapter adapter;
    private MessageListItemClickListener itemClickListener;

    public ChatMessageList(Context context) {
        super(context);
        init(context);
    }

    public ChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        swipeRefreshLayout.addView(listView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the conversation with the user (id, nickname, avatar) with the screen's own rows.
     */
    public void init(long userId, String nickName, String avatar, ChatRowProvider rowProvider) {
        adapter = new ChatMessageAdapter(getContext(), userId, nickName, avatar, listView);
        adapter.setRowProvider(rowProvider);
        if (itemClickListener != null) {
            adapter.setItemClickListener(itemClickListener);
        }
        listView.setAdapter(adapter);
        refreshSelectLast();
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        this.itemClickListener = listener;
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }

    /**
     * Reloads the rows from the cache.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.requestRefresh();
        }
    }

    /**
     * Reloads the rows and scrolls to the newest.
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.requestRefreshAndScroll();
        }
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public IMSimpleMessage getItem(int position) {
        return adapter == null ? null : adapter.getMessage(position);
    }
}
