/*
 * Wraps each activity's content in a layout template that has a custom top bar, a divider and a
 * content container. The template is installed lazily by ensureSubDecor the first time content,
 * top-bar views or sliding settings are touched. ensureSubDecor reads the theme once. If the title
 * is enabled, it inflates a drag or non-drag template and keeps the top bar, divider and
 * container. Otherwise uiContainer stays null and views go straight to the window. The
 * setContentView and addContentView overrides put the caller's view into uiContainer and pass the
 * template root to the superclass. Top-bar setters do nothing when no bar was installed.
 */
package com.zaltatro.collegeshortvideo.common;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.util.ApiLevel;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

/**
 * 带自定义标题栏的Activity基类。
 * 
 */
public abstract class BaseUIActivity extends BaseActivity
{
    private static final String TAG = "BaseUIActivity";

    private static final int[] TOP_BAR_ATTRS = {
        R.attr.i, // title = 0
        R.attr.l, // windowTranslucent = 1
        android.R.attr.windowBackground, // 2
        android.R.attr.windowTranslucentStatus // 3
    };

    /** 内容区域容器 */
    private ViewGroup uiContainer;
    
    /**
     * With a template this holds the inflated template root; without one it holds the caller's own
     * view.
     */
    private View contentView;

    private View dividerLine;
    /** 自定义标题栏 */
    private CustomTopBar topBar;

    /**
     * Keeps ensureSubDecor to one theme read and one inflation per activity instance.
     */
    private boolean mSubDecorInstalled;

