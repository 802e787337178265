/*
 * Feeds a ListView with one user's conversation, read from CacheManager under the conversation id
 * derived from userId. Callers post reload and scroll requests to refreshHandler. The handler
 * copies the cached list into the messages array, notifies the list and moves the selection.
 * getView takes new rows from the ChatRowProvider and binds each one with the nickname, avatar and
 * click listener held here. While binding, the rows read the display flags and bubble drawables
 * back from this adapter.
 */
package com.zaltatro.college.kugouim.chatui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltatro.college.kugouim.cache.CacheManager;
import com.zaltatro.college.kugouim.cache.ConversationUtils;
import com.zaltatro.college.kugouim.chatui.chatrow.ChatRow;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    /**
     * Snapshot of the cached list, taken by the handler. getCount and getMessage read only this
     * array, so changes to the cache show up only after a refresh.
     */
    IMSimpleMessage[] messages = null;
    boolean pending = false;
    private long userId;
    private ChatRowProvider rowProvider;
    private String nickName;//聊天界面的备注
    private String avatar;//聊天界面的头像

    private boolean showUserNick;
    private boolean showAvatar;
    private ChatMessageList.MessageListItemClickListener itemClickListener;
    private Drawable myBubbleBg;
    private Drawable otherBubbleBg;

    public ChatMessageAdapter(Context context, long userid, String nickName, String avatar, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.userId = userid;
        this.avatar = avatar;
        this.nickName = nickName;
    }

    private List<IMSimpleMessage> loadMessages() {
        return CacheManager.getInstance().getCache(ConversationUtils.getConversationIdForUser(userId), true).getMessages();
    }


    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the adapter, and every change to messages and every notifyDataSetChanged call
     * happens there. The what codes are: 0 reloads, 1 selects the last row, and 2 selects the row
     * given in arg1.
     */
    Handler refreshHandler = new Handler() {
        private void refreshMessages() {
            // An empty or missing list leaves the previous snapshot and the view untouched.
            if (loadMessages() != null && loadMessages().size() > 0) {
                List<IMSimpleMessage> msgs = loadMessages();
                messages = msgs.toArray(new IMSimpleMessage[msgs.size()]);
                notifyDataSetChanged();
            }
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    refreshMessages();
                }
                break;
                case 1: {
                    if (messages != null && messages.length > 0) {
                        listView.setSelection(messages.length - 1);
                    }
                }
                break;
                case 2:
                    int pos = msg.arg1;
                    listView.setSelection(pos);
                    break;
            }

        }
    };


    public void requestRefresh() {
        // Coalesces bursts: if a reload is already queued, the new request joins it instead of
        // adding another.
        if (!refreshHandler.hasMessages(0)) {
            Message message = refreshHandler.obtainMessage(0);
            refreshHandler.sendMessage(message);
        }
    }

    public void requestRefreshAndScroll() {
        // Pending reloads and scrolls are dropped so that only one pair runs. Both are posted with
        // the same 100 ms delay, and the reload is posted first. It is therefore handled first,
        // and the scroll then sees the new array length.
        refreshHandler.removeMessages(0);
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessageDelayed(0, 100);
        refreshHandler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    public IMSimpleMessage getMessage(int position) {
        // Positions at or past the end give null instead of throwing. getItemViewType and the
        // ChatRow header rely on this for their null checks.
        return messages != null && position < messages.length ? messages[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMSimpleMessage message = getMessage(position);
        // A new row is built only when the ListView has no view to recycle. A recycled row is
        // reused as is and only rebound; the ListView hands back only views of the same
        // getItemViewType, so a row never switches kind.
        if (convertView == null) {
            convertView = createChatRow(context, message, position);
        }
        ((ChatRow) convertView).bind(message, position, itemClickListener, nickName, avatar);
        return convertView;
    }

    public void setItemClickListener(ChatMessageList.MessageListItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public int getViewTypeCount() {
        // Custom types start at 1 and are offset by 5 in getItemViewType, so the count is the
        // custom count plus 6; 3 custom types give 9. Without custom types the count is 14.
        return rowProvider != null && rowProvider.getChatRowTypeCount() > 0 ? rowProvider.getChatRowTypeCount() + 6 : 14;
    }

    @Override
    public int getItemViewType(int position) {
        // Custom rows take 5 plus the provider's type, so provider type 2 gives 7. Otherwise
        // content type 1 maps to 3 when direct is 1 and to 2 otherwise. Content type 2 maps to 5
        // or 4 the same way, and anything else maps to -1.
        IMSimpleMessage message = getMessage(position);
        if (message == null) {
            return -1;
        } else if (rowProvider != null && rowProvider.getChatRowType(message) > 0) {
            Log.i("createChatRow", "" + rowProvider.getChatRowType(message));
            return 5 + rowProvider.getChatRowType(message);
        }
        int type = -1;
        if (message.createContent().type == 1) {
            type = message.getDirect() == 1 ? 3 : 2;
        } else if (message.createContent().type == 2) {
            type = message.getDirect() == 1 ? 5 : 4;
        }
        return type;
    }

    protected ChatRow createChatRow(Context context, IMSimpleMessage message, int position) {
        ChatRow chatRow = null;
        // The provider is asked twice, and the row from the second call is the one returned.
        // Without a provider, or when it gives null, the method returns null.
        if (rowProvider != null && rowProvider.getChatRow(message, position, this) != null) {
            Log.i("createChatRow", "getCustomChatRow");
            chatRow = rowProvider.getChatRow(message, position, this);
            return chatRow;
        }
        message.getType();
        return chatRow;
    }

    public void setRowProvider(ChatRowProvider rowProvider) {
        this.rowProvider = rowProvider;
    }


    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }


    public void setMyBubbleBg(Drawable myBubbleBg) {
        this.myBubbleBg = myBubbleBg;
    }

    public void setOtherBubbleBg(Drawable otherBuddleBg) {
        this.otherBubbleBg = otherBuddleBg;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    public Drawable getOtherBubbleBg() {
        return otherBubbleBg;
    }
}
