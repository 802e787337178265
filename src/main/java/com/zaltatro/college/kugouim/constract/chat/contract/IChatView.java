package com.zaltatro.college.kugouim.constract.chat.contract;

/**
 * The chat screen as its presenter drives it.
 */
public interface IChatView<P> {

    void showTitle(String title);

    /**
     * Reloads the rows from the conversation cache.
     */
    void refreshMessageList();

    void scrollToLatest();

    boolean isListAtTop();

    /**
     * Ends the pull-to-refresh (older messages loaded).
     */
    void stopRefreshing();
}
