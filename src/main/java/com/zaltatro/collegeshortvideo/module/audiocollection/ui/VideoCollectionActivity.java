/*
 * Hosts the collection screen and acts as its FacadeHost. onCreate picks audio mode or video mode
 * from the intent extras, building a facade with from 1 or 4 and the matching layout, and finishes
 * at once when neither extra is present. It then fills AudioState, starts the facade, hands it the
 * root view and seeds it with event 1503. Lifecycle and login changes are forwarded to the facade,
 * and events from the page are first checked for the sliding toggle.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioListEntity;

import java.util.ArrayList;

public class VideoCollectionActivity extends BaseUIActivity implements FacadeHost {

    private AudioCollectionFacade facade;
    private AudioEntity audioEntity;
    private OpusInfo opusInfo;
    private int audioType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int id = R.layout.j0;
        if (getIntent().hasExtra("key.audio.entity")) {
            audioEntity = (AudioEntity) getIntent().getParcelableExtra("key.audio.entity");
            // The from value is only read in audio mode; in video mode audioType stays 0.
            audioType = getIntent().getIntExtra("key.audio.collection.from", 0);
            facade = new AudioCollectionFacade(this, 1);
            id = R.layout.j0;
        }
        // Checked second, so when both extras are present the video facade and layout replace the
        // audio ones, while audioEntity stays set.
        if (getIntent().hasExtra("key.video.entity")) {
            opusInfo = (OpusInfo) getIntent().getParcelableExtra("key.video.entity");
            facade = new AudioCollectionFacade(this, 4);
            id = R.layout.kt;
        }
        super.onCreate(savedInstanceState);
        setContentView(id);

        if (facade == null) {
            finish();
        } else {
            StatusBarUtils.initStatusBar(this);
            final AudioState state = facade.getService(AudioState.class);
            // setFrom receives the intent's from value, which is separate from the 1 or 4 passed
            // to the facade.
            state.setFrom(audioType);
            state.setAudioEntity(audioEntity);
            state.setOpusInfo(opusInfo);
            // onCreate2 runs before the view tree is dispatched, so the download listener is
            // registered before presenters see their views.
            facade.onCreate2();
            facade.dispatchViewEvent(findView(R.id.acu));

            if (state.getAudioType() == 1) {
                // Audio mode seeds the page with the audio wrapped in a detail list whose list
                // part is empty and flagged true.
                AudioDetailListEntity audioDetailListEntity = new AudioDetailListEntity(audioEntity, new AudioListEntity(true, new ArrayList<>()));
                final Bundle bundle = new Bundle();
                bundle.putParcelable("extra_key_object", audioDetailListEntity);
                facade.dispatchEvent(1503, bundle);
            } else if (state.getAudioType() == 4) {
                final Bundle bundle = new Bundle();
                bundle.putParcelable("extra_key_object", opusInfo);
                facade.dispatchEvent(1503, bundle);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume2();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (facade != null) {
            facade.onDestroy2();
        }
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    @Override
    public void dispatchEvent(int eventId, Bundle bundle) {
        // handleSlidingEvent always returns false, so every event, 1507 included, also reaches the
        // facade.
        if (!handleSlidingEvent(eventId, bundle)) {
            facade.dispatchEvent(eventId, bundle);
        }
    }

    private boolean handleSlidingEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            case 1507:
                boolean enabled = bundle.getBoolean("extra_key_boolean");
                setSlidingEnabled(enabled);
                break;
        }
        return false;
    }

    @Override
    protected String getPageName() {
        return "视频集合页";
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        if (facade != null) {
            facade.onLoginSuccess();
        }
    }

    @Override
    public void onLogout() {
        super.onLogout();
        if (facade != null) {
            facade.onLogout();
        }
    }

}
