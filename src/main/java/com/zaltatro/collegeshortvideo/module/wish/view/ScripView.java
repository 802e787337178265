/*
 * Shows received scrips as a swipeable stack of cards and passes user actions to a presenter.
 * setPresenter comes first, then initView wires the pager, its CardTransformer and the
 * InnerAdapter. The listeners call the presenter, so it must be set before any page change or
 * click. Data arrives through showScrips, which replaces or extends the adapter's list and redraws
 * it, and selecting the last page asks for the next page. The bottom button either opens a chat
 * for an applied scrip or asks the presenter to apply it, and onScripApplied redraws the cards,
 * the button label and the count.
 */
package com.zaltatro.collegeshortvideo.module.wish.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.image.BorderTransform;
import com.zaltatro.collegeshortvideo.module.wish.entity.ScripEntity;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.ScripContract;
import com.zaltatro.collegeshortvideo.module.wish.transformer.CardTransformer;
import com.zaltatro.common.im.ImManager;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.list.DefaultListStatusView;
import com.zaltatro.fanxing.core.common.list.ListStatusView;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小纸条相关界面
 */
public class ScripView implements View.OnClickListener, ScripContract.View2 {
    /**
     * Set in initView and used by onClick to finish the screen and to open other screens.
     */
    private Activity activity;

    private InnerAdapter adapter;
    private ViewPager viewPager;
    private TextView countText;
    private TextView actionButton;
    private CardTransformer cardTransformer;

    private ListStatusView statusHelper;
    private ScripContract.Presenter presenter;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateActionButton();
            // if viewPager need loadmore
            if (position + 2 > adapter.getCount()) {
                presenter.loadNextPage();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Context context = FxApplication.appContext;
            // When offline it shows a toast and skips the refresh, so the retry state stays on
            // screen.
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.makeText(context, context.getResources()
                        .getString(R.string.vw));
                return;
            }

