/*
 * Adapter for a two-column grid of OpusInfo items, read from the dataList inherited from
 * ViewHolderAdapter. The constructor derives a 3:4 cover size from the screen width.
 * createItemHolder inflates each item and sizes it, using padding chosen by the view type that
 * getItemViewType gives from the item's position. bindItem sends item and user taps to the
 * OnItemActionListener, then fillItem sets the counts, names, star badge, avatar and cover.
 */
package com.zaltatro.collegeshortvideo.module.costarcollection.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.common.utils.DraweeLoader;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.common.guard.ImageUrlHelper;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.CdnUrl;
import com.zaltatro.shortvideo.common.util.ConvertUtil;

import java.util.ArrayList;

public class CostarAdapter extends ViewHolderAdapter<OpusInfo, BaseRecyclerAdapter.BaseViewHolder<OpusInfo>> {
    /**
     * A value of -1 means not yet computed. It is set on the first applyItemLayout to the cover
     * height plus 50dp, then reused for every item.
     */
    private int itemHeight = -1;
    private int coverWidth = 0;
    private int coverHeight = 0;
    private boolean enabledFlag = true;
    private Context context;
    protected LayoutInflater inflater;
    private int spacing;
    private OnItemActionListener listener;
    private int screenWidth;

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The cast holds because every holder comes from createItemHolder.
     */
    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindItem((CostarViewHolder) holder, position);
    }

    public CostarAdapter(Activity activity) {
        context = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(activity);
        spacing = AndroidUtils.dpToPx(activity, 5);
        screenWidth = AndroidUtils.getScreenWidth(activity);
        // Half the screen width minus two spacings, rounded. For a 1080px screen with 15px
        // spacing: (1080 - 30) / 2 = 525 wide, and 525 * 480 / 360 = 700 high.
        coverWidth = (int) ((float) (screenWidth - spacing * 2) / 2 + 0.5f);
        coverHeight = (int) (((float) coverWidth) * 480 / 360 + 0.5f);
    }

    public CostarViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.d8, parent, false);
        CostarViewHolder viewHolder = new CostarViewHolder(itemView);
        applyItemLayout(parent, viewType, viewHolder);
        return viewHolder;
    }

    /**
     * Types 1 and 3 (even positions) get spacing on both sides; types 2 and 4 (odd positions) get
     * spacing on the right only. Top and bottom stay 0.
     */
    protected void applyItemLayout(ViewGroup parent, int viewType, CostarViewHolder itemView) {
        View coverIv = itemView.coverImage;
        if (coverIv != null) {
            ViewGroup.LayoutParams image_lp = coverIv.getLayoutParams();
            image_lp.height = coverHeight;
            image_lp.width = coverWidth;
            coverIv.setLayoutParams(image_lp);
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        if (viewType == 1) {
            left = spacing;
            right = spacing;
        } else if (viewType == 2) {
            right = spacing;
        } else if (viewType == 3) {
            left = spacing;
            right = spacing;
        } else {
            right = spacing;
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.itemRoot.getLayoutParams();
        if (itemHeight == -1) {
            itemHeight = coverHeight + AndroidUtils.dpToPx(itemView.itemRoot.getContext(), 50);
        }
        lp.height = itemHeight;
        itemView.itemRoot.setLayoutParams(lp);
        itemView.itemRoot.setPadding(left, top, right, bottom);
    }

    /**
     * A null entry gets no listeners and no content. Each listener captures the entity and
     * position at bind time.
     */
    public void bindItem(CostarViewHolder holder, final int position) {
        final OpusInfo entity = dataList.get(position);
        if (entity != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(dataList, entity, position);
                    }
                }
            });

            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(entity);
                    }
                }
            });
            holder.nickNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(entity);
                    }
                }
            });
            fillItem(holder, entity, position);
        }

    }

    public void fillItem(CostarViewHolder holder, OpusInfo entity, int position) {
        holder.likesText.setText(ConvertUtil.formatCount(entity.likes));
        holder.viewsText.setText(ConvertUtil.formatCount(entity.views));
        holder.nickNameText.setText(entity.nick_name);
        holder.titleText.setText(entity.title);

        // Star status 1 adds a 14dp drawable after the nickname with 3dp padding. Otherwise the
        // drawable is cleared, which matters because holders are reused between items.
        if (entity.getStar_status()==1) {
            Drawable drawable_star = context.getResources().getDrawable(R.drawable.z0);
            int w = AndroidUtils.dpToPx(context, 14);
            drawable_star.setBounds(0, 0, w, w);
            holder.nickNameText.setCompoundDrawablePadding(AndroidUtils.dpToPx(context, 3));
            holder.nickNameText.setCompoundDrawables(null, null, drawable_star, null);
        }else {
            holder.nickNameText.setCompoundDrawables(null, null, null, null);
        }

        // An empty avatar URL, or one containing the system gif path, uses the bundled default
        // avatar instead of a network load.
        if (TextUtils.isEmpty(entity.img) || entity.img.contains("/fxusercmdavata/system.gif")) {
            holder.avatarImage.setImageResource(R.drawable.a8x);
        } else {
            String userUrl = ImageUrlHelper.adaptLogoUrl(entity.img, "45x45");
            DraweeLoader.of(holder.avatarImage).setUrl(CdnUrl.resolveUrl(userUrl)).setRoundingParams(RoundingParams.asCircle()).setPlaceholder(R.drawable.a8x).load();
        }

        // The cover comes from getListShowCover, resized through ImageUrlHelper to the fixed size
        // string.
        String url = ImageUrlHelper.adaptImageUrl(entity.getListShowCover(), getCoverSize());
        DraweeLoader.of(holder.coverImage).setUrl(url).setPlaceholder(R.drawable.m_).load();
    }

    private String getCoverSize() {
        return "373x497";
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 1, or 3 for the last item; odd positions give 2. With 5 items,
        // positions 0 and 2 give 1, position 4 gives 3, and positions 1 and 3 give 2. With 4
        // items, position 3 is odd and gives 2.
        int modulo = position % 2;
        int itemCount = getItemCount();
        if (modulo == 0) {
            if (position == itemCount || position == itemCount - 1) {
                return 3;
            }
            return 1;
        } else if (position == itemCount) {
            return 4;
        }
        return 2;
    }

    public boolean isDataEmpty() {
        // A null list counts as empty.
        return dataList == null ? true : dataList.isEmpty();
    }

    public void setOnItemClickListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps from bindItem: a tap on the avatar or nickname goes to onUserClick, and a tap
     * on the whole item goes to onItemClick with the full list and the position.
     */
    public interface OnItemActionListener {
        void onUserClick(OpusInfo info);

        void onItemClick(ArrayList<OpusInfo> dataList, OpusInfo info, int position);
    }

    public class CostarViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public View itemRoot;
        public SimpleDraweeView coverImage;
        public SVFrescoImageView avatarImage;
        public TextView nickNameText;
        public TextView titleText;
        public TextView likesText;
        public TextView viewsText;

        /**
         * Resolves each child view once, when the holder is created, so binding does no lookups.
         */
        public CostarViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.tf);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.t8);
            avatarImage = (SVFrescoImageView) itemView.findViewById(R.id.t_);
            nickNameText = (TextView) itemView.findViewById(R.id.ta);
            titleText = (TextView) itemView.findViewById(R.id.tb);
            likesText = (TextView) itemView.findViewById(R.id.tc);
            viewsText = (TextView) itemView.findViewById(R.id.td);
        }

        @Override
        public void bindData(Object data) {
            bindData((OpusInfo) data);
        }

        public void bindData(OpusInfo data) {

        }
    }

}
