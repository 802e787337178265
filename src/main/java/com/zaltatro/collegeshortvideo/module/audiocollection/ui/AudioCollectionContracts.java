/*
 * Declares the contracts that let the collection screen's pieces call one another without knowing
 * the concrete classes. Presenter-side and view-side types are split between Presenter and
 * ViewListener, and pairs are joined at runtime through bindPresenter or setPresenter.
 * AudioPageView gathers the actions shared by the detail, song and follow variants.
 * AudioFacadeView gathers the header and state updates shared by the opus, song and follow
 * presenters.
 */
package com.zaltatro.collegeshortvideo.module.audiocollection.ui;

import com.zaltatro.collegeshortvideo.common.facade.Presenter;
import com.zaltatro.collegeshortvideo.common.facade.ViewListener;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.fanxing.shortvideo.song.download.AudioPlayer;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

public interface AudioCollectionContracts {

    /**
     * Declares nothing of its own; AudioCollectionPresenter implements it, which makes that
     * presenter a typed Presenter for the facade.
     */
    interface AudioCollectionListener extends Presenter {

    }

    interface AudioTabsPresenter extends ViewListener {
        void selectTab(int index);
        void bindPresenter(AudioTabsListener listener);
        void setRootVisibility(int visibility);
    }

    interface AudioTabsListener extends Presenter {
        void finishActivity();
    }

    interface AudioTabsView extends ViewListener{
        void setCurrentPage(int index);
    }

    interface AudioFacadeView extends ViewListener {
        void updateState(int key,int value);
        void bindAudio(AudioEntity entity);
        void setHeaderAlpha(float alpha);
        void setVisibility(int visibility);
        void selectTab(int index);
    }

    interface AudioDetailListener extends Presenter {
        void openEditor();
        void finishActivity();
    }

    /**
     * Adds recorder and opus player entry points to the shared page actions, and is the type that
     * AudioOpusPresenter binds to.
     */
    interface AudioDetailView extends AudioPageView {
        void openRecorder();
        void openOpusPlayer();
    }

    interface AudioPageView extends Presenter {
        void finishActivity();
        void pausePlayer();
        void openUserPage();
        void downloadOrPlay();
    }

    /**
     * Besides the shared facade view updates, it receives its page-side partner and the OpusInfo
     * to display.
     */
    interface AudioOpusPresenter extends AudioFacadeView {
        void bindPresenter(AudioDetailView presenter);
        void bindOpus(OpusInfo opusInfo);
    }

    interface AudioSongPresenter extends AudioFacadeView {
        void bindPresenter(AudioSongView presenter);
    }

    interface AudioSongView extends AudioPageView {
        AudioPlayer getSongPlayer();
    }

    /**
     * Linked to its page through setPresenter; setFavorite takes the current followed flag as a
     * boolean.
     */
    interface AudioFollowPresenter extends AudioFacadeView {
        void setPresenter(AudioFollowView presenter);
        void setFavorite(boolean audioFollowed);
    }

    /**
     * Follow variant. It owns a player and favorite state. The facade calls reloadDetail after
     * login and collapse after logout.
     */
    interface AudioFollowView extends AudioPageView{
        AudioPlayer getSongPlayer();
        void reloadDetail();
        void collapse();
        boolean isLoved();
        void addFavorite();
        void removeFavorite();
        void startRecording();
    }

    interface AudioEntityView extends ViewListener {
        void showAudioName(AudioEntity entity);
        void setHeaderAlpha(float alpha);

    }

}
