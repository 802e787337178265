/*
 * Binds one moment entity to a list row: publish time, like count and love icon, comment count,
 * the avatar and a short comment preview fetched on each bind through CommentListApi. Click
 * listeners are attached once in the constructor and read the current entity back from view tags
 * that bind, updateLikes and updateComments set. They then forward to the MomentItemListener given
 * through setOnItemClickListener. Each preview comment is a TextView whose clickable name spans
 * open a user's home page or fall back to onCommentItemClick. release cancels the comment request
 * and drops the loader, so the next bind creates a new one.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.player.comment.CommentListApi;
import com.zaltatro.collegeshortvideo.module.player.entity.SVCommentListResult;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.LikeMeUserEntity;

import java.util.List;

public class MomentViewHolder extends MomentBaseHolder {
    /**
     * Shared by all holders; the first constructor that still sees the -1 marker reads both colors
     * from resources.
     */
    public static int highlightColor = -1;
    public static int normalColor = -1;
    private static final String TAG = MomentViewHolder.class.getSimpleName();
    private TextView timeView;
    private ImageView avatarView;
    private ImageView loveButton;
    private ImageView replyButton;
    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeUsersView;
    private ImageView moreButton;
    private LinearLayout commentsContainer;
    private MomentItemListener itemListener;
    private View contentView;
    private CommentListApi commentLoader;

    public MomentViewHolder(FragmentProvider provider, View itemView) {
        super(provider, itemView);
        timeView = (TextView) itemView.findViewById(R.id.ms);
        avatarView = (ImageView) itemView.findViewById(R.id.mq);
        loveButton = (ImageView) itemView.findViewById(R.id.mi);
        // This listener and the reply, count and more listeners read the entity from the view's
        // plain tag, which is set only during binding; a tap before the first bind hands null to
        // the listener.
        loveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    MomentEntity entity = (MomentEntity) v.getTag();
                    itemListener.onLoveClick(entity, v);
                }
            }
        });
        replyButton = (ImageView) itemView.findViewById(R.id.iq);
        commentCountView = (TextView) itemView.findViewById(R.id.mo);
        likeCountView = (TextView) itemView.findViewById(R.id.ml);
        likeUsersView = (ImageView) itemView.findViewById(R.id.mk);
        commentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCommentCountClick(MomentViewHolder.this, (MomentEntity) v.getTag());
                }
            }
        });
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCommentCountClick(MomentViewHolder.this, (MomentEntity) v.getTag());
                }
            }
        });
        moreButton = (ImageView) itemView.findViewById(R.id.it);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onMoreClick((MomentEntity) v.getTag(), v);
                }
            }
        });
        commentsContainer = (LinearLayout) itemView.findViewById(R.id.mp);
        contentView = itemView.findViewById(R.id.mr);
        // Avatar and content share one listener that reads the keyed tag R.id.i, which bind sets
        // on both views.
        avatarView.setOnClickListener(itemClickListener);
        contentView.setOnClickListener(itemClickListener);
        if (highlightColor == -1) {
            highlightColor = itemView.getResources().getColor(R.color.s4);

        }
        if (normalColor == -1) {
            normalColor = itemView.getResources().getColor(R.color.rk);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick((MomentEntity) v.getTag(R.id.i));
            }
        }
    };
    /**
     * Built on the first bind from the fragment's activity and reused by every holder afterwards.
     */
    private static Drawable placeholderDrawable;

    @Override
    public void bind(MomentEntity entity) {
        getItemView().setVisibility(View.VISIBLE);
        moreButton.setTag(entity);
        boolean showTime;
        // Example: a local moment with publish status 0 never shows the time, while a server
        // moment, or a local one with status 1, shows it only when add_time is non-empty.
        if (entity.isLocal && entity.getPublishStatus() != 1) {
            showTime = false;
        } else {
            showTime = true;
        }
        // 本地动态发布状态不为1时不显示时间
        if (showTime && !TextUtils.isEmpty(entity.add_time)) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(entity.getPublishTime());
        } else {
            timeView.setVisibility(View.GONE);
        }
        updateLikes(entity);
        updateComments(entity);
        // 是否是每日必赞,则对应的更多按钮必须隐藏
        if (entity.isSupportDaily()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        if (placeholderDrawable == null) {
            placeholderDrawable = BorderTransform.getDrawable(getFragment().getActivity(), R.drawable.aa0);
        }
        Glide.with(getFragment()).load(UserSession.getAvatarUrl())
                .apply(RequestOptions.placeholderOf(placeholderDrawable))
                .apply(RequestOptions.bitmapTransform(imageTransform))
                .into(avatarView);
        avatarView.setTag(R.id.i, entity);
        contentView.setTag(R.id.i, entity);
        // One loader per holder, created lazily. cancel is called before each new request, and the
        // comment container stays hidden until a result arrives.
        if (commentLoader == null) {
            commentLoader = new CommentListApi(getFragment().getActivity());
        }
        commentLoader.cancel();
        commentsContainer.setVisibility(View.GONE);
        commentLoader.getCommentList(entity.getPrimaryId(), 1, 3, new CommentListApi.JsonResponseCallback<SVCommentListResult>() {
            @Override
            public void onNetworkError() {
                DebugLog.warnTag(TAG, "request comment failed with network error");
            }

            @Override
            public void onFail(Integer errorCode, String msg) {
                DebugLog.warnTag(TAG, "request comment failed with errorCode:" + errorCode + " errorMessage:" + msg);
            }

            @Override
            public void onParsed(SVCommentListResult result) {
                // A null result, or a count of 0 or less, keeps the label that updateComments set.
                // A positive count overwrites entity.comment and refreshes the label; if building
                // the comment rows throws, the container is hidden again but the new count stays.
                if (result != null) {
                    if (result.count <= 0) {
                        result.count = 0;
                    } else {
                        entity.comment = result.count;
                        commentCountView.setText(String.format("共%s条评论", ConvertUtil.formatCount(entity.comment, "0")));
                        commentCountView.setVisibility(entity.comment > 0 ? View.VISIBLE : View.GONE);
                        try {
                            showComments(result.getList());
                            commentsContainer.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            commentsContainer.setVisibility(View.GONE);
                        }
                    }

                }
            }
        });
    }

    public void updateLikes(MomentEntity entity) {
        // Example: likes of 0 hides the count view and resets its text, while any positive value
        // shows the formatted count followed by the suffix character. The love icon shows the
        // liked image only when a user is logged in and is_love is 1.
        if (entity.likes > 0) {
            likeCountView.setText(ConvertUtil.formatCount(entity.likes, "点赞") + "赞");
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setVisibility(View.GONE);
            likeCountView.setText("赞");
        }
        if (entity.likeUsers == null || entity.likeUsers.size() <= 0) {
            likeUsersView.setVisibility(View.GONE);
        } else {
            likeUsersView.setVisibility(View.VISIBLE);
        }
        loveButton.setImageResource(UserSession.isLoggedIn() && entity.is_love == 1 ? R.drawable.sb : R.drawable.se);
        loveButton.setTag(entity);
    }

    public void updateComments(MomentEntity entity) {
        // Sets the tags that the reply and comment-count listeners read, so it runs for every
        // entity bound; the label is shown only when comment is above 0.
        replyButton.setTag(entity);
        commentCountView.setTag(entity);
        commentCountView.setText(String.format("共%s条评论", ConvertUtil.formatCount(entity.comment, "0")));
        commentCountView.setVisibility(entity.comment > 0 ? View.VISIBLE : View.GONE);
    }

    private void showComments(List<LikeMeUserEntity> comments) {
        // Removes earlier rows first, so rebinding never stacks comments; a null list leaves the
        // container empty.
        commentsContainer.removeAllViews();
        if (comments != null) {
            for (LikeMeUserEntity comment : comments) {
                View v = createCommentView(commentsContainer, comment);
                commentsContainer.addView(v);
            }
        }
    }

    /**
     * For each preview row whose tagged comment id equals commentIndex, sets the like flag and
     * adds one to the like count or subtracts one with a floor of 0. An empty id changes nothing.
     */
    public void updateCommentLike(String commentIndex, boolean isLike) {
        if (!TextUtils.isEmpty(commentIndex)) {
            for (int i = 0; i < commentsContainer.getChildCount(); i++) {
                View view = commentsContainer.getChildAt(i);
                Object tag = view.getTag();
                if (tag instanceof LikeMeUserEntity && ((LikeMeUserEntity) tag).getComment_id().equals(commentIndex)) {
                    LikeMeUserEntity entity = (LikeMeUserEntity) tag;
                    entity.setIs_like(isLike);
                    if (isLike) {
                        entity.setLike_count(entity.getLike_count() + 1);
                    } else {
                        entity.setLike_count(Math.max(0, entity.getLike_count() - 1));
                    }
                }
            }
        }
    }

    private View createCommentView(ViewGroup root, LikeMeUserEntity entity) {
        TextView view = new TextView(root.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.LEFT);
        view.setIncludeFontPadding(false);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setPadding(0, 0, 0, AndroidUtils.dpToPxSystem(8));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onCommentItemClick((LikeMeUserEntity) v.getTag());
                }
            }
        });
        Spannable spans;
        // Without a reply target the text is "nickname：content", and the bold clickable span
        // covers the nickname plus the colon; for example, "Ann" gives a span of 0..4 over "Ann：".
        if (TextUtils.isEmpty(entity.getPuser())) {
            spans = new SpannableString(String.format("%s：%s", entity.getNickname(), entity.getComment_content()));
            spans.setSpan(new UserNameSpan(entity.getUserid()), 0, entity.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), 0, entity.getNickname().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // With a reply target, pos skips the nickname and the four characters " 回复 ". Example:
            // "Ann" replying to "Bob" gives pos 3+4=7, so the second span covers 7..11, which is
            // "Bob：", while the first covers only "Ann".
            spans = new SpannableString(String.format("%s 回复 %s：%s", entity.getNickname(), entity.getPuser(), entity.getComment_content()));
            spans.setSpan(new UserNameSpan(entity.getUserid()), 0, entity.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), 0, entity.getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int pos = entity.getNickname().length() + 4;
            spans.setSpan(new UserNameSpan(entity.getPuserId()), pos, pos + entity.getPuser().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + entity.getPuser().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The tag holds the comment entity, which the row listener and UserNameSpan's fallback
        // both read back.
        view.setTag(entity);
        view.setText(spans);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the color that would otherwise flash on the tapped span.
        view.setHighlightColor(Color.TRANSPARENT);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void release() {
        // Clearing the loader makes the next bind create a fresh one.
        if (commentLoader != null) {
            commentLoader.cancel();
            commentLoader = null;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MomentViewHolder setOnItemClickListener(MomentItemListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public interface MomentItemListener {
        void onItemClick(MomentEntity entity);

        void onLoveClick(MomentEntity entity, View view);

        void onCommentCountClick(MomentViewHolder holder, MomentEntity entity);

        void onCommentItemClick(LikeMeUserEntity comment);

        void onMoreClick(MomentEntity entity, View view);

    }

    /**
     * Clickable name inside a preview comment; it holds the user id as text.
     */
    class UserNameSpan extends ClickableSpan {
        String userId;

        public UserNameSpan(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            // An id that parses to a positive number opens that user's home page. An id of 0 or
            // below, or one that is not a number (parseLong also throws NumberFormatException on
            // null), falls through to onCommentItemClick with the row's tagged comment.
            try {
                long userid = Long.parseLong(userId);
                if (userid > 0) {
                    AppNavigator.openMineHome(getFragment().getContext(), userid, "");
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (itemListener != null) {
                itemListener.onCommentItemClick((LikeMeUserEntity) widget.getTag());
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the name spans white and without underline, matching the rest of the comment
            // text.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.WHITE);
        }
    }
}
