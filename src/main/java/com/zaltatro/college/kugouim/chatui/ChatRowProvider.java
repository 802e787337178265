package com.zaltatro.college.kugouim.chatui;

import android.widget.BaseAdapter;

import com.zaltatro.college.kugouim.chatui.chatrow.ChatRow;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

/**
 * The chat screen's own rows: how many kinds, which kind a message shows as (above 0: one of
 * these), and the row itself (null: the list's default row).
 */
public interface ChatRowProvider {

    int getChatRowTypeCount();

    int getChatRowType(IMSimpleMessage message);

    ChatRow getChatRow(IMSimpleMessage message, int position, BaseAdapter adapter);
}
