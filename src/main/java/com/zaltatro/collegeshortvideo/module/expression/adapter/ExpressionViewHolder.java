/*
 * Renders one expression card, an ExpressionEntity, inside a list item: a themed gradient
 * background and text colours, a round avatar, the nickname with the school, an optional first
 * picture sized within the image view's limits, content text with a tappable @mention, and like
 * and comment counts. The constructor looks up the views once. Each bind refills them and tags
 * every clickable view under R.id.f with the entity or the user id. onClick reads those tags back
 * and forwards them to the listener. hideDelete controls both the delete button and the status-2
 * layout, so it must be set before bind.
 */
package com.zaltatro.collegeshortvideo.module.expression.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.expression.theme.Theme;
import com.zaltatro.collegeshortvideo.module.homepage.moment.adapter.FragmentProvider;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.ExpressionEntity;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.collegeshortvideo.module.topic.ui.GuestHeadDelegate;
import com.zaltatro.collegeshortvideo.widget.ClickMovementMethods;
import com.zaltatro.fanxing.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ConvertUtil;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionViewHolder extends ExpressionDelegateBase implements View.OnClickListener {

    /**
     * Shared by every holder so all avatars use the same circle-crop transformation.
     */
    private static BitmapTransformation transformation = new GuestHeadDelegate.CircleCrop();
    /**
     * Created lazily on the first bind and then reused by every holder, since it is static.
     */
    private static Drawable avatarPlaceholder;

    private TextView nicknameView;
    private ImageView avatarView;
    private TextView contentView;
    private View picturePlaceholder;
    private ImageView pictureView;
    private View dividerView;
    private View replyButton;
    private ImageView likeIcon;
    private TextView likesView;
    private View likeButton;
    private ImageView commentIcon;
    private TextView commentsView;
    private ImageView shareIcon;
    private View deleteButton;
    private TextView statusView;


    /**
     * Defaults to true, so the delete button and the status label stay hidden unless
     * setHideDelete(false) is called.
     */
    private boolean hideDelete = true;
    public ExpressionViewHolder(FragmentProvider fragment, View itemView) {
        super(fragment, itemView);
        avatarView = (ImageView) ViewUtils.findView(itemView, R.id.id);
        nicknameView = (TextView) ViewUtils.findView(itemView, R.id.ie);
        contentView = (TextView) ViewUtils.findView(itemView, R.id.ic);
        // Without this movement method, the ClickableSpan built in buildContent would not receive
        // taps.
        contentView.setMovementMethod(ClickMovementMethods.getInstance());
        picturePlaceholder = ViewUtils.findView(itemView, R.id.ig);
        pictureView = (ImageView) ViewUtils.findView(itemView, R.id.ih);
        dividerView = ViewUtils.findView(itemView, R.id.ii);
        replyButton = ViewUtils.findView(itemView, R.id.il);
        likeIcon = (ImageView) ViewUtils.findView(itemView, R.id.im);
        likesView = (TextView) ViewUtils.findView(itemView, R.id.in);
        likeButton = ViewUtils.findView(itemView, R.id.io);
        commentIcon = (ImageView) ViewUtils.findView(itemView, R.id.ip);
        commentsView = (TextView) ViewUtils.findView(itemView, R.id.iq);
        View shareButton = itemView.findViewById(R.id.ir);
        // The share button's visibility is fixed here from a boolean resource and is not touched
        // in bind.
        shareButton.setVisibility(itemView.getResources().getBoolean(R.bool.h) ? View.VISIBLE : View.GONE);
        deleteButton = ViewUtils.findView(itemView, R.id.iu);
        shareIcon = (ImageView) ViewUtils.findView(itemView, R.id.iv);
        statusView = (TextView) ViewUtils.findView(itemView, R.id.iw);
        // statusLabel is declared further down the class but must be assigned here, before
        // applyTheme and bind use it.
        statusLabel = (TextView) ViewUtils.findView(itemView, R.id.ik);


        // Only these six views route taps to onClick; the share, comment and placeholder views get
        // no listener here.
        avatarView.setOnClickListener(this);
        nicknameView.setOnClickListener(this);
        pictureView.setOnClickListener(this);

        replyButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Returns this for chaining; bind reads the flag, so changing it only shows on the next bind.
     */
    public ExpressionViewHolder setHideDelete(boolean alwaysHideDelete) {
        this.hideDelete = alwaysHideDelete;
        return this;
    }

    private CharSequence buildContent(ExpressionEntity data) {
        String content = data.expression_content;
        SpannableString span = new SpannableString(content);
        if (data.expressed_userid > 0 && !TextUtils.isEmpty(data.expressed_nickname)) {
            // the nickname is matched literally, not as a regular expression
            Pattern p = Pattern.compile("@" + Pattern.quote(data.expressed_nickname));
            Matcher matcher = p.matcher(content);
            if (matcher.find()) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the mentioned user's home page from the fragment's activity.
                        AppNavigator.openMineHome(getFragment().getActivity(), data.expressed_userid, "");
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Paints the mention in opaque yellow with no underline, whatever the
                        // theme.
                        ds.setColor(0xffffd400);
                        ds.setUnderlineText(false);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    private TextView statusLabel;

    @Override
    public void bind(final ExpressionEntity data) {
        Theme theme = data.getTheme();
        applyTheme(theme);
        if (avatarPlaceholder == null) {
            avatarPlaceholder = BorderTransform.createDrawable(0x21000000);
        }
        // The item view, the reply, like and delete buttons hold the whole entity under R.id.f,
        // which is the key onClick reads.
        getItemView().setTag(R.id.f, data);

        // These two tags hold the user id rather than the entity; onClick casts them back to Long.
        avatarView.setTag(R.id.f, data.userid);
        nicknameView.setTag(R.id.f, data.userid);
        replyButton.setTag(R.id.f, data);
        likeButton.setTag(R.id.f, data);
        deleteButton.setTag(R.id.f, data);

        Glide.with(getFragment())
                .load(data.pic)
                .apply(RequestOptions.placeholderOf(avatarPlaceholder))
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(avatarView);

        // For nickname "Lee" and school "Art" this yields "Lee · Art"; an empty school leaves just
        // "Lee".
        StringBuilder sb = new StringBuilder(data.nickname);
        if (!TextUtils.isEmpty(data.school)) {
            sb.append(" · ").append(data.school);
        }
        nicknameView.setText(sb);

        // Only the first picture is shown, but the whole list is tagged so the preview can page
        // through all of them.
        if (data.picture_file_list != null && !data.picture_file_list.isEmpty()) {

            final ImageEntry entry = data.picture_file_list.get(0);
            // The remote url wins; getPath() is used only when url is empty.
            final String path = TextUtils.isEmpty(entry.url) ? entry.getPath() : entry.url;
            int width = entry.width;
            int height = entry.height;
            int max_width = pictureView.getMaxWidth();
            int max_height = pictureView.getMaxHeight();

            picturePlaceholder.setVisibility(View.GONE);
            pictureView.setVisibility(View.VISIBLE);
            pictureView.setTag(R.id.f, data.picture_file_list);
            // Height and width are capped independently, so the aspect ratio is not kept;
            // CenterCrop fills the box. An 800x1200 entry with limits 600x400 becomes 600 wide and
            // 400 high.
            if (height < max_height) {
                pictureView.getLayoutParams().height = height;
                pictureView.getLayoutParams().width = (width < max_width ? width : max_width);
            } else {
                pictureView.getLayoutParams().height = max_height;
                pictureView.getLayoutParams().width = (width < max_width ? width : max_width);
            }
            // Reset because a recycled holder may still carry the 70dp minimum set by the
            // no-picture branch.
            contentView.setMinHeight(0);

            // Each bind builds a fresh, already-running frame animation as the placeholder, with
            // 5dp rounded corners applied after the crop.
            Glide.with(getFragment())
                    .load(path)
                    .apply(RequestOptions.placeholderOf(createLoadingDrawable()))
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(), new RoundedCorners(AndroidUtils.dp2px(getItemView().getContext(), 5.0F)))))
                    .into(pictureView);
        } else {
            // With no picture, the blank placeholder keeps the card at least 70dp tall.
            picturePlaceholder.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.GONE);
            contentView.setMinHeight(AndroidUtils.dp2px(getItemView().getContext(), 70.0F));
        }

        contentView.setText(buildContent(data));

        // Status 2 swaps reply and like for the status label only when delete is not hidden. Both
        // branches set all three views, so recycled holders never keep the previous item's state.
        if (data.expression_status == 2 && !hideDelete) {
            replyButton.setVisibility(View.GONE);
            likeButton.setVisibility(View.GONE);
            statusLabel.setVisibility(View.VISIBLE);
        } else {
            replyButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);
            statusLabel.setVisibility(View.GONE);
        }

        // The liked icon is drawn untinted; clearing the filter undoes a tint left by an earlier
        // unliked bind.
        if (data.is_love == 1) {
            likeIcon.clearColorFilter();
            likeIcon.setImageResource(R.drawable.a99);
        } else {
            likeIcon.setImageResource(R.drawable.a98);
            likeIcon.setColorFilter(theme.isWhite() ? 0x66666666 : 0x77ffffff,
                    PorterDuff.Mode.SRC_IN);
        }
        // Counts are formatted by ConvertUtil with a label string for each kind.
        likesView.setText(ConvertUtil.formatCount(data.likes, "点赞"));
        commentsView.setText(ConvertUtil.formatCount(data.comment, "评论"));
        // Shown only when deletion is allowed and the signed-in user wrote this expression.
        deleteButton.setVisibility(!hideDelete && UserSession.getUserId() == data.userid ? View.VISIBLE : View.GONE);
    }

    /**
     * Loops three frames of 300 ms each, so one cycle takes 900 ms. The animation is started
     * before it is returned, so it runs as soon as Glide shows it.
     */
    private Drawable createLoadingDrawable() {
        AnimationDrawable ad = new AnimationDrawable();
        int[] ids = {R.drawable.aba,
                R.drawable.abb,
                R.drawable.abc};
        for (int res : ids) {
            // Each frame draws the icon resource over a faint translucent black fill.
            Drawable d = BgIconDrawable.createWithColor("#0C000000", res, 1.0F);
            ad.addFrame(d, 300);
            ad.setOneShot(false);
            ad.setVisible(true, true);
        }
        ad.start();
        return ad;
    }

    /**
     * Chooses one of two colour palettes from isWhite(), then builds a left-to-right linear
     * gradient from the theme's start and end colours as the card background.
     */
    private void applyTheme(Theme theme) {
        if (theme.isWhite()) {
            nicknameView.setTextColor(0x77000000);
            contentView.setTextColor(0xff000000);
            dividerView.setBackgroundColor(0x19666666);
            likesView.setTextColor(0x66666666);
            commentsView.setTextColor(0x66666666);
            statusView.setTextColor(0x66666666);
            statusLabel.setTextColor(0xffff4c4c);
        } else {
            nicknameView.setTextColor(0x77ffffff);
            contentView.setTextColor(0xffffffff);
            dividerView.setBackgroundColor(0x19ffffff);
            likesView.setTextColor(0x77ffffff);
            commentsView.setTextColor(0x77ffffff);
            statusView.setTextColor(0x77ffffff);
            statusLabel.setTextColor(0xffffffff);
        }

        // Uses the same tint as the unliked like icon, so all three action icons match.
        commentIcon.setColorFilter(theme.isWhite() ? 0x66666666 : 0x77ffffff, PorterDuff.Mode.SRC_IN);
        shareIcon.setColorFilter(theme.isWhite() ? 0x66666666 : 0x77ffffff, PorterDuff.Mode.SRC_IN);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{theme.backgroundStart, theme.backgroundEnd});
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        Drawable result = RoundedDrawable.fromDrawable(gradientDrawable);
        // fromDrawable returns a plain Drawable type; the 5dp corners and FIT_XY scaling apply
        // only when it is actually a RoundedDrawable.
        if (result instanceof RoundedDrawable) {
            ((RoundedDrawable)result).setCornerRadius(AndroidUtils.dp2px(getItemView().getContext(), 5.0F));
            ((RoundedDrawable)result).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        getItemView().setBackground(result);
    }

    @Override
    public void onClick(View v) {
        // Cases match the constructor's lookups: avatar, nickname, picture, reply, like and
        // delete.
        switch (v.getId()) {
            case R.id.id:
            case R.id.ie:
                if (listener != null) {
                    // The tag is unboxed from Long to long for onUserClick; each branch skips
                    // silently while no listener is set.
                    listener.onUserClick((Long) v.getTag(R.id.f));
                }
                break;
            case R.id.ih:
                // Picture taps bypass the listener. The tag must be the ArrayList stored in bind
                // for this cast to hold.
                ArrayList<ImageEntry> images= (ArrayList<ImageEntry>)v.getTag(R.id.f);
                openPreview(images);
                break;
            case R.id.il:
                if (listener != null) {
                    listener.onReplyClick((ExpressionEntity) v.getTag(R.id.f), v);
                }
                break;
            case R.id.io:
                if (listener != null) {
                    listener.onLikeClick((ExpressionEntity)v.getTag(R.id.f));
                }
                break;
            case R.id.iu:
                if (listener != null) {
                    listener.onDeleteClick((ExpressionEntity) v.getTag(R.id.f));
                }
                break;
            default:
                break;
        }
    }

    public void release() {
    }

    /**
     * Always opens at the first image in preview-only mode, with an empty title, hosted by
     * SVFragContainerActivity.
     */
    private void openPreview(ArrayList<ImageEntry> images) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("preview_images", images);
        args.putInt("preview_position", 0);
        args.putBoolean("preview_only", true);
        SVFragContainerActivity.startFragContainerWithTitle(getFragment().getActivity(), PreviewImageFragment.class, "", args);
    }

    /**
     * Chainable with setHideDelete; the listener may stay null, which onClick tolerates.
     */
    public ExpressionViewHolder setListener(OnExpressionActionListener listener) {
        this.listener = listener;
        return this;
    }

    private OnExpressionActionListener listener;

    /**
     * onReplyClick also receives the tapped reply button as an anchor view.
     */
    public interface OnExpressionActionListener {
        public void onUserClick(long userId);
        public void onReplyClick(ExpressionEntity data, View anchor);
        public void onLikeClick(ExpressionEntity data);
        public void onDeleteClick(ExpressionEntity data);
    }

}
