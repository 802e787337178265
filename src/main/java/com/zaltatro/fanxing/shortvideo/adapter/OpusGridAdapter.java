/*
 * Lays out opus cards in two columns, each sized from the screen width. Each card can host a
 * nested follow strip driven by a FollowPresenter. When initPresenter has been called before views
 * are created, onCreateViewHolder sets up the strip hidden; bindFollowList then tags it with the
 * opus id and asks the presenter to load data. The presenter answers through showFollowList, which
 * fills a FollowListAdapter and sizes the strip. Taps on four areas of each card are routed, via
 * view tags, to the OpusClickListener registered with setOpusClickListener.
 */
package com.zaltatro.fanxing.shortvideo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.drawable.BgIconDrawable;
import com.zaltatro.collegeshortvideo.module.homepage.follow.FollowContract;
import com.zaltatro.collegeshortvideo.module.homepage.follow.FollowPresenterImpl;
import com.zaltatro.collegeshortvideo.module.homepage.widget.RecFlagTextView;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.widget.SVFrescoImageView;
import com.zaltatro.collegeshortvideo.widget.SkinRectFrameLayout;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.modul.listplaygif.PlayGifItem;
import com.zaltatro.fanxing.shortvideo.decoration.TrailingSpacingDecoration;
import com.zaltatro.fanxing.shortvideo.controller.impl.OpusViewBinder;
import com.zaltatro.fanxing.shortvideo.entity.OpusSection;
import com.zaltatro.fanxing.shortvideo.utils.Preconditions;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.module.colloge.CollegeVideoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频作品的瀑布流卡片布局
 */

public class OpusGridAdapter extends ViewHolderAdapter implements FollowContract.FollowView {

    private List<OpusInfo> items = new ArrayList<>();
    private Context context;
    private Fragment fragment;

    private LayoutInflater layoutInflater;

    /**
     * Card size in pixels, fixed at construction from the screen width and reused for every
     * holder.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int cornerRadius = 0;

    private boolean followEnabled = true;
    private FollowContract.FollowPresenter presenter;
    /**
     * Width of one follow tile, computed in setupFollowList and used by showFollowList to size the
     * strip.
     */
    private int followItemWidth;

