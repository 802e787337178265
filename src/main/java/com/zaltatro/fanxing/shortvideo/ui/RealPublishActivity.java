/*
 * Lets the user title a recorded video and choose whether to keep its cache before upload. It
 * takes a RecordSession from SessionManager for the source in the intent. On the publish click it
 * writes the title and cache choice into the session, queues it with VideoUploader, and posts
 * PkVideoPublishedEvent when the session has a PK entity. It then returns to MainFrameActivity and
 * finishes.
 */
package com.zaltatro.fanxing.shortvideo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.ui.MainFrameActivity;
import com.zaltatro.collegeshortvideo.module.pkdetail.event.PkVideoPublishedEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploader;

import de.greenrobot.event.EventBus;

public class RealPublishActivity extends BaseUIActivity implements View.OnClickListener {

    private EditText titleInput;
    private CheckBox keepCacheBox;

    private RecordSession recordSession;

    /**
     * The intent built here carries no "key_src" extra, so onCreate falls back to source 4.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RealPublishActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setSlidingEnabled(false);
        setContentView(R.layout.h6);
        int src = getIntent().getIntExtra("key_src", 4);
        recordSession = SessionManager.getInstance().obtainSession(src);
        initViews();
    }

    private void initViews() {
        setTitle("发布视频");
        findViewById(R.id.a75).setOnClickListener(this);
        titleInput = (EditText) findViewById(R.id.a6u);
        keepCacheBox = (CheckBox) findViewById(R.id.a7a);
    }

    private void publish() {
        String title = titleInput.getText().toString();
        // An empty title only shows a toast, and the session is not changed or uploaded.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.makeText(this, getString(R.string.a5k));
        } else {
            recordSession.setVideoTitle(title);
            // A checked box means keep the cache, so removeCache is set to its inverse.
            recordSession.setRemoveCache(!keepCacheBox.isChecked());
            onDestroy();
            // The false argument is passed through to addSession as given.
            VideoUploader.getInstance().addSession(recordSession, false);
            if (recordSession.getPKEntity() != null) {
                EventBus.getDefault().post(new PkVideoPublishedEvent());
            }
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing main activity in the task is brought
            // forward and any activities above it are removed. It receives tab index 0 and the
            // upload_short_video flag.
            Intent intent = new Intent(this, MainFrameActivity.class);
            intent.putExtra("main_tabhost_index", 0);
            intent.putExtra("upload_short_video", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Exits with the a6 animation and no enter animation.
            overridePendingTransition(0, R.anim.a6);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the publish button is handled, and other ids are ignored.
        switch (v.getId()) {
            case R.id.a75:
                publish();
                break;
        }
    }
}
