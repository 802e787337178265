/*
 * Activity base that wraps its content in a SlidingMenu with a transparent menu view. When the
 * menu opens, the activity finishes with no transition. The sliding view is attached after each
 * setContentView or addContentView while isEnableAutoAttachSlidingView is true, but only once,
 * because the built menu is kept. The slide style is read from the launching intent's SLIDE_STYLE
 * extra. Enter and exit animation hooks run in onCreate and after finish when
 * isEnableActivityAnimal allows. Page-scroll callbacks go to onSlidingPageScrolled and to an
 * optional outside listener.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.helper.AppManager;
import com.zaltatro.shortvideo.common.util.TraceLog;
import com.zaltatro.shortvideo.widget.slidingmenu.CustomViewAbove;
import com.zaltatro.shortvideo.widget.slidingmenu.SlidingMenu;

@SuppressWarnings({"ConstantConditions"})
public class AbsSlideFragmentActivity extends AbsFragmentActivity {
    // Intent extra key for the style passed to attachToActivity.
    public static final String SLIDE_STYLE = ":slideStyle";
    private SlidingMenu slidingMenu;
    // 0 until onCreate reads the extra.
    private int slideStyle = 0;
    private CustomViewAbove.OnPageChangeListener mOnPageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to 1 when the launching intent has no such extra.
        this.slideStyle = getIntent().getIntExtra(SLIDE_STYLE, 1);
        if (isEnableAutoAttachSlidingView()) {
            // Sets the window background to a colour with alpha 0, matching the transparent menu
            // view.
            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }

        if (this.isEnableActivityAnimal()) {
            onSetActivityEnterAnimal();//activity启动动画
        }
        AppManager.attach(this, false);
    }

    protected boolean isEnableActivityAnimal() {
        return true;
    }

    // Both the enter and exit hooks fall back to this one, which does nothing by default.
    protected void onSetActivityAnimal() {
    }

    /**
     * activity enter animal
     */
    protected void onSetActivityEnterAnimal() {
        onSetActivityAnimal();
    }

    /**
     * activity outer animal
     */
    protected void onSetActivityOuterAnimal() {
        onSetActivityAnimal();
    }

    @Override
    public void finish() {
        // The exit hook runs after super.finish, the point where a transition override for a
        // closing activity takes effect.
        super.finish();
        if (this.isEnableActivityAnimal()) {
            onSetActivityOuterAnimal();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 附着slide侧滑动view
     */
    protected void attachSlidingView() {
        // Guards against repeated content calls attaching a second sliding menu.
        if (slidingMenu == null) {
            View menu = new View(this);
            menu.setBackgroundColor(Color.TRANSPARENT);

            slidingMenu = buildSlidingMenu();
            slidingMenu.setMenu(menu);
            slidingMenu.setMode(0);
            slidingMenu.setTouchModeAbove(1);
            slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
                @Override
                public void onOpened() {
                    TraceLog.trace("***********SlidingMenu.OnOpened->finish activity!!!***************");
                    // The menu opening means the content has slid fully aside, so the activity is
                    // finished.
                    onSlidingFinished();
                }
            });
            slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                }
            });
            slidingMenu.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                              int positionOffsetPixels) {
                    // The internal hook runs before the optional outside listener.
                    onSlidingPageScrolled(position, positionOffset, positionOffsetPixels);
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrollStateChanged(state);
                    }
                }
            });

            // Uses the style read from the intent in onCreate.
            slidingMenu.attachToActivity(this, slideStyle, true);
            slidingMenu.setFadeEnabled(false);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (this.isEnableAutoAttachSlidingView()) {
            this.attachSlidingView();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (this.isEnableAutoAttachSlidingView()) {
            this.attachSlidingView();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (this.isEnableAutoAttachSlidingView()) {
            this.attachSlidingView();
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        if (this.isEnableAutoAttachSlidingView()) {
            this.attachSlidingView();
        }
    }

    // Subclasses override this to supply their own SlidingMenu.
    protected SlidingMenu buildSlidingMenu() {
        return new SlidingMenu(this);
    }

    protected void onSlidingPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {
    }

    protected boolean isEnableAutoAttachSlidingView() {
        return true;
    }

    // Like the other sliding setters, this does nothing until the sliding view has been attached.
    public void setSlidingTouchMode(int mode) {
        if (this.slidingMenu != null) {
            this.slidingMenu.setTouchModeAbove(mode);
        }
    }

    public void setSlidingEnabled(boolean enable) {
        if (this.slidingMenu != null) {
            this.slidingMenu.setSlidingEnabled(enable);
        }
    }

    protected void onSlidingFinished() {
        this.finish();
        // Called after finish(), so its no-animation (0, 0) transition replaces any set by the
        // exit hook.
        this.overridePendingTransition(0, 0);
    }

    public void addSlidingIgnoredView(View view) {
        if (this.slidingMenu != null && view != null) {
            this.slidingMenu.addIgnoredView(view);
        }
    }

    public void removeIgnoredView(View view) {
        if (this.slidingMenu != null && view != null) {
            this.slidingMenu.removeIgnoredView(view);
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public CustomViewAbove.OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener mOnPageChangeListener) {
        this.mOnPageChangeListener = mOnPageChangeListener;
    }
}