    public OpusGridAdapter(Context context) {
        Preconditions.requireNonNull(context, "must set context");
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        int screenWidth = AndroidUtils.getScreenWidth(context);
        // Two columns share the screen width minus 19dp of margins. For example, a 1080px screen
        // where 19dp is 57px gives (1080 - 57) / 2 = 511.
        itemWidth = (int) ((screenWidth - AndroidUtils.dpToPx(context, 19f)) / 2f);
        // Uses a fixed 1.6 height-to-width ratio, rounded to the nearest pixel. A width of 511
        // gives 511 * 1.6 + 0.5 = 818.1, stored as 818.
        itemHeight = (int) (itemWidth * 1.6f + 0.5f);

        items.add(null);
        items.add(null);
        items.add(null);
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public OpusGridAdapter(Fragment fragment) {
        // Delegates sizing to the Context constructor, then keeps the fragment so bindOpus can use
        // the fragment-aware OpusViewBinder overload.
        this(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * Must run before the RecyclerView creates holders. Without a presenter, setupFollowList and
     * bindFollowList both do nothing and the strips stay unconfigured.
     */
    public void initPresenter() {
        this.presenter = new FollowPresenterImpl(this);
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<OpusInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.hl, parent, false);
        OpusViewHolder vh = new OpusViewHolder(view);

        //动态设置高度
        applyItemSize(vh.itemView);

        setupFollowList(vh.followList);

        return vh;
    }

    private void setupFollowList(RecyclerView followList) {
        // Cards created before initPresenter get no layout manager or adapter on their follow
        // list.
        if(this.presenter == null)
            return;

        LinearPagerLayoutManager mGridLayoutManger = new LinearPagerLayoutManager(followList.getContext());
        mGridLayoutManger.setDebugName("CategorySubDelegate##RecyclerView");
        mGridLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        followList.setLayoutManager(mGridLayoutManger);

        // Splits the card width minus 20dp of padding into four tiles, with +1 to absorb the lost
        // remainder. With itemWidth 511 and 20dp = 60px, this gives 451 / 4 + 1 = 113.
        followItemWidth = (itemWidth - AndroidUtils.dpToPx(followList.getContext(), 20f)) / 4 + 1;

        //设置4个Item的间隔
        int itemSpacing = itemWidth
                - AndroidUtils.dpToPx(followList.getContext(), 20f)
                - AndroidUtils.dpToPx(followList.getContext(), 35f) * 4;
        // Four tiles have three gaps, so the leftover space is divided by 3. For example, 31 / 3 =
        // 10px after each item.
        followList.addItemDecoration(new TrailingSpacingDecoration(itemSpacing / 3));

        // Hidden until showFollowList confirms there is data for this card.
        followList.setVisibility(View.GONE);
        FollowListAdapter followListAdapter = new FollowListAdapter();
        followList.setAdapter(followListAdapter);
    }

    @Override
    public void showFollowList(OpusInfo opusInfo, View followList) {
        // A recycled holder may now show a different opus than the one this load was started for.
        // The id stored as the tag by bindFollowList lets late results be dropped.
        if(!opusInfo.id.equals(followList.getTag()))
            return;

        OpusSection data = this.presenter.getFollowData(opusInfo.id);
        // data.type carries the total follow count here; zero or less means there is nothing to
        // show.
        if(data == null || data.opusList == null || data.type <= 0) {
            followList.setVisibility(View.GONE);
            return;
        }

        followList.setVisibility(View.VISIBLE);
        FollowListAdapter followListAdapter = (FollowListAdapter)((RecyclerView)followList).getAdapter();
        followListAdapter.setTotalCount(data.type);
        followListAdapter.setFollowOpus(opusInfo);
        followListAdapter.setItems(data.opusList);
        // Tags and data are replaced on the shared adapter, so a full refresh is needed.
        followListAdapter.notifyDataSetChanged();

        //设置宽度
        ViewGroup.LayoutParams lParams = followList.getLayoutParams();
        // Shrinks the strip to fit exactly its tiles. Two follow videos give getItemCount 3, so
        // the width is 3 * 113 = 339.
        lParams.width = followListAdapter.getItemCount() * followItemWidth;
        followList.setLayoutParams(lParams);
    }

    /**
     * 设置item的尺寸
     *
     * @param itemView
     */
    private void applyItemSize(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = itemHeight;
        lp.width = itemWidth;
        itemView.setLayoutParams(lp);

        // Only skin frame layouts support a corner radius; other roots are just resized.
        if (itemView instanceof SkinRectFrameLayout) {
            ((SkinRectFrameLayout) itemView).setRadius(cornerRadius);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindItem((OpusViewHolder) holder, position);
    }

    public void bindItem(OpusViewHolder holder, int position) {
        // Placeholder positions return null from getItem and are left unbound.
        OpusInfo item = (OpusInfo) this.getItem(position);
        if (item != null) {
            bindClickListeners(holder, item, position);
            bindOpus(holder, item, position);
        }
    }

    public void bindOpus(OpusViewHolder holder, OpusInfo item, int position) {
        if (fragment != null) {
            OpusViewBinder.bindOpusItem(fragment, holder, item, getImageSize(), followEnabled);
        } else {
            OpusViewBinder.bindOpusItem(holder, item, getImageSize(), followEnabled);
        }

        // Started after the main binding, so the follow strip's tag is reset for every new
        // position.
        bindFollowList(position, holder.followList);
    }

    public void bindFollowList(int position, RecyclerView followList) {
        if(presenter != null) {
            OpusInfo item = (OpusInfo) this.getItem(position);
            // Must be set before loadFollowList, because showFollowList compares against this tag.
            followList.setTag(item.id); //设置当前的holder所代表的OpusInfo
            presenter.loadFollowList(item, followList);
        }
    }

    /**
     * The listener hears the cells' taps; it is kept as the adapter's item click listener.
     */
    public void setOpusClickListener(OpusClickListener listener) {
        // Stored as the base adapter's listener; the view click listeners below read it back and
        // cast it to OpusClickListener.
        setOnItemClickListener(listener);
    }

    public interface OpusClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        public void onItemClick(OpusInfo Item);
        public void onDeleteClick(OpusInfo item);

        public void onFollowItemClick(OpusInfo item, int index);
    }

    /**
     * Empty implementations, so a caller can override only the callbacks it needs.
     */
    public static abstract class OpusClickListenerAdapter implements OpusClickListener {

        @Override
        public void onItemClick(View itemView, int position) {}

        @Override
        public void onItemClick(OpusInfo Item) {}

        @Override
        public void onDeleteClick(OpusInfo item) {}

        @Override
        public void onFollowItemClick(OpusInfo item, int index) {}
    }

    /**
     * Set on avatarView. It opens the college page named by the tagged opus, and ignores rapid
     * repeat taps.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isFastClick()) {

                Object data =  v.getTag(R.id.a8z);
                if (data instanceof OpusInfo) {
                    CollegeVideoActivity.launch(context, ((OpusInfo)data).college_name, new Bundle());
                }
            }
        }
    };

    /**
     * Set on titleText. It forwards to onDeleteClick with a fast-click guard, and does nothing
     * unless the registered listener is an OpusClickListener.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!ClickUtils.isFastClick()) {
                Object data =  v.getTag(R.id.a8z);
                OnItemClickListener clickListener = getOnItemClickListener();
                if (clickListener instanceof OpusClickListener && data instanceof OpusInfo) {
                    ((OpusClickListener) clickListener).onDeleteClick((OpusInfo)data);
                }
            }
        }
    };

    /**
     * Set on footerView. It forwards the tagged opus to onItemClick(OpusInfo) without a fast-click
     * guard.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data =  v.getTag(R.id.a8z);
            OnItemClickListener clickListener = getOnItemClickListener();
            if (clickListener instanceof OpusClickListener && data instanceof OpusInfo) {
                ((OpusClickListener) clickListener).onItemClick((OpusInfo)data);
            }
        }
    };

    /**
     * Set on the card root. It forwards the opus and its adapter position, both read from tags
     * stored at bind time.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object data =  v.getTag(R.id.a8z);
            Object index = v.getTag(R.id.tb);
            OnItemClickListener clickListener = getOnItemClickListener();
            if (clickListener instanceof OpusClickListener && data instanceof OpusInfo && index instanceof Integer) {
                ((OpusClickListener) clickListener).onFollowItemClick((OpusInfo)data, (int)index);
            }
        }
    };

    /**
     * Each clickable view carries its opus under R.id.a8z. The listeners read this tag, so they
     * can be shared objects rather than one per holder.
     */
    public void bindClickListeners(OpusViewHolder holder, OpusInfo item, int position) {
        holder.avatarView.setTag(R.id.a8z, item);
        holder.avatarView.setOnClickListener(contentClickListener);

        //删除
        holder.titleText.setTag(R.id.a8z, item);
        holder.titleText.setOnClickListener(deleteClickListener);

        holder.rootView.setTag(R.id.a8z, item);
        // The root also carries the position under R.id.tb, which followClickListener needs for
        // onFollowItemClick.
        holder.rootView.setTag(R.id.tb, position);
        holder.rootView.setOnClickListener(followClickListener);

        holder.footerView.setTag(R.id.a8z, item);
        holder.footerView.setOnClickListener(avatarClickListener);

    }

    /**
     * Fixed size string handed to OpusViewBinder for every cover request.
     */
    public String getImageSize() {
        return "373x497";
    }

    @Override
    public int getItemCount() {
        // Counts the base adapter's dataList.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates by column parity. For example, with count 5, positions 0 and 2 give 0, 1 and
        // 3 give 1, and the last even position 4 gives 2. Value 3 is returned only when position
        // equals count.
        int offset = position % 2;
        int count = getItemCount();

        if (offset == 0) {
            if (position == count || position == count - 1) {
                return 2;
            } else {
                return 0;
            }
        } else {
            if (position == count) {
                return 3;
            } else {
                return 1;
            }
        }
    }

    @Override
    public void addData(List dataList) {
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        int addCount = dataList.size();
        // New rows start at the old size, so only the appended range is announced to the
        // RecyclerView.
        int positionStart = this.dataList.size();
        this.dataList.addAll(dataList);

        notifyItemRangeInserted(positionStart, addCount);
    }

    public void prependItems(List<OpusInfo> dataList) {
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        int addCount = dataList.size();
        this.dataList.addAll(0, dataList);

        // Every existing row shifts down, so a full refresh is used instead of a range insert.
        notifyDataSetChanged();
    }

    public List<PlayGifItem> buildGifItems(RecyclerView recyclerView, int firstVisible, int lastVisible) {
        List<PlayGifItem> gifItemList = new ArrayList<>();

        return gifItemList;
    }

    public static class OpusViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public View rootView;
        public TextView titleText;
        public ImageView coverImage;

        public SVFrescoImageView frescoCover;
        public TextView playCountText;
        public TextView avatarView;
        public TextView nameText;
        public RecyclerView followList;
        public View divider;
        public View footerView;
        public RecFlagTextView flagText; //推荐标签

        public OpusViewHolder(View itemView) {
            super(itemView);

            // Keeps the card root separately so it can carry tags and the follow-click listener.
            rootView = itemView;

            titleText = (TextView) itemView.findViewById(R.id.tb);
            coverImage = (ImageView) itemView.findViewById(R.id.t8);
            frescoCover = (SVFrescoImageView) itemView.findViewById(R.id.t_);
            playCountText = (TextView) itemView.findViewById(R.id.ta);
            avatarView = (TextView) itemView.findViewById(R.id.a9_);
            nameText = (TextView) itemView.findViewById(R.id.tg);
            followList = (RecyclerView) itemView.findViewById(R.id.a99);
            divider = itemView.findViewById(R.id.a90);

            footerView = itemView.findViewById(R.id.mt);
            // Uses ViewUtils.findView instead of findViewById, like the other lookups but through
            // that helper.
            flagText = (RecFlagTextView) ViewUtils.findView(itemView, R.id.a97);

            rootView.setBackground(BgIconDrawable.createWithColor("#10FFFFFF", R.drawable.a9m, 1f));
        }

        @Override
        public void bindData(Object obj) {
            bind((OpusInfo)obj);
        }

        public void bind(OpusInfo data) {
        }
    }
}
