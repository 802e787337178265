/*
 * Shows one school's ranking. onCreate reads school, gender and rank id from intent extras, packs
 * them into a BGRankItemEntity and gives it to the RankDetailSource from RankActivityDelegate
 * before the delegate's onCreate2 runs. After that, the activity forwards lifecycle callbacks,
 * window-focus changes and dispatched events to the delegate, which also acts as the page's
 * Facade.
 */
package com.zaltatro.collegeshortvideo.module.rank;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.rank.b.RankDetailSource;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.rank.ui.RankActivityDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

public class BoysAndGirlsRankingActivity extends BaseUIActivity implements FacadeHost {

    RankActivityDelegate viewDelegate;
    private String school;
    private int gender;
    BGRankItemEntity rankItem;
    private int rankId = 0;
    RankDetailSource presenter;
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null){
            school = getIntent().getStringExtra("extra_school");
            gender = getIntent().getIntExtra("extra_gender",0);
            // Falls back to rank id 1 when the extra is absent; the field's 0 only remains if
            // there is no intent.
            rankId = getIntent().getIntExtra("extra_bg_rank_id",1);
        }
        // finish() only schedules closing, so the rest of onCreate still runs with the empty
        // school.
        if (TextUtils.isEmpty(school)){
            ToastUtils.makeText(this,"未获取到学校名称");
            finish();
        }

        rankItem = new BGRankItemEntity();
        rankItem.setSchool(school);
        rankItem.setGender(gender);
        rankItem.setActivity_id(rankId);

        setContentView(R.layout.ac);

        StatusBarUtils.setupStatusBar(this);

        viewDelegate = new RankActivityDelegate(this,getIntent().getExtras());
        presenter = viewDelegate.getService(RankDetailSource.class);
        // The rank item is set on the source before onCreate2 and before the root view is
        // dispatched.
        presenter.setRankItem(rankItem);

        viewDelegate.onCreate2();

        viewDelegate.dispatchViewEvent(this.findView(R.id.gk));
    }

    /**
     * Always returns false, so even event 11 is still passed on to the delegate after sliding is
     * toggled.
     */
    private boolean handleSlidingEvent(int actionId, Bundle bundle) {
        // event 11 toggles sliding
        if (actionId == 11) {
            boolean enable = bundle.getBoolean("extra_key_boolean");
            setSlidingEnabled(enable);
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sent on every focus change, gained or lost, with an empty bundle.
        viewDelegate.dispatchEvent(8, new Bundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewDelegate.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewDelegate.onPause2();
    }

    @Override
    protected void onDestroy() {
        // Skips the delegate call if it was never built.
        if (viewDelegate != null)
            viewDelegate.onDestroy2();
        super.onDestroy();
    }

    @Override
    public Facade getFacade() {
        return viewDelegate;
    }

    @Override
    public void dispatchEvent(int actionId, Bundle bundle) {
        if(!handleSlidingEvent(actionId, bundle)) {
            viewDelegate.dispatchEvent(actionId, bundle);
        }
    }

    @Override
    protected String getPageName() {
        return "男神女神榜";
    }
}
