/*
 * Provides a splash-screen RelativeLayout that keeps the screen on and forwards taps on its ad
 * image to a listener together with the current image entity. Child views are looked up only in
 * onFinishInflate, so the view must be inflated from a layout containing these ids. The entity and
 * the listener are set separately, and a tap is dropped until both are set.
 */
package com.zaltatro.fanxing.splash.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.splash.entity.SplashImageEntity;

public class Fx3SplashView extends RelativeLayout implements View.OnClickListener {

    private ImageView adImageView;// 广告图展示
    private View adContainer;// 广告图父容器
    private View logoView;
    private OnAdClickListener adClickListener;// 点击监听
    private SplashImageEntity imageEntity;// 广告图对象
    private boolean adShown = false;


    public Fx3SplashView(Context context) {
        this(context, null);
    }

    public Fx3SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fx3SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Holds the screen awake for as long as this view is shown in a window.
        setKeepScreenOn(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If the view is built in code rather than inflated, these lookups never run and the
        // fields stay null.
        adContainer = findViewById(R.id.w1);
        logoView = findViewById(R.id.vz);
        adImageView = (ImageView) findViewById(R.id.w0);
        adImageView.setOnClickListener(this);
        // The container gets the same listener, but onClick acts only on the image id, so taps on
        // the container do nothing.
        adContainer.setOnClickListener(this);
    }

    /**
     * 设置展示的广告图片对象
     *
     * @param mSplashImageEntity
     */
    public void setImageEntity(SplashImageEntity mSplashImageEntity) {
        this.imageEntity = mSplashImageEntity;
    }

    /**
     * 设置广告图点击回调监听
     *
     * @param listener
     */
    public void setOnAdCliclListener(OnAdClickListener listener) {
        this.adClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.w0) {//广告展示图
            // Both the entity and the listener must be non-null; either one missing silently
            // ignores the tap.
            if (null != imageEntity && null != adClickListener) {
                adClickListener.onAdClick(v, imageEntity);
            }
        }
    }

    /**
     * Callback for an ad-image tap, receiving the tapped view and the entity most recently passed
     * to setImageEntity.
     */
    public interface OnAdClickListener {
        void onAdClick(View v, SplashImageEntity imageEntity);
    }
}
