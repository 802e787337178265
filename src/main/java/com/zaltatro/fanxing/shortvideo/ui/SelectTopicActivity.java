/*
 * Shows the topic picker screen. All topic logic lives in a TopicPickController built from this
 * activity and an optional audio info extra from the intent. In onCreate the controller is
 * attached to the aiw view and then created. Each later lifecycle callback is forwarded to it
 * after the superclass call, if it exists.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.controller.PanelView;
import com.zaltatro.fanxing.shortvideo.controller.impl.TopicPickController;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;

public class SelectTopicActivity extends BaseUIActivity {

    private PanelView presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.k9);
        this.setTitle(this.getString(R.string.a80));
        // With no extra present this is null, and the controller receives null audio info.
        TopicEntity.AudioInfo audioInfo = (TopicEntity.AudioInfo) getIntent().getParcelableExtra("audio_info_extra");
        this.presenter = new TopicPickController(this, audioInfo);
        // The view is attached before presenter.onCreate, so the controller has its view when it
        // sets up.
        this.presenter.attachView(this.findViewById(R.id.aiw));
        this.presenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.presenter != null) {
            this.presenter.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.presenter != null) {
            this.presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.presenter != null) {
            this.presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // show() is called before the controller's onDestroy, in that order.
            this.presenter.show();
            this.presenter.onDestroy();
        }
    }
}
