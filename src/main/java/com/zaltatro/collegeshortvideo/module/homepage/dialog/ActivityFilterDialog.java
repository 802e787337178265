/*
 * Builds a filter dialog with two single-choice tab groups, a content Range and a wish label list
 * fetched from the server, and posts the confirmed pair as a FilterInfo on the default EventBus.
 * getInstance keeps one dialog per Activity. show reloads the labels and resets both groups to the
 * last confirmed selection, so tab changes made without confirming are dropped on reopen. While
 * the dialog is open, the in-progress choice lives in each group's view tag, and only
 * submitSelection copies it into selectedRange and selectedWish. The groups keep each other
 * consistent: picking RECOMMEND forces the unlimited label, and picking a concrete label while on
 * RECOMMEND moves the range to COUNTRY.
 */
package com.zaltatro.collegeshortvideo.module.homepage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.module.homepage.model.FilterInfo;
import com.zaltatro.collegeshortvideo.module.wish.entity.WishEntity;
import com.zaltatro.collegeshortvideo.module.wish.presenter.WishContract;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishStatusProtocol;
import com.zaltatro.collegeshortvideo.widget.DynamicGridLayout;
import com.zaltatro.collegeshortvideo.widget.DynamicRadioGroupLayout;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.list.DefaultListStatusView;
import com.zaltatro.fanxing.core.common.list.ListStatusView;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.ui.UpdateSchoolFragment;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.modul.mobilelive.follow.dialog.BaseDialog;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityFilterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Cached dialog, replaced whenever getInstance is called with a different Activity.
     */
    private static ActivityFilterDialog instance;
    private static final Range DEFAULT_RANGE = Range.RECOMMEND;
    /**
     * Shared sentinel label that is always the first wish tab; selections are compared against it
     * with equals, and its label_id is never assigned in this class.
     */
    private static final WishEntity UNLIMITED_WISH = new WishEntity();

    static {
        UNLIMITED_WISH.label_name = "不限";
    }

    private View contentView;
    private DynamicRadioGroupLayout wishGroup;
    private DynamicRadioGroupLayout rangeGroup;
    private ListStatusView statusView;
    /**
     * Last confirmed selection. The group tags hold the unconfirmed choice until submitSelection
     * copies them here.
     */
    private Range selectedRange = DEFAULT_RANGE;
    private WishEntity selectedWish = UNLIMITED_WISH;
    /**
     * Padding in pixels applied to the left and right of every tab.
     */
    private final int horizontalPadding;
    private int windowWidth;
    private int windowHeight;

    /**
     * Offline taps only show a toast and do not start a request.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = FxApplication.appContext;
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.makeText(context, context.getResources().getString(R.string.vw));
            } else {
                // 重新获取个性标签
                loadWishes();
            }
        }
    };

    private WishStatusProtocol wishLoader = new WishStatusProtocol(FxApplication.appContext);

    private ActivityFilterDialog(Activity activity) {
        super(activity);
        horizontalPadding = AndroidUtils.dpToPx(activity, 15.0F);
        if (windowHeight == 0 || windowWidth == 0) {
            // Full screen width in pixels, while the height stays WRAP_CONTENT so the dialog sizes
            // to its tabs.
            windowWidth = AndroidUtils.getScreenWidth(this.activity);
            windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (contentView == null) {
            initView();
        }
        showDialog(windowWidth, windowHeight, true);
    }


    /**
     * The same dialog is returned while the Activity is the same. A different Activity gets a new
     * dialog that keeps the confirmed selection.
     */
    public static ActivityFilterDialog getInstance(Activity activity) {
        // The outer check skips locking when the same Activity asks again; the inner check repeats
        // it under the lock.
        if (instance == null || instance.activity != activity) {
            synchronized (ActivityFilterDialog.class){
                if (instance == null || instance.activity != activity) {
                    // Only the confirmed selection is carried over, not the old dialog's
                    // unconfirmed tag state.
                    ActivityFilterDialog old = instance;
                    instance = new ActivityFilterDialog(activity);
                    if (old != null) {
                        instance.selectedRange = old.selectedRange;
                        instance.selectedWish = old.selectedWish;
                    }
                }
            }
        }
        return instance;
    }

    /**
     * loadWishes may rebuild the wish tabs from cache first, then refreshSelection resets both
     * groups to the confirmed fields, discarding earlier unconfirmed choices. requestLayout
     * follows because tab children may have been replaced.
     */
    public void show() {
        loadWishes();
        refreshSelection();
        contentView.requestLayout();
        dialog.show();
    }

    /**
     * Reads the cached list in WishContract. The failure paths use it to show the retry state only
     * when there is nothing to display.
     */
    private boolean isWishEmpty() {
        return WishContract.getInstance().getWishes().isEmpty();
    }

    /**
     * Shows loading, then shows cached labels at once if any exist, then queries the server. A
     * non-empty reply replaces and persists the cache and rebuilds the tabs. A failure or an empty
     * reply shows the retry state only when the cache is empty, so cached tabs stay visible on
     * error.
     */
    private void loadWishes() {
        statusView.showLoading();
        if (WishContract.getInstance().getWishes().size() > 0) {
            fillWishTabs(wishGroup, WishContract.getInstance().getWishes());
            statusView.showContent();
        }

        wishLoader.queryStatus(new HttpProtocol.TypedListCallback<WishEntity>() {
            @Override
            public void onNetworkError() {
                // Network errors go through the same failure path; the code and message are not
                // read there.
                onFail(404, "网络错误");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isWishEmpty()) {
                    statusView.showRetryState(R.drawable.a_r, "加载失败，点击重试", retryListener);
                }
            }

            @Override
            public void onItems(List<WishEntity> wishList) {
                if (wishList != null && wishList.size() > 0) {
                    WishContract.getInstance().replaceWishes(wishList);
                    WishContract.getInstance().saveWishes();
                    fillWishTabs(wishGroup, WishContract.getInstance().getWishes());
                    statusView.showContent();
                } else if (isWishEmpty()) {
                    statusView.showRetryState(R.drawable.a95, "加载失败，点击重试", retryListener);
                }
            }
        });
    }

    /**
     * Inflates the layout once and wires the cancel and confirm buttons to onClick. Range tabs are
     * built here, while wish tabs are built only when labels arrive.
     */
    private void initView() {
        contentView = activity.getLayoutInflater().inflate(R.layout.x, null);
        ViewUtils.findView(contentView, R.id.e6).setOnClickListener(this);
        ViewUtils.findView(contentView, R.id.e7).setOnClickListener(this);
        wishGroup = (DynamicRadioGroupLayout) ViewUtils.findView(contentView, R.id.e9);
        rangeGroup = (DynamicRadioGroupLayout) ViewUtils.findView(contentView, R.id.e_);
        fillRangeTabs(rangeGroup);

        statusView = new DefaultListStatusView();
        statusView.bindViews(contentView);
    }

    /**
     * Adds one tab per Range, 29dp high with 5dp top and bottom margins and a 10dp right margin.
     * The same LayoutParams object is passed for every child.
     */
    private void fillRangeTabs(DynamicRadioGroupLayout layout) {
        layout.removeAllViews();
        DynamicGridLayout.LayoutParams lp = new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(layout.getContext(), 29.0F));
        lp.topMargin = AndroidUtils.dpToPx(layout.getContext(), 5.0F);
        lp.bottomMargin = AndroidUtils.dpToPx(layout.getContext(), 5.0F);
        lp.rightMargin = AndroidUtils.dpToPx(layout.getContext(), 10.0F);
        CheckedTextView child;
        List<Range> list = Arrays.asList(Range.RECOMMEND, Range.COUNTRY, Range.CITY, Range.SCHOOL);
        for (Range range : list) {
            child = createTab(layout.getContext(), range, range.getValue());
            // A Range with empty text would be hidden; all four enum values have text, so every
            // range tab is shown.
            child.setVisibility(TextUtils.isEmpty(range.getValue()) ? View.GONE : View.VISIBLE);
            child.setChecked(range.equals(selectedRange));
            child.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            layout.addView(child, lp);
        }
        // The group tag holds the currently chosen Range.
        layout.setTag(selectedRange);
        layout.setOnCheckedChangeListener(new DynamicRadioGroupLayout.OnCheckedChangeListener() {
            @Override
            public boolean onInterceptCheck(DynamicRadioGroupLayout parent, View child, boolean currentChecked) {
                // Tapping SCHOOL while the user session has no school opens the set-school prompt
                // and returns true; other taps fall back to the default interception.
                if (child.getTag() == Range.SCHOOL && TextUtils.isEmpty(UserSession.getSchool())) {
                    showSetSchoolDialog();
                    return true;
                } else {
                    return super.onInterceptCheck(parent, child, currentChecked);
                }
            }

            @Override
            public void onCheckedChanged(DynamicRadioGroupLayout parent, View child, boolean currentChecked) {
                parent.setTag(child.getTag());
                // Choosing RECOMMEND while a concrete label is selected clicks the unlimited wish
                // tab. That tab is excluded from the wish group's own rule, so the two listeners
                // do not trigger each other in a loop.
                if (Range.RECOMMEND.equals(child.getTag()) && !UNLIMITED_WISH.equals(wishGroup.getTag())) {
                    for (int i = 0; i < wishGroup.getChildCount(); i++) {
                        child = wishGroup.getChildAt(i);
                        if (child.getTag().equals(UNLIMITED_WISH)) {
                            // 同时选中个性标签不限项
                            child.performClick();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Prepends UNLIMITED_WISH to the server labels, so cached labels [A, B] give three tabs:
     * unlimited, A, B. A tab is checked when its entity equals selectedWish.
     */
    private void fillWishTabs(DynamicRadioGroupLayout layout, List<WishEntity> wishs) {
        layout.removeAllViews();
        DynamicGridLayout.LayoutParams lp = new DynamicGridLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AndroidUtils.dpToPx(layout.getContext(), 29.0F));
        lp.topMargin = AndroidUtils.dpToPx(layout.getContext(), 5.0F);
        lp.bottomMargin = AndroidUtils.dpToPx(layout.getContext(), 5.0F);
        lp.rightMargin = AndroidUtils.dpToPx(layout.getContext(), 10.0F);
        CheckedTextView child;
        List<WishEntity> labels = new ArrayList<>();
        labels.add(UNLIMITED_WISH);
        labels.addAll(wishs);
        for (WishEntity wish : labels) {
            child = createTab(layout.getContext(), wish, wish.label_name);
            child.setChecked(wish.equals(selectedWish));
            child.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            layout.addView(child, lp);
        }
        layout.setTag(selectedWish);
        layout.setOnCheckedChangeListener(new DynamicRadioGroupLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DynamicRadioGroupLayout parent, View child, boolean currentChecked) {
                parent.setTag(child.getTag());
                // Choosing a concrete label while the range is RECOMMEND clicks the COUNTRY tab.
                // COUNTRY does not trigger the range group's rule, so clicks stop there.
                if ((!UNLIMITED_WISH.equals(child.getTag())) && Range.RECOMMEND.equals(rangeGroup.getTag())) {
                    for (int i = 0; i < rangeGroup.getChildCount(); i++) {
                        child = rangeGroup.getChildAt(i);
                        if (child.getTag().equals(Range.COUNTRY)) {
                            child.performClick();
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * The tag carries the Range or WishEntity. The listeners, the selection updates and
     * submitSelection read it back and cast it.
     */
    private CheckedTextView createTab(Context context, Object tag, String text) {
        CheckedTextView tab = new CheckedTextView(context);
        tab.setBackgroundResource(R.drawable.b4);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tab.setTextColor(Color.WHITE);
        tab.setText(text);
        tab.setTag(tag);
        tab.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        return tab;
    }

    private void refreshSelection() {
        updateWishSelection();
        updateRangeSelection();
    }

    /**
     * Sets the group tag and each tab's checked state from selectedRange; the instanceof check
     * skips children that are not tabs.
     */
    private void updateRangeSelection() {
        if (rangeGroup != null) {
            rangeGroup.setTag(selectedRange);
            for (int i = 0, childCount = rangeGroup.getChildCount(); i < childCount; i++) {
                View child = rangeGroup.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView checkedTextView = (CheckedTextView) child;
                    Range range = (Range) checkedTextView.getTag();
                    checkedTextView.setChecked(selectedRange.equals(range));
                }
            }
        }
    }

    /**
     * Same as updateRangeSelection, but driven by selectedWish.
     */
    private void updateWishSelection() {
        if (wishGroup != null) {
            wishGroup.setTag(selectedWish);
            for (int i = 0, childCount = wishGroup.getChildCount(); i < childCount; i++) {
                // 只修改类型是CheckedTextView
                View child = wishGroup.getChildAt(i);
                if (child instanceof CheckedTextView) {
                    CheckedTextView checkedTextView = (CheckedTextView) child;
                    WishEntity tag = (WishEntity) checkedTextView.getTag();
                    checkedTextView.setChecked(selectedWish.equals(tag));
                }
            }
        }
    }

    @Override
    protected View createContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e6: // 取消
                dismissDialog();
                break;
            case R.id.e7: // 确定
                // The selection is submitted before the dialog closes, so the posted event carries
                // the groups' current tags.
                submitSelection();
                dismissDialog();
                break;
        }
    }

    /**
     * Copies both group tags into the confirmed fields and posts a FilterInfo with the range and
     * the selected label's label_id. The unlimited choice posts UNLIMITED_WISH's label_id.
     */
    private void submitSelection() {
        selectedRange = (Range) rangeGroup.getTag();
        selectedWish = (WishEntity) wishGroup.getTag();
        FilterInfo event = new FilterInfo();
        event.range = selectedRange;
        event.label = selectedWish.label_id;
        EventBus.getDefault().post(event);
    }

    /**
     * Dispatches a tracking event, then shows a confirm prompt. The positive button opens
     * UpdateSchoolFragment in a container activity with a fixed city argument.
     */
    private void showSetSchoolDialog() {
        BiController.getInstance().dispatch(TrackEvent.event13693);
        DialogUtils.showHighlightConfirmDialog(getActivity(),
                "设置学校",
                "先设置你的学校信息，才能查看所在校园的内容哦",
                "去设置",
                "取消",
                false,
                false,
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        Bundle outBundle = new Bundle();
                        outBundle.putString(UpdateSchoolFragment.cityArgKey, "北京市");
                        SVFragContainerActivity.startFragContainerWithTitle(getActivity(), UpdateSchoolFragment.class, "大学", outBundle);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Restores the defaults in the fields and the tabs, then posts the event at once. This works
     * without the dialog being shown.
     */
    public void reset() {
        selectedRange = DEFAULT_RANGE;
        selectedWish = UNLIMITED_WISH;
        updateWishSelection();
        updateRangeSelection();
        submitSelection();
    }

    /**
     * Each value carries its tab text, and fillRangeTabs adds the tabs in declaration order.
     */
    public enum Range {

        // 推荐、全国、城市、校园
        RECOMMEND("推荐"),
        COUNTRY("全国"),
        CITY("同城"),
        SCHOOL("同校");

        private String value;

        Range(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


}
