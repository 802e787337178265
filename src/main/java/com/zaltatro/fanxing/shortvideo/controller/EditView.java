/*
 * The edit-screen view contract: the view is reset, attached to a root view, shown or hidden, and
 * displays the chosen song and play progress. It also exposes its EditPlayerView.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

public interface EditView extends Controller {

    void reset();

    void attachView(View view);

    void setVisible(boolean visible);

    void showMusic(boolean hasSong, String songName, String songCover);

    void setPlayProgress(float progress);

    void setController(RecordActivityView controller);

    boolean isCostarAllowed();

    EditPlayerView getPlayerView();

}
