/*
 * Wraps a CustomTopBar found in a root view and provides null-guarded setters for its title,
 * background, alpha, action icons and visibility. attachTopBar looks up the bar and an optional
 * divider, can pad the bar for the status bar, and wires the home-as-up view to either a
 * caller-supplied back listener or finishing the activity. Until the bar is found, the bar setters
 * do nothing and the getters return null.
 */
package com.zaltatro.collegeshortvideo.common;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SVTopBarDelegate extends BasePresenter {
    private CustomTopBar topBar;
    private View divider;

    public interface BackClickListener extends View.OnClickListener {
    }

    private BackClickListener backClickListener;

    public SVTopBarDelegate(Activity activity) {
        super(activity);
    }

    /**
     * Set during instance initialization, after super(activity), so getActivity is already
     * available.
     */
    private int topBarHeight = getActivity().getResources().getDimensionPixelOffset(R.dimen.bh);

    @Override
    public void attachView(View root) {
        attachTopBar(root, true);
    }

    /**
     * isAdapter true applies immersive padding to the bar through AndroidUtils; attachView always
     * passes true.
     */
    public void attachTopBar(View root, boolean isAdapter) {
        super.attachView(root);
        topBar = (CustomTopBar) root.findViewById(R.id.ha);
        divider = root.findViewById(R.id.wx);
        if (isAdapter) {
            applyStatusBarPadding();
        }
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(View.VISIBLE);
            topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read on each click, so one set after attaching still takes
                    // effect; with none set, the back view finishes the activity.
                    if (backClickListener != null) {
                        backClickListener.onClick(v);
                    } else {
                        finishActivity();
                    }
                }
            });
        }
    }

    private void applyStatusBarPadding() {
        if (topBar != null && activity != null) {
            AndroidUtils.applyImmersiveLayout(topBar, activity);
        }
    }

    public void setTopBarBackground(int bcRes) {
        if (topBar != null) {
            topBar.setBackgroundResource(bcRes);
            topBar.getTitleBar().setBackgroundResource(bcRes);
        }
    }

    public void setTitle(String text) {
        if (topBar != null) {
            topBar.getTitleTextView().setText(text);
        }
    }

    public TextView getTitleView() {
        return topBar != null ? topBar.getTitleTextView() : null;
    }

    public View getTitleBar() {
        return topBar != null ? topBar.getTitleBar() : null;
    }

    /**
     * The title bar's background alpha, 0 (clear) to 255 (opaque); the title text stays.
     */
    public void setTitleAlpha(int alpha) {
        if (topBar != null && topBar.getTitleBar() != null
                && topBar.getTitleBar().getBackground() != null) {
            // mutate gives this bar its own drawable state, so the alpha does not carry over to
            // other views that share the same background drawable.
            topBar.getTitleBar().getBackground().mutate().setAlpha(alpha);
        }
    }

    /**
     * Shows or hides the whole top bar.
     */
    public void setVisibility(int visible) {
        if (topBar != null) {
            topBar.setVisibility(visible);
        }
    }

    public void setTitleVisibility(int visible) {
        if (topBar != null) {
            topBar.getTitleTextView().setVisibility(visible);
        }
    }

    /**
     * The divider line under the bar (R.id.wx), when the root has one.
     */
    public void setDividerVisibility(int visible) {
        if (divider != null) {
            divider.setVisibility(visible);
        }
    }

    public TextView getMoreTextView() {
        return topBar != null ? topBar.getMoreTextView() : null;
    }

    public CustomTopBar getTopBar() {
        return topBar;
    }

    /**
     * res 0 clears the icon; the icon, listener and visibility are always replaced together.
     */
    public void setActionMore(int res, int visible, View.OnClickListener listener) {
        if (topBar != null) {
            Drawable drawable = res == 0 ? null : getActivity().getResources().getDrawable(res);
            ImageView more = topBar.getActionMore();
            if (more != null) {
                more.setScaleType(ImageView.ScaleType.CENTER);
                more.setImageDrawable(drawable);
                more.setOnClickListener(listener);
                more.setVisibility(visible);
            }
        }
    }

    /**
     * Unlike setActionMore, res 0 clears the icon but leaves the menu's visibility unchanged,
     * while a nonzero res always makes the menu visible.
     */
    public void setActionMenu(int res, View.OnClickListener listener) {
        if (topBar != null) {
            Drawable drawable = res == 0 ? null : getActivity().getResources().getDrawable(res);
            ImageView menu = topBar.getActionMenu();
            if (menu != null) {
                menu.setImageDrawable(drawable);
                menu.setOnClickListener(listener);
                if (res != 0) {
                    menu.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setHomeAsUpVisible(int visible) {
        if (topBar != null) {
            topBar.getHomeAsUpView().setVisibility(visible);
        }
    }


    /**
     * Default back action when no BackClickListener is set; subclasses can override it.
     */
    protected void finishActivity() {
        getActivity().finish();
    }

    public void setOnBackClickListener(BackClickListener onBackClickListener) {
        backClickListener = onBackClickListener;
    }

}