    /**
     * 拖拽事件分发ViewGroup
     */
    private DragViewGroup dragRootLayout;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The window feature has to be requested before any content is set, so it happens here
        // right after super.onCreate. The empty catch lets creation go on if the window rejects
        // the request.
        if (ApiLevel.hasHoneycomb())
        {
            try
            {
                requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            }
            catch (Exception e1)
            {
            }
            
        }
    }

    @Override
    protected void onSetActivityAnimal()
    {
        overridePendingTransition(R.anim.a1, R.anim.a2);
    }

    @Override
    public void finish()
    {
        super.finish();
        // The outer animation is applied after super.finish(), because a pending transition
        // override takes effect only right after finish or startActivity.
        if (isEnableActivityAnimal())
        {
            onSetActivityOuterAnimal();
        }
    }


    @Override
    public void setContentView(int layoutResID)
    {
        // The view is inflated with no parent, so the root's XML layout params are not kept; the
        // next overload gives it MATCH_PARENT in both directions.
        View view = getLayoutInflater().inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置View与Layout的参数，有标题栏模板时将内容添加到模板的容器中。 <br>
     * 
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        // Must run before the uiContainer check, because uiContainer is assigned only inside
        // ensureSubDecor.
        ensureSubDecor();

        // With a template, the container's old children are replaced and the template root held in
        // contentView is what reaches the window. Without one, the caller's view itself is passed
        // to the superclass.
        if (uiContainer != null)
        {
            uiContainer.removeAllViews();
            uiContainer.addView(view, params);
        }
        else
        {
            contentView = view;
        }

        super.setContentView(contentView, params);
        onCustomContentChanged();
    }
    
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params)
    {
        ensureSubDecor();

        if (uiContainer != null)
        {
            uiContainer.addView(view, params);
        }
        else
        {
            contentView = view;
        }

        // With a template, the root goes to the window only if it has no parent yet. After an
        // earlier setContentView, only the container gains the new view. Without a template, every
        // call adds the view directly.
        if (uiContainer == null || contentView.getParent() == null)
        {
            super.addContentView(contentView, params);
        }
        onCustomContentChanged();
    }

    /** 当自定义的布局修改后调用此方法进行处理。 */
    protected void onCustomContentChanged()
    {
        // 子类处理
    }

    /**
     * 返回此Activity是否需要按拖拽布局方式加载
     * 
     * @return
     */
    public boolean isDragRootView()
    {
        // Subclasses return true to get the drag template. ensureSubDecor calls this twice during
        // a single install, so the answer must not change between those calls.
        return false;
    }

    /**
     * 保证SubDecor已经被安装，否则将安装它。
     */
    private void ensureSubDecor()
    {
        if (!mSubDecorInstalled)
        {
            // Theme中设置的是否有标题栏。
            TypedArray typedArray = obtainStyledAttributes(TOP_BAR_ATTRS);
            // The title flag defaults to true, so a theme that lacks the attribute still gets a
            // top bar; translucency defaults to false.
            boolean showTitle = typedArray.getBoolean(0, true);
            boolean windowTranslucent = typedArray.getBoolean(1, false);
            typedArray.getBoolean(3, false);
            // A TypedArray must be recycled once its values have been read.
            typedArray.recycle();

            // If the title is off, only the installed flag is set; topBar, dividerLine and
            // uiContainer stay null, and every top-bar method becomes a no-op.
            if (showTitle)
            {
                // 两种类型，一种是带拖拽的，一种是不带拖拽的
                contentView = (ViewGroup) getLayoutInflater().inflate(
                    isDragRootView() ? R.layout.e7 : R.layout.e8, null);
                if (isDragRootView())
                {
                    // 拖拽的根控件
                    dragRootLayout = (DragViewGroup) contentView.findViewById(R.id.wv);
                }
                ViewGroup container = (ViewGroup) contentView.findViewById(R.id.ww);

                topBar = (CustomTopBar) contentView.findViewById(R.id.ha);
                dividerLine = contentView.findViewById(R.id.wx);
                // 返回按钮
                topBar.getHomeAsUpView().setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });

                // Copies any title set before installation. setTitle does not call ensureSubDecor,
                // so an earlier title is only stored by the superclass and picked up here.
                topBar.getTitleTextView().setText(getTitle());
                // When the window is not translucent, the container is placed below the bar. When
                // it is translucent, it is left unconstrained so content can run under the bar.
                // The cast needs the container to sit in a RelativeLayout.
                if (!windowTranslucent)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, R.id.ha);
                    container.setLayoutParams(params);
                }
                AndroidUtils.applyImmersiveLayout(topBar, this);
                uiContainer = container;
            }
            // Set even when no title is shown, so the theme is not read again.
            mSubDecorInstalled = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * 设置面板的标题
     */
    @Override
    public void setTitle(CharSequence title)
    {
        super.setTitle(title);

        // topBar is null before installation or when the theme hides the title.
        if (topBar != null)
        {
            topBar.getTitleTextView().setText(title);
        }
    }

    @Override
    public void setTitle(int titleId)
    {
        super.setTitle(titleId);

        if (topBar != null)
        {
            topBar.getTitleTextView().setText(titleId);
        }
    }

    /**
     * 设置面板的文字颜色
     *
     * @param colorId
     */
    public void setTitleTextColor(int colorId)
    {
        if (topBar != null)
        {
            // Takes a color resource id and resolves it through the activity's resources.
            topBar.getTitleTextView().setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * 设置面板图标
     *
     * @param resId
     */
    public void setTopLeftImage(int resId)
    {
        if (topBar != null)
        {
            topBar.getTopLeftImage().setBackgroundResource(resId);
        }
    }

    public void setLineColor(int colorId)
    {
        if (dividerLine != null){
            // The argument goes to setBackgroundColor as is, so it must be a color value, not a
            // resource id.
            dividerLine.setBackgroundColor(colorId);
        }
    }

    /**
     * 隐藏ActionBar
     */
    public void hideActionBar()
    {
        ensureSubDecor();
        if (topBar != null)
        {
            // The visibility check keeps a repeated call from replaying the animation. The fixed
            // 200 ms overrides the duration in the animation resource.
            if (topBar.getVisibility() != View.GONE)
            {
                Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.p);
                mAnimation.setDuration(200L);
                topBar.setAnimation(mAnimation);
                topBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示ActionBar
     */
    public void showActionBar()
    {
        ensureSubDecor();
        if (topBar != null)
        {
            // Same guard as hideActionBar, mirrored for showing.
            if (topBar.getVisibility() != View.VISIBLE)
            {
                Animation mAnimation = AnimationUtils.loadAnimation(this, R.anim.v);
                mAnimation.setDuration(200L);
                topBar.setAnimation(mAnimation);
                topBar.setVisibility(View.VISIBLE);;
            }
        }
    }

    /**
     * 设置标题栏右端的视图 <br>
     *
     * @param trView
     */
    public void setTopRightView(View trView)
    {
        setTopRightView(trView, null);
    }

    /**
     * 设置标题栏右端的视图，带{@link ViewGroup.LayoutParams}
     *
     * @param trView
     */
    public void setTopRightView(View trView, ViewGroup.LayoutParams params)
    {
        ensureSubDecor();

        if (trView == null || topBar == null)
        {
            return;
        }

        // Default params wrap the view and center it. The cast holds because params was just
        // created as LinearLayout.LayoutParams.
        if (params == null)
        {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }

        // Clears the right slot first, so it holds one view at a time.
        topBar.getTopRightLayout().removeAllViews();
        topBar.getTopRightLayout().addView(trView, params);
    }

    /**
     * 设置标题栏中间的视图
     *
     * @param centerView
     */
    public void setTopCenterView(View centerView)
    {
        setTopCenterView(centerView, null);
    }

    /**
     * 设置标题栏中间的视图，带{@link ViewGroup.LayoutParams}
     *
     * @param centerView
     */
    public void setTopCenterView(View centerView, ViewGroup.LayoutParams params)
    {
        ensureSubDecor();

        if (centerView == null || topBar == null)
        {
            return;
        }

        if (params == null)
        {
            // Unlike the right slot, the default center params set no gravity.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        topBar.getTopCenterLayout().removeAllViews();
        topBar.getTopCenterLayout().addView(centerView, params);
    }


    @Override
    public void setSlidingTouchMode(int touchMode)
    {
        // The template is installed before the base class handles sliding settings; the three
        // sliding-related overrides below follow the same order.
        ensureSubDecor();

        super.setSlidingTouchMode(touchMode);
    }

    @Override
    public void setSlidingEnabled(boolean enabled)
    {
        ensureSubDecor();
        super.setSlidingEnabled(enabled);
    }

    @Override
    public void addSlidingIgnoredView(View view)
    {
        ensureSubDecor();

        super.addSlidingIgnoredView(view);
    }

    @Override
    public void removeIgnoredView(View v)
    {
        ensureSubDecor();
        super.removeIgnoredView(v);
    }


    /**
     * 设置是否展示返回按钮
     *
     * @param showHomeAsUp
     */
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp)
    {
        // Changes visibility only; the click listener set at install stays attached.
        ensureSubDecor();

        if (topBar != null)
        {
            topBar.getHomeAsUpView().setVisibility(showHomeAsUp ? View.VISIBLE : View.GONE);
        }
    }

    /** 用于新标题栏 */
    public void setNewTitleBar()
    {

    }

    /**
     * 返回自定义的View
     */
    public View getContentView()
    {
        // Returns the container when a template exists, otherwise the caller's view. It is null
        // before any content is set.
        return uiContainer != null ? uiContainer : contentView;
    }

    /**
     * 返回自定义的TopBar对象
     *
     * @return
     */
    public CustomTopBar getTopBar()
    {
        return topBar;
    }

    /**
     * 获取拖拽布局的根控件
     *
     * @return
     */
    public DragViewGroup getDragRootLayout()
    {
        // Non-null only when a template was installed and isDragRootView returned true at that
        // moment.
        return dragRootLayout;
    }
}
