package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.fanxing.shortvideo.adapter.SenseARPagerAdapter;
import com.zaltatro.fanxing.shortvideo.controller.ItemAdapterView;
import com.zaltatro.fanxing.shortvideo.controller.ListController;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * Bottom dialog showing pageable items. showDialog() shows it, cancelDialog() cancels it, and
 * showLoadState() switches the loading state.
 */
public abstract class SenseArViewImpl implements  DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, ViewPager.OnPageChangeListener, ListController, ListController.ItemClickListener {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ItemAdapterView provider;
    private Context context;
    private Dialog dialog;

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private View loadingView;
    private View failedView;

    private SenseARPagerAdapter adapter;

    public SenseArViewImpl(Context context, ItemAdapterView provider)
    {
        this.context = context;
        this.provider = provider;

        // Inflated without a parent, so the root's layout params are ignored; the window
        // attributes below set the size.
        View rootView = LayoutInflater.from(context).inflate(R.layout.k_, null);

        int screenWidth = AndroidUtils.getScreenWidth(context);
        int screenHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog = new Dialog(context, R.style.dg);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams localLayoutParams = dialogWindow.getAttributes();
        // The mask is ~0x2, clearing FLAG_DIM_BEHIND so the content behind the dialog is not
        // dimmed.
        localLayoutParams.flags = localLayoutParams.flags & (0xfffffffd);// WindowManager.LayoutParams.FLAG_DIM_BEHIND
        localLayoutParams.gravity = Gravity.BOTTOM;
        localLayoutParams.width = screenWidth;
        // Full screen width, height wrapping the content.
        localLayoutParams.height = screenHeight;
        dialogWindow.setAttributes(localLayoutParams);

        viewPager = (ViewPager) rootView.findViewById(R.id.aj3);
        indicator = (CircleIndicator) rootView.findViewById(R.id.a30);
        indicator.setFillColor(context.getResources().getColor(R.color.rh));
        indicator.setStrokeColor(context.getResources().getColor(R.color.rk));
        loadingView = rootView.findViewById(R.id.y9);
        failedView = rootView.findViewById(R.id.qq);

        adapter = new SenseARPagerAdapter(context, this.provider, this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        // Sets the indicator's initial state before any page change happens.
        onPageSelected(0);

        dialog.setContentView(rootView);
        dialog.setOnCancelListener(this);
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
    }


    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     * @see ViewPager.SCROLL_STATE_IDLE
     * @see ViewPager.SCROLL_STATE_DRAGGING
     * @see ViewPager.SCROLL_STATE_SETTLING
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {
        // Uses viewPager.getCurrentItem() rather than position. The indicator is hidden when there
        // are no items.
        if(provider.getGroupCount() > 0)
        {
            indicator.setVisibility(View.VISIBLE);
            indicator.update(provider.getGroupCount(), viewPager.getCurrentItem());
        }
        else
        {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDialog() {
        // show() can throw if the context's window is gone; the exception is only printed.
        try {
            if(dialog != null && !dialog.isShowing())
            {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancelDialog() {
        // cancel() also triggers onCancel and then onDismiss on this object.
        try {
            if(dialog != null && dialog.isShowing())
            {
                dialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per the log tags: 0 none, 1 loading, 2 load failed, 3 loaded. Other values are ignored.
     */
    @Override
    public void showLoadState(int status) {
        switch (status){
            case 0:
                FxLogger.debug("ISenseArView", "ISenseArProvider.Status.NONE");

                // States 0 to 2 are posted to the main thread, so they can be called from any
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        failedView.setVisibility(View.GONE);
                    }
                });
                break;
            case 1:
                FxLogger.debug("ISenseArView", "ISenseArProvider.Status.LOADING");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.VISIBLE);
                        failedView.setVisibility(View.GONE);
                    }
                });
                break;
            case 2:
                FxLogger.debug("ISenseArView", "ISenseArProvider.Status.LOAD_FAILED");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        failedView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 3:
                FxLogger.debug("ISenseArView", "ISenseArProvider.Status.LOAD_SUCCEED");

                // State 3 touches views directly, so it must be called on the main thread. A state
                // 0 to 2 that was posted earlier but has not yet run will override it.
                viewPager.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                failedView.setVisibility(View.GONE);

                // Reloads pages first so onPageSelected(0) reads the new item count.
                adapter.refresh();
                onPageSelected(0);
                break;
        }
    }
}
