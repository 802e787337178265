/*
 * Builds and wires the collection screen. The constructor registers an AudioStateHolder service,
 * two common presenters and one extra presenter chosen by the from code, then fetches the
 * DownloadController. onCreate2 attaches a download listener and onDestroy2 detaches it, so
 * download updates only flow between those two calls. Each qualifying download change is
 * re-dispatched as event 8, carrying the item and a flag that tells whether this activity is in
 * front. Login and logout are forwarded to the follow page only when the state reports audio type
 * 1.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zaltatro.collegeshortvideo.common.facade.NetworkFacade;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioState;
import com.zaltatro.collegeshortvideo.module.audiocollection.state.AudioStateHolder;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.DebugLog;

public class AudioCollectionFacade extends NetworkFacade {
    private DownloadController downloadManager;
    private DownloadController.DownloadListener2 progressListener = new DownloadController.DownloadListener2() {

        @Override
        public void onItemChanged(DownloadItem item) {
            AudioState state = getService(AudioState.class);
            // Null items, and items whose status is neither 2 nor 3, stop here; for example, a
            // status of 1 produces no event.
            if (item == null || !(item.getStatus() == 2 || item.getStatus() == 3)) {
                if (DebugLog.debug) {
                    DebugLog.info("zhangsan", "AudioFacade mProgressChangeListener else");
                }
                return;
            }
            boolean shouldDoStart;
            // The flag is true only when this facade's activity is the top activity. A screen in
            // the background still gets the event, but with extra_key_boolean false.
            if (AudioCollectionFacade.this.getActivity() == SdkFacade.getTopActivity()) {
                shouldDoStart = true;
            } else {
                shouldDoStart = false;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_key_object", item);
            bundle.putBoolean("extra_key_boolean", shouldDoStart);
            AudioCollectionFacade.this.dispatchEvent(8, bundle);
            // The item is dispatched before a file state of 4 removes its task by hash, so
            // presenters see that final update first.
            if (item.getFileState() == 4) {
                AudioCollectionFacade.this.downloadManager.removeTask(item.getHash());
            }
        }

        @Override
        public void onItemRemoved(String str) {

        }
    };

    public void registerDownloadListener() {
        downloadManager.addListener(progressListener);
    }

    public void unregisterDownloadListener() {
        downloadManager.removeListener(progressListener);
    }

    public AudioCollectionFacade(Activity activity, int from) {
        super(activity);

        // The state service is provided before any presenter is built, because
        // AudioCollectionTabs, created inside AudioCollectionPresenter, reads AudioState in its
        // constructor.
        provideService(new AudioStateHolder(from));
        addPresenter(new AudioCollectionPresenter2(this));
        addPresenter(new AudioCollectionPresenter(this));
        // from 1 adds the head presenter, 2 the play presenter, 3 the tab presenter and 4 the opus
        // presenter; any other value leaves only the two common presenters.
        if (from == 1) {
            addPresenter(new AudioHeadPresenter(this));
        } else if (from == 2) {
            addPresenter(new AudioPlayPresenter(this));
        } else if (from == 3) {
            addPresenter(new AudioTabPresenter(this));
        } else if (from == 4) {
            addPresenter(new OpusPresenter(this));
        }

        downloadManager = DownloadController.getInstance(SdkFacade.getApplication());
    }

    @Override
    public void onCreate2() {
        super.onCreate2();
        registerDownloadListener();
    }

    @Override
    public void dispatchEvent(int eventId, Bundle bundle) {
        super.dispatchEvent(eventId, bundle);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onPause2() {
        super.onPause2();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Removes the listener added in onCreate2, so this facade stops receiving download changes
        // once destroyed.
        unregisterDownloadListener();
    }

    public void onLoginSuccess() {
        AudioState state = getService(AudioState.class);
        if(state.getAudioType() == 1) {
            AudioCollectionContracts.AudioFollowView followView =
                    getPresenter(AudioCollectionContracts.AudioFollowView.class);
            followView.reloadDetail();
        }
    }

    public void onLogout() {
        AudioState state = getService(AudioState.class);
        if(state.getAudioType() == 1) {
            AudioCollectionContracts.AudioFollowView followView =
                    getPresenter(AudioCollectionContracts.AudioFollowView.class);
            followView.collapse();
        }
    }
}
