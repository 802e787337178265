/*
 * Shows one topic's page and passes most work to a TopicPresenterGroup through numbered events
 * with optional Bundles. onCreate builds the group first, then the top bar and scroll listener,
 * and only then reads the launching Intent, because handleIntent and bindTopic dispatch to the
 * group and use the bar. Scrolling the sticky layout fades the header out, fades the top bar in
 * and forwards scroll amounts as events. Lifecycle callbacks go on to the group's onResume2,
 * onPause2 and onDestroy2.
 */
package com.zaltatro.collegeshortvideo.module.topic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.widget.CSVStickyNavLayout;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

public class TopicActivity extends BaseUIActivity implements FacadeHost {

    private TopicPresenterGroup controller;
    private TopBarHolder topBar;
    CSVStickyNavLayout stickyNavLayout;
    View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cc);
        controller = new TopicPresenterGroup(this);
        // onCreate2 runs before the first view is handed over through dispatchViewEvent.
        controller.onCreate2();
        controller.dispatchViewEvent(findView(R.id.q8));

        stickyNavLayout = (CSVStickyNavLayout) findViewById(R.id.i4);
        topView = findViewById(R.id.i5);
        topBar = new TopBarHolder(findViewById(R.id.i_)).setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }).setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.dispatchEvent(161, null);
            }
        });

        stickyNavLayout.setResetTime(200);
        stickyNavLayout.setScrollListener(new CSVStickyNavLayout.ScrollListener() {

            @Override
            public void onScrollChanged(int x, int y) {
                // alpha is the scrolled distance as a fraction of the header height, and the
                // header fades along (1 - alpha)^2.2. At half the height, alpha is 0.5 and the
                // header sits near 0.22 opacity.
                float alpha = (float) y / stickyNavLayout.getTopViewHeight();
                topView.setAlpha((float) Math.pow(1.0f - alpha, 2.2));
                topBar.updateFade(alpha);
            }

            @Override
            public void onTopScroll(int dy) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_key_int", dy);
                controller.dispatchEvent(192, bundle);
            }

            @Override
            public void onStopScroll() {
                Bundle bundle = new Bundle();
                // Sends the same 200 that was set as the reset time above.
                bundle.putInt("extra_key_int", 200);
                controller.dispatchEvent(193, bundle);
            }
        });

        // Runs after the listener setup. It may finish the activity, but the page-view tracking
        // below still fires.
        handleIntent(getIntent());

        BiController.getInstance().trackAsync(TrackEvent.TOPIC_PAGE_VIEW);
    }

    private void handleIntent(Intent intent) {
        // A full TopicEntity in extra_topic wins and a bare extra_topic_id is the fallback; with
        // neither, the activity finishes.
        TopicEntity topic = (TopicEntity) intent.getParcelableExtra("extra_topic");
        String topicId = intent.getStringExtra("extra_topic_id");
        String school = intent.getStringExtra("school");

        // Event 162 is skipped only when the boolean resource is true and a non-empty school was
        // passed.
        if (!getResources().getBoolean(R.bool.m) || TextUtils.isEmpty(school)){
            controller.dispatchEvent(162, null);
        }

        if (topic == null && !TextUtils.isEmpty(topicId)) {
			// For id "42" this makes an entity holding only the id, so the title handed to the top
			// bar is null.
			topic = new TopicEntity(topicId);
        }

        if (topic == null) {
            finish();
        } else {
            bindTopic(topic, school);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onPause2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.onDestroy2();
    }

    @Override
    public Facade getFacade() {
        return controller;
    }

    @Override
    public void dispatchEvent(int event, Bundle data) {
        controller.dispatchEvent(event, data);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.bv);
    }

    private void bindTopic(TopicEntity topic, String school) {
        // The topic and the school, which may be null, go to the group as event 160 under the same
        // keys the Intent used.
        topBar.setTitle(topic.getTopic_title());
        Bundle data = new Bundle();
        data.putParcelable("extra_topic", topic);
        data.putString("school", school);

        controller.dispatchEvent(160, data);
    }

    /**
     * Wraps the top bar views. The setters return the holder so onCreate can chain the listeners.
     */
    final static class TopBarHolder {
        View rootView;
        View backButton;
        TextView titleView;
        View actionButton;

        TopBarHolder(View view) {
            rootView = view;
            backButton = view.findViewById(R.id.adp);
            titleView = (TextView) view.findViewById(R.id.adq);
            View subTitle = view.findViewById(R.id.adr);
            actionButton = view.findViewById(R.id.ads);

            subTitle.setVisibility(View.GONE);

            if (!view.getResources().getBoolean(R.bool.o)){
                actionButton.setVisibility(View.GONE);
            }

            titleView.setText(R.string.bv);
            StatusBarUtils.fitStatusBarHeight(view.getContext(), rootView.findViewById(R.id.ado));
            rootView.setBackgroundColor(view.getContext().getResources().getColor(R.color.s7));
            // The bar becomes visible but fully transparent, so from here on only updateFade
            // decides how much of it shows.
            rootView.setAlpha(0f);
            rootView.setVisibility(View.VISIBLE);
        }

        void updateFade(float fade) {
            // Stays at 0 until fade passes 0.68, then grows as the square of 3.125 * (fade -
            // 0.68). Since 3.125 is 1 / 0.32, fade 0.84 gives 0.25 and fade 1.0 gives 1.
            rootView.setAlpha((float) Math.pow(Math.max(0.0, 3.125 * (fade - 0.68)), 2));
        }

        TopBarHolder setActionListener(View.OnClickListener listener) {
            actionButton.setOnClickListener(listener);
            return this;
        }

        TopBarHolder setBackListener(View.OnClickListener listener) {
            backButton.setOnClickListener(listener);
            return this;
        }

        void setTitle(String title) {
        }
    }
}
