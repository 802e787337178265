/*
 * Binds one moment to a row showing its cover, nickname, gender icon, school and master badge. It
 * also shows the publish state of works still uploading from this device. The flags set through
 * the chained setters are read during bind, so they must be set before the first bind. Taps on the
 * cover, the more button and the retry button go to a single MomentActionListener. The more and
 * retry buttons read their moment from the view tag that bind sets, while the cover captures it in
 * a fresh listener on each bind.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.shortvideo.common.util.ViewUtils;

/**
 * 瞬间列表项：封面、昵称、学校及本地作品的发布状态
 */
public class MomentViewHolder2 extends MomentBaseHolder {
    /**
     * Built lazily on the first bind from that holder's activity, then reused by every instance.
     */
    private static Drawable placeholder;

    private boolean hideGender = false;
    /**
     * With this default, the follow-based rule in shouldShowMore stays off until
     * setHideFollow(false) is called.
     */
    private boolean hideFollow = true;
    private boolean supportDelete = false;

    private MomentActionListener listener;

    private ImageView coverView;
    private ImageView masterIcon;
    private TextView nicknameView;
    private TextView schoolView;
    private ImageView moreButton;
    private View uploadLayout;
    private View progressLayout;
    private TextView statusText;
    private TextView retryButton;

    public MomentViewHolder2(FragmentProvider fragmentProvider, View itemView) {
        super(fragmentProvider, itemView);

        coverView = (ImageView) itemView.findViewById(R.id.m0);
        masterIcon = (ImageView) itemView.findViewById(R.id.m1);
        nicknameView = (TextView) itemView.findViewById(R.id.m2);
        schoolView = (TextView) itemView.findViewById(R.id.m3);
        moreButton = (ImageView) itemView.findViewById(R.id.mw);

        uploadLayout = ViewUtils.findView(itemView, R.id.mu);

        progressLayout = ViewUtils.findView(itemView, R.id.ll);
        statusText = (TextView) ViewUtils.findView(itemView, R.id.m4);
        retryButton = (TextView) ViewUtils.findView(itemView, R.id.mv);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is the moment from the latest bind; if no bind has run it is null
                    // and the listener receives null.
                    listener.onMoreClick((MomentEntity) v.getTag());
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tag is set only in updatePublishStatus for local moments, so the retry
                    // button reports the last local moment bound to this row.
                    listener.onRetryClick((MomentEntity) v.getTag());
                }
            }
        });
    }

    public MomentViewHolder2 setHideGender(boolean hide) {
        this.hideGender = hide;
        return this;
    }

    public MomentViewHolder2 setHideFollow(boolean hide) {
        this.hideFollow = hide;
        return this;
    }

    public MomentViewHolder2 setSupportDelete(boolean support) {
        this.supportDelete = support;
        return this;
    }

    public MomentViewHolder2 setOnItemClickListener(MomentActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void bind(final MomentEntity data) {
        if (placeholder == null) {
            placeholder = BorderTransform.createDrawable(getFragment().getActivity(),
                    R.drawable.aa0);
        }
        Glide.with(getFragment())
                .load(data.pic)
                .apply(RequestOptions.placeholderOf(placeholder))
                .apply(RequestOptions.bitmapTransform(imageTransform))
                .into(coverView);

        // Replaced on every bind so the closure always holds the current moment.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onCoverClick(data);
                }
            }
        });

        // TextUtils.equals accepts null, so a missing status just hides the badge.
        masterIcon.setVisibility(TextUtils.equals("2", data.master_status) ? View.VISIBLE : View.GONE);

        nicknameView.setText(data.nickname);
        // When gender is hidden the drawables are not cleared here, so whatever the TextView
        // already holds stays.
        if (!hideGender) {
            nicknameView.setCompoundDrawablesWithIntrinsicBounds(null, null, data.getGenderDrawable(), null);
        }

        if (TextUtils.isEmpty(data.school)) {
            schoolView.setVisibility(View.GONE);
        } else {
            schoolView.setVisibility(View.VISIBLE);
            schoolView.setText(data.school);
        }

        updatePublishStatus(data);

        // A local moment in status 1 counts as not local here, so the upload layout is hidden even
        // though updatePublishStatus set its status text.
        boolean isLocalOpus = data.isLocal && data.getPublishStatus() != 1;
        uploadLayout.setVisibility(isLocalOpus ? View.VISIBLE : View.GONE);

        // The more button is never shown while the upload block is visible.
        moreButton.setVisibility(!isLocalOpus && shouldShowMore(data) ? View.VISIBLE : View.GONE);
        moreButton.setTag(data);
    }

    private boolean shouldShowMore(MomentEntity data) {
        // && binds tighter than ||, so this reads as three alternatives. The first is
        // supportDelete. The second is follow shown and the author not the signed-in user. The
        // third is a daily moment with at least one picture. With the defaults (no delete, follow
        // hidden) only the picture case can return true.
        return supportDelete || !hideFollow && data.userid != UserSession.getUserId()
                || data.isSupportDaily() && data.d_daily.picture_file_list != null && data.d_daily.picture_file_list.size() > 0;
    }

    private void updatePublishStatus(MomentEntity entity) {
        if (entity.isLocal) {
            retryButton.setTag(entity);
            // Only statuses 1, 2 and 4 to 6 are handled; any other value leaves the progress,
            // retry and status views as a previous bind left them.
            switch (entity.getPublishStatus()) {
                case 1:
                    progressLayout.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setText("发布中");
                    break;
                case 2:
                    progressLayout.setVisibility(View.GONE);
                    // Only the failed state offers retry.
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setText("发布失败");
                    break;
                case 4:
                case 5:
                case 6:
                    statusText.setText("发布中");
                    retryButton.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public interface MomentActionListener {
        void onCoverClick(MomentEntity entity);

        void onMoreClick(MomentEntity entity);

        void onRetryClick(MomentEntity entity);
    }
}
