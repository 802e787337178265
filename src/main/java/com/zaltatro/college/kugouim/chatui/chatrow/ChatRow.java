/*
 * Base view for one chat row, shared by every message kind. The constructor inflates the subclass
 * layout and collects the common views before findSubViews picks up the subclass ones. Each bind
 * from the adapter stores the message, position, listener, nickname and avatar. It then draws the
 * header, lets the subclass fill its content in setupView, and attaches click handlers. Display
 * options and bubble drawables come from the adapter only when it is a ChatMessageAdapter.
 */
package com.zaltatro.college.kugouim.chatui.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.college.kugouim.IMManager;
import com.zaltatro.college.kugouim.ResourceIds;
import com.zaltatro.college.kugouim.chatui.ChatMessageAdapter;
import com.zaltatro.college.kugouim.chatui.ChatMessageList;
import com.zaltatro.college.kugouim.chatui.range.DateUtils;
import com.zaltatro.college.kugouim.entities.IMSimpleMessage;

import java.util.Date;

public abstract class ChatRow extends LinearLayout {

    protected static final String TAG = ChatRow.class.getSimpleName();
    /**
     * Replaced on every bind, since the same row view is reused for other messages.
     */
    protected IMSimpleMessage message;
    protected int position;
    protected BaseAdapter adapter;
    protected Context context;
    protected ChatMessageList.MessageListItemClickListener itemClickListener;

    protected LayoutInflater inflater;
    protected Activity activity;

    // base views which are commonly used by chat row
    protected ImageView avatarView;

    protected View bubbleView;

    protected TextView percentageView;

    protected ProgressBar progressBar;

    protected ImageView statusView;

    protected TextView timestampView;
    protected TextView ackView;
    protected TextView deliveredView;
    protected TextView nickView;
    protected String chatNickName;
    protected String chatAvatar;