            presenter.refresh();
        }
    };


    public ScripView() {
        // Created here so that bindViews, called from initView, has a helper to delegate to.
        statusHelper = new DefaultListStatusView();
    }

    @Override
    public void setPresenter(ScripContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initView(Activity activity, View rootView) {
        this.activity = activity;

        // The status helper must be bound before the presenter can show loading, content or retry
        // states.
        bindViews(rootView);
        StatusBarUtils.setupStatusBar(this.activity, ViewUtils.findView(rootView, R.id.kd));
        if (activity instanceof BaseUIActivity) {
            ((BaseUIActivity) activity).setSlidingEnabled(false);
        }

        countText = (TextView) ViewUtils.findView(rootView, R.id.kh);
        viewPager = (ViewPager) ViewUtils.findView(rootView, R.id.ki);
        actionButton = (TextView) ViewUtils.findView(rootView, R.id.kk);
        // The view itself is passed as the click listener, so avatar and nickname taps on any card
        // reach onClick.
        adapter = new InnerAdapter(activity, this);


        cardTransformer = new CardTransformer();

        // Keeping two pages on each side attaches at most five cards, which matches the
        // transformer's range of two and fits the adapter's six pre-inflated views.
        viewPager.setOffscreenPageLimit(2);
        // With reverse drawing order, lower-index pages are drawn last, so the current card
        // overlaps the shrunken cards that slide in behind it from the right.
        viewPager.setPageTransformer(true, cardTransformer);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(pageChangeListener);

        actionButton.setOnClickListener(this);
        ViewUtils.findView(rootView, R.id.ke).setOnClickListener(this);

        updateCountText();
    }

    /**
     * The label follows the same rule as the button's click: apply_status 1 means "私聊" (chat), and
     * anything else means "通过" (approve).
     */
    private void updateActionButton() {
        if (actionButton != null) {
            ScripEntity data = adapter.getItem(viewPager.getCurrentItem());
            if ((data != null) && (data.apply_status == 1)) {
                actionButton.setText("私聊");
            } else {
                actionButton.setText("通过");
            }
        }
    }

    @Override
    public void bindViews(View rootView) {
        statusHelper.bindViews(rootView);
    }

    @Override
    public void showContent() {
        statusHelper.showContent();
    }

    @Override
    public void showLoading() {
        statusHelper.showLoading();
    }

    @Override
    public void showActionState(int imageResId, String message, View.OnClickListener listener) {
        statusHelper.showActionState(imageResId, message, listener);
    }

    @Override
    public void showRetryState(int imageResId, String message, View.OnClickListener listener) {
        statusHelper.showRetryState(imageResId, message, listener);
    }


    @Override
    public void showScrips(boolean firstPage, List<ScripEntity> scripEntities) {
        // An empty result shows the retry state only when nothing is loaded yet. After earlier
        // pages it keeps the current cards on screen.
        if (scripEntities == null || scripEntities.size() == 0) {
            if (adapter.getCount() == 0) {
                showRetryState(R.drawable.a_8, "还没有人报名活动~", refreshListener);
            } else {
                showContent();
            }
            return;
        }

        showContent();

        // For the first page the adapter clears its list, so a refresh replaces the cards. Later
        // pages are appended.
        adapter.addData(firstPage, scripEntities);
        adapter.notifyDataSetChanged();

        // This is posted so it runs after the pager has rebuilt its pages for the new data. It
        // gives the new children their card scale, offset and alpha.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                applyCardTransform();
            }
        });


        updateActionButton();
        updateCountText();
    }

    /**
     * Applies the transformer by hand to every attached page. Each page's offset is measured in
     * page widths from the current scroll.
     */
    private void applyCardTransform() {
        if (cardTransformer != null) {
            final int scrollX = viewPager.getScrollX();
            final int childCount = viewPager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = viewPager.getChildAt(i);
                final ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

                // Decor children are not pages, so they keep their layout untouched.
                if (lp.isDecor) {
                    continue;
                }

                // With a width of 1000 and scrollX 2000, a child whose left edge is at 3000 gets
                // 1.0, and the child at 2000 gets 0.
                final float transformPos = (float) (child.getLeft() - scrollX) / viewPager.getWidth();

                cardTransformer.transformPage(child, transformPos);
            }
        }
    }

    @Override
    public void onScripApplied(ScripEntity scripEntity) {
        // Because getItemPosition returns POSITION_NONE, this rebinds every attached card, so the
        // applied marker on the changed scrip appears.
        adapter.notifyDataSetChanged();
        updateActionButton();
        updateCountText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ke:
                activity.finish();
                break;
            // These are the avatar and nickname views of a card. instantiateItem stores that
            // card's entity under tag R.id.i.
            case R.id.kn:
            case R.id.kp: {
                ScripEntity scripEntity = (ScripEntity) v.getTag(R.id.i);
                AppNavigator.openMineHome(activity, scripEntity.userid, "小纸条");
            }
            break;
            case R.id.kk: {
                // The button always acts on the currently selected page. An applied scrip opens a
                // chat, and any other scrip is sent to the presenter to apply.
                ScripEntity data = adapter.getItem(viewPager.getCurrentItem());
                if (data != null) {
                    if (data.apply_status == 1) {
                        AppNavigator.openChat(activity, ImManager
                                .createSimpleUser(data.userid, data.gender, data.pic, data.nickname));
                    } else {
                        presenter.applyScrip(data);
                    }
                }
            }
            break;
        }
    }

    /**
     * Counts scrips with apply_status 1 against the total. For 5 scrips with 2 applied the text
     * reads "已通过2人，共同收到5人的小纸条". With no scrips the text is hidden.
     */
    private void updateCountText() {
        List<ScripEntity> scripEntities = adapter.getItems();
        int totalCount = scripEntities.size();
        int applyedCount = 0;
        for (ScripEntity scripEntity : scripEntities) {
            if (scripEntity.apply_status == 1) {
                applyedCount++;
            }
        }
        if (applyedCount == 0 && totalCount > 0) {
            ViewUtils.show(countText);
            countText.setText(String.format("共同收到%d人的小纸条", totalCount));
        } else if (applyedCount > 0 && totalCount > 0) {
            ViewUtils.show(countText);
            countText.setText(String.format("已通过%d人，共同收到%d人的小纸条", applyedCount, totalCount));
        } else {
            ViewUtils.hide(countText);
        }
    }

    /**
     * Serves cards from a fixed pool of six pre-inflated views instead of inflating one per page.
     * A view whose parent is null is free, and destroyItem frees a view by removing it from the
     * pager.
     */
    public class InnerAdapter extends PagerAdapter {
        private List<ScripEntity> items;
        private List<ViewHolder> holders;
        private android.graphics.drawable.Drawable maleIcon;
        private android.graphics.drawable.Drawable femaleIcon;

        public InnerAdapter(Context context, View.OnClickListener clickListener) {
            maleIcon = context.getResources().getDrawable(R.drawable.a__);
            femaleIcon = context.getResources().getDrawable(R.drawable.a_2);
            // setCompoundDrawables uses the drawables' existing bounds, so the bounds are set here
            // once at their natural size.
            maleIcon.setBounds(0, 0, maleIcon.getMinimumWidth(), maleIcon.getMinimumHeight());
            femaleIcon.setBounds(0, 0, femaleIcon.getMinimumWidth(), femaleIcon.getMinimumHeight());


            this.items = new ArrayList<>();
            this.holders = new ArrayList<>(6);
            for (int i = 0; i < 6; i++) {
                ViewHolder viewHolder = new ViewHolder();
                View convertView = LayoutInflater.from(context).inflate(R.layout.ba, null, false);
                viewHolder.itemView = convertView;
                viewHolder.cardBackground = ViewUtils.findView(convertView, R.id.km);
                viewHolder.avatarImage = (ImageView) ViewUtils.findView(convertView, R.id.kn);
                viewHolder.nicknameText = (TextView) ViewUtils.findView(convertView, R.id.kp);
                viewHolder.backgroundImage = (ImageView) ViewUtils.findView(convertView, R.id.kl);
                viewHolder.applyStatusView = ViewUtils.findView(convertView, R.id.kx);
                viewHolder.masterBadge = (ImageView) ViewUtils.findView(convertView, R.id.ko);
                viewHolder.applyContentText = (TextView) ViewUtils.findView(convertView, R.id.kw);
                viewHolder.schoolText = (TextView) ViewUtils.findView(convertView, R.id.kr);
                viewHolder.gradeText = (TextView) ViewUtils.findView(convertView, R.id.ks);
                viewHolder.professionText = (TextView) ViewUtils.findView(convertView, R.id.kt);

                viewHolder.avatarImage.setOnClickListener(clickListener);
                viewHolder.nicknameText.setOnClickListener(clickListener);

                // Each card gets a rounded, semi-transparent dark background with a 10dp corner
                // radius.
                viewHolder.cardBackground.setBackgroundDrawable(BorderTransform
                        .createRoundRectDrawable(Color.parseColor("#CC181928"), AndroidUtils
                                .dpToPx(FxApplication.appContext, 10f)));

                holders.add(viewHolder);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public ScripEntity getItem(int index) {
            return items.get(index);
        }

        /**
         * The list is replaced when firstPage is true and appended to otherwise. Duplicates across
         * pages are kept as they come.
         */
        public void addData(boolean firstPage, List<ScripEntity> scripEntities) {
            if (firstPage) {
                items.clear();
            }
            items.addAll(scripEntities);
        }

        /**
         * Returns the adapter's own list rather than a copy. updateCountText reads it directly.
         */
        public List<ScripEntity> getItems() {
            return items;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the card view itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (DebugLog.debug)
                DebugLog.infoTag("ScripView", "destroyItem position:" + position);
            // Removing the view clears its parent, which returns its holder to the free pool for
            // the next instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all attached
            // pages. That is how changed entity fields are shown again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (DebugLog.debug)
                DebugLog.infoTag("ScripView", "instantiateItem position:" + position);

            ScripEntity scripEntity = items.get(position);
            View resultView = null;
            // Takes the first holder not attached to any parent, binds it to this position's
            // entity and stops.
            for (ViewHolder holder : holders) {
                if (null == holder.itemView.getParent()) {
                    resultView = holder.itemView;
                    container.addView(holder.itemView);
                    // The tags let onClick find which scrip's avatar or nickname was tapped.
                    holder.avatarImage.setTag(R.id.i, scripEntity);
                    holder.nicknameText.setTag(R.id.i, scripEntity);
                    Glide.with(resultView.getContext()).load(scripEntity.pic)
                            .into(holder.backgroundImage);

                    Glide.with(resultView.getContext()).load(scripEntity.pic)
                            .into(holder.avatarImage);

                    holder.nicknameText.setText(scripEntity.nickname);
                    // Empty school, grade or profession values are hidden rather than shown as
                    // blank lines.
                    holder.schoolText.setVisibility(TextUtils.isEmpty(scripEntity.school) ? View.GONE : View.VISIBLE);
                    holder.gradeText.setVisibility(TextUtils.isEmpty(scripEntity.grade) ? View.GONE : View.VISIBLE);
                    holder.professionText.setVisibility(TextUtils.isEmpty(scripEntity.profession) ? View.GONE : View.VISIBLE);
                    holder.schoolText.setText(scripEntity.school);
                    holder.gradeText.setText(scripEntity.grade);
                    holder.professionText.setText(scripEntity.profession);
                    holder.applyContentText.setText(scripEntity.apply_content);
                    // The content text is made non-clickable and non-focusable, so it does not
                    // consume taps or focus on the card.
                    holder.applyContentText.setClickable(false);
                    holder.applyContentText.setFocusable(false);
                    holder.applyContentText.setFocusableInTouchMode(false);

                    android.graphics.drawable.Drawable drawable = null;
                    // Gender 2 uses the female icon and gender 1 the male icon. Any other value
                    // sets null, which also clears an icon left on a reused view.
                    if (scripEntity.gender == 2) {
                        drawable = femaleIcon;
                    } else if (scripEntity.gender == 1) {
                        drawable = maleIcon;
                    }
                    holder.nicknameText.setCompoundDrawables(null, null, drawable, null);
                    // master_status 2 shows the badge, and apply_status 1 shows the applied
                    // marker.
                    holder.masterBadge.setVisibility(scripEntity.master_status == 2 ? View.VISIBLE : View.GONE);
                    holder.applyStatusView.setVisibility(scripEntity.apply_status == 1 ? View.VISIBLE : View.GONE);
                    break;
                }
            }
            return resultView;
        }

        /**
         * Holds the views of one pre-inflated card so binding avoids repeated lookups.
         */
        class ViewHolder {
            private View itemView;
            private View cardBackground;
            private ImageView avatarImage;
            private TextView nicknameText;
            private TextView schoolText;
            private TextView gradeText;
            private TextView professionText;
            private ImageView masterBadge;
            private ImageView backgroundImage;
            private TextView applyContentText;
            private View applyStatusView;
        }
    }

}
