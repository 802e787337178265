/*
 * Hosts a fragment named by an intent extra inside a drag-to-dismiss root layout. onCreate sets
 * the title and hooks a scroll listener on the DragViewGroup. On first creation it also builds the
 * fragment class by reflection and gives it all intent extras as arguments. Dragging fades the
 * black background in proportion to distance, and a drag that ends with the group idle finishes
 * the activity. Once the enter animation completes, the background switches to a color resource.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.widget.DragViewGroup;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

public class SVCommonDragFragmentActivity extends BaseUIActivity {
    private int dragThreshold;
    private ArgbEvaluator argbEvaluator;
    private DragViewGroup dragViewGroup;

    @Override
    public boolean isDragRootView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nx);
        String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        setTitle(title);
        setDisplayHomeAsUpEnabled(true);
        String clazz = getIntent().getStringExtra("KEY_EXTRA_CLASS");
        // 250 dp converted to pixels; scroll distances at or past this value clear the background
        // completely.
        dragThreshold = AndroidUtils.dpToPx(this, 250.0F);
        argbEvaluator = new ArgbEvaluator();
        dragViewGroup = getDragRootLayout();
        if (dragViewGroup != null) {
            dragViewGroup.setScrollChangeListener(new DragViewGroup.ScrollChangeListener() {
                @Override
                public void onScrollStateChanged(int state, boolean justFinish) {
                    // Finishes only on the idle state that is flagged as a just-finished drag, not
                    // on every idle transition.
                    if (state == DragViewGroup.STATE_IDLE && justFinish) {
                        getActivity().overridePendingTransition(R.anim.x, 0);
                        getActivity().finish();
                    }
                }

                @Override
                public void onScrolled(float scrollY) {
                    // fade the black background out as the page is dragged away
                    if (dragViewGroup != null && argbEvaluator != null) {
                        // Worked example: with a threshold of 500 px and scrollY of -125, ratio is
                        // 125 and alpha is 0.75, giving an alpha channel of 191. Any scroll beyond
                        // 500 px in either direction clamps ratio to 500 and alpha to 0.
                        float ratio = Math.abs(scrollY) > dragThreshold ? dragThreshold : Math.abs(scrollY);
                        float alpha = 1 - ratio / dragThreshold;
                        int currentLastColor = Color.argb((int) (255 * alpha), 0, 0, 0);
                        dragViewGroup.setBackgroundColor(currentLastColor);
                    }
                }
            });
        }
        // After recreation the fragment manager restores the existing fragment, so it is added
        // only when there is no saved state. A null or unknown class name makes isClassExists
        // false, and the container stays empty.
        if (savedInstanceState == null && isClassExists(clazz)) {
            try {
                BaseFragment fragment = (BaseFragment) Class.forName(clazz).newInstance();
                Bundle bundle = getIntent().getExtras();
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.avp, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean isEnableAutoAttachSlidingView() {
        return false;
    }

    @Override
    protected void onSetActivityAnimal() {
        overridePendingTransition(R.anim.x, R.anim.y);
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        if (dragViewGroup != null) {
            dragViewGroup.setBackgroundResource(R.color.dy);
        }
    }

    /**
     * Returns false whenever Class.forName throws, including for a null name; the loaded class
     * itself is discarded.
     */
    private boolean isClassExists(String className) {
        boolean isExists = false;
        try {
            Class.forName(className);
            isExists = true;
        } catch (Exception e) {
        }
        return isExists;
    }
}
