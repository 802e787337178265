/*
 * Connects facade events to the audio header. It builds an AudioHeadPresenter2 with itself as the
 * listener, so header clicks come back here as finishActivity or openEditor. dispatchEvent passes
 * the AudioState entity to the header on event 1503 and a bundle float on event 1511. The header
 * looks up its views in onViewEvent, so onViewEvent has to run before either event reaches it.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadePresenter;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public class AudioCollectionPresenter2 extends FacadePresenter implements AudioCollectionContracts.AudioDetailListener {

    private AudioState audioModel;
    private AudioCollectionContracts.AudioEntityView headPresenter;

    public AudioCollectionPresenter2(Facade facade) {
        super(facade);
        // The same AudioState service that the other presenters get from this facade holds the
        // entity that is shown on event 1503.
        audioModel = facade.getService(AudioState.class);
        headPresenter = new AudioHeadPresenter2(facade,this);
    }

    @Override
    public void finishActivity() {
        if (facade != null && facade.getActivity() != null) {
            facade.getActivity().finish();
        }
    }

    @Override
    public void openEditor() {
        // Sends event 1513 through the facade with no bundle. In AudioPlayPresenter that event
        // leads to pausePlayer, which shows the share dialog.
        facade.dispatchEvent(1513, null);
    }

    @Override
    public void onViewEvent(View view) {
        headPresenter.onViewEvent(view);
    }

    @Override
    public void dispatchEvent(int type, Bundle bundle) {
        switch (type) {

            case 7:
                if (bundle.getInt("extra_key_int") == 257) {
                }
                break;
            case 1503:
                // Reads the entity from AudioState rather than from the bundle. For this event the
                // bundle is not read and may be absent.
                AudioEntity entity = audioModel.getAudioEntity();
                headPresenter.showAudioName(entity);
                break;
            case 1511:
                // On this event the bundle must be non-null. The float is passed to the header as
                // it is, and the header turns it into a background alpha.
                float alpha = bundle.getFloat("extra_key_float");
                headPresenter.setHeaderAlpha(alpha);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }
}
