/*
 * Hosts the cover-selection page and hands its lifecycle calls, view binding and clicks to a
 * CoverModule as lifecycle methods or numbered events. One button goes back. The other sends event
 * 5, which commits the chosen start time and finishes with RESULT_OK. Every finish also sends
 * event 8, so the presenters release the preview and the frame provider.
 */
package com.zaltatro.collegeshortvideo.module.cover.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.cover.model.CoverService;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;

/**
 * 视频选封面页
 */
public class CoverEditActivity extends BaseActivity implements View.OnClickListener, FacadeHost {
    private CoverModule module;


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CoverEditActivity.class);
        // The page is started for a result, with request code 100, because confirming ends it with
        // RESULT_OK.
        activity.startActivityForResult(intent, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.di);

        findViewById(R.id.uu).setOnClickListener(this);
        findViewById(R.id.ut).setOnClickListener(this);

        module = new CoverModule(this);
        CoverService service = module.getService(CoverService.class);
        // The session must be on the service before onCreate2, because the controllers built there
        // read it later when loading the video and building the frames.
        service.setSession(SessionManager.getInstance().obtainSession(0));

        module.onCreate2();
        // The view event must come after onCreate2, because only then do the presenters have
        // controllers to bind views to.
        module.dispatchViewEvent(findView(R.id.us));
        setSlidingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        module.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        module.onPause2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        module.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        module.onDestroy2();
    }

    @Override
    public void finish() {
        // Event 8 goes out after super.finish, so both presenters tear down whether the page
        // closes by confirm or by back.
        super.finish();
        // 8: page finishing
        module.dispatchEvent(8, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public Facade getFacade() {
        return module;
    }

    @Override
    public void dispatchEvent(int eventId, Bundle extra) {
        module.dispatchEvent(eventId, extra);
    }

    @Override
    protected String getPageName() {
        return "视频选封面";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ut) {
            onBackPressed();
        } else if (v.getId() == R.id.uu) {
            // 5: cover confirmed
            module.dispatchEvent(5, null);
        }
    }

}