    /**
     * inflateLayout and findSubViews run inside this constructor via initViews, before any
     * subclass field initializer or constructor body runs. They may therefore rely only on the
     * fields set here first: message, position, adapter and inflater. The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public ChatRow(Context context, IMSimpleMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = ((Activity) context);
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        initViews();
    }

    protected abstract void onContentClick();

    private void initViews() {
        inflateLayout();

        timestampView = (TextView) findViewById(ResourceIds.Id.timestamp);
        avatarView = (ImageView) findViewById(ResourceIds.Id.iv_userhead);
        bubbleView = findViewById(ResourceIds.Id.bubble);
        nickView = (TextView) findViewById(ResourceIds.Id.tv_userid);
        progressBar = (ProgressBar) findViewById(ResourceIds.Id.progress_bar);
        statusView = (ImageView) findViewById(ResourceIds.Id.msg_status);
        ackView = (TextView) findViewById(ResourceIds.Id.tv_ack);
        deliveredView = (TextView) findViewById(ResourceIds.Id.tv_delivered);

        findSubViews();
    }

    protected abstract void inflateLayout();

    protected abstract void findSubViews();

    protected abstract void setupView();

    /**
     * Called for both new and recycled rows. The fields are replaced before the header is drawn
     * and before setupView runs, since both read them, and click handlers are attached last.
     */
    public void bind(IMSimpleMessage message, int position, ChatMessageList.MessageListItemClickListener itemClickListener, String chatNickName, String chatAvatar) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        this.chatNickName = chatNickName;
        this.chatAvatar = chatAvatar;
        bindMessageHeader();
        setupView();
        setClickListeners();
    }


    private void bindMessageHeader() {
        //是否显示时间戳
        TextView timestamp = (TextView) findViewById(ResourceIds.Id.timestamp);
        if (timestamp != null) {
            // Row 0 has no predecessor to compare with, so its time is always shown.
            if (position == 0) {
                timestamp.setText(DateUtils.getTimestampString(new Date(message.getTime2())));
                timestamp.setVisibility(View.VISIBLE);
            } else {
                // show time stamp unless this message is close enough to the previous one
                IMSimpleMessage prevMessage = (IMSimpleMessage) adapter.getItem(position - 1);
                if (prevMessage == null || !DateUtils.isCloseEnough(message.getTime2(), prevMessage.getTime2())) {
                    timestamp.setText(DateUtils.getTimestampString(new Date(message.getTime2())));
                    timestamp.setVisibility(View.VISIBLE);
                } else {
                    timestamp.setVisibility(View.GONE);
                }
            }
        }
        //显示头像和备注
        // direct: 1 = received, 2 = sent
        if (message.getDirect() == 2) {
            // Sent rows load the current user's avatar from IMManager. This is skipped when there
            // is no current user or no avatar URL.
            if (IMManager.getInstance().getCurrentUser() != null && IMManager.getInstance().getCurrentUser().getAvatar() != null) {
                Glide.with(avatarView.getContext()).load(IMManager.getInstance().getCurrentUser().getAvatar()).into(avatarView);
            }
        } else {
            // Received rows need both the chat avatar and the nickname; if either is null, neither
            // is applied.
            if (chatAvatar != null && chatNickName != null) {
                Glide.with(avatarView.getContext()).load(chatAvatar).into(avatarView);
                if (nickView != null) nickView.setText(chatNickName);
            }
        }

        // Visibility and bubble options live only on ChatMessageAdapter. With any other adapter
        // the row keeps the defaults of its layout.
        if (adapter instanceof ChatMessageAdapter) {
            //是否显示头像
            if (((ChatMessageAdapter) adapter).isShowAvatar()) {
                avatarView.setVisibility(View.VISIBLE);
            } else {
                avatarView.setVisibility(View.GONE);
            }
            //是否显示备注
            if (nickView != null) {
                if (((ChatMessageAdapter) adapter).isShowUserNick()) {
                    nickView.setVisibility(View.VISIBLE);
                } else {
                    nickView.setVisibility(View.GONE);
                }
            }
            //设置气泡背景
            if (message.getDirect() == 2) {
                // A custom drawable replaces the bubble background. Without one, the layout's own
                // background is tinted with createTintFilter.
                if (((ChatMessageAdapter) adapter).getMyBubbleBg() != null) {
                    bubbleView.setBackgroundDrawable(((ChatMessageAdapter) adapter).getMyBubbleBg());
                } else {
                    Drawable bgDrawable = bubbleView.getBackground();
                    bgDrawable.setColorFilter(createTintFilter(Color.parseColor("#737ae5")));
                }
            } else if (message.getDirect() == 1) {
                // Received rows are changed only when a custom drawable is set.
                if (((ChatMessageAdapter) adapter).getOtherBubbleBg() != null) {
                    bubbleView.setBackgroundDrawable(((ChatMessageAdapter) adapter).getOtherBubbleBg());
                }
            }

        }
    }

    /**
     * Handlers are set anew on each bind. They read message and itemClickListener at click time,
     * so a recycled row always reports the message it was last bound to.
     */
    private void setClickListeners() {
        if (bubbleView != null) {
            bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        if (itemClickListener.onBubbleClick(message)) {
                            //消息被拦截了，不处理了
                            return;
                        }
                    }
                    // Also reached when no listener is set, so content clicks work without one.
                    onContentClick();
                }
            });

            bubbleView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onBubbleLongClick(message);
                    }
                    // The long press is always reported as consumed, even with no listener.
                    return true;
                }
            });
        }

        if (statusView != null) {
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The status icon serves as the resend trigger for this row's message.
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // User ids are passed as strings. Sent rows pass the current user's id,
                        // which is skipped when IMManager has no current user; received rows pass
                        // the message's uid.
                        if (message.getDirect() == 2) {
                            if (IMManager.getInstance().getCurrentUser() != null) {
                                itemClickListener.onUserAvatarClick("" + IMManager.getInstance().getCurrentUser().getUserId());
                            }
                        } else {
                            itemClickListener.onUserAvatarClick("" + message.getUid());
                        }
                    }
                }
            });
            avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemClickListener != null) {
                        if (message.getDirect() == 2) {
                            if (IMManager.getInstance().getCurrentUser() != null) {
                                itemClickListener.onUserAvatarLongClick("" + IMManager.getInstance().getCurrentUser().getUserId());
                            }
                        } else {
                            itemClickListener.onUserAvatarLongClick("" + message.getUid());
                        }
                        // Unlike the bubble, the avatar consumes a long press only when a listener
                        // exists. Otherwise it returns false and leaves the press to other
                        // handlers.
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * The matrix zeroes every input colour channel and adds a constant per channel while passing
     * alpha through. The bubble thus becomes one flat colour shaped by its original transparency.
     */
    private ColorFilter createTintFilter(int color) {
        int red = (0xFF0000 & color) / 65535;
        int green = (0xFF00 & color) / 255;
        int blue = 0xFF & color;
        float[] mat = new float[]{
                0, 0, 0, 0, red,
                0, 0, 0, 0, green,
                0, 0, 0, 0, blue,
                0, 0, 0, 1, 0
        };

        return new ColorMatrixColorFilter(mat);
    }
}
