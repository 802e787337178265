/*
 * The edit-screen view contract. Because it also extends FrameEditorView.Callback, it receives
 * frame-editor callbacks. It binds a SeekBar and an EditPlayerView, shows a countdown in seconds
 * and a loading state, and reports whether it is playing, editable or finished. It exposes the
 * hosting Activity, the effect parameter list and the RecordSession.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.widget.SeekBar;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.fanxing.shortvideo.base.BaseView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.widget.FrameEditorView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;

import java.util.List;

public interface RecordView extends BaseView, Controller, FrameEditorView.Callback {

    void showCountdown(int countdownInSeconds);

    void bindSeekBar(SeekBar seekBar);

    void bindPlayer(EditPlayerView player);

    void setRecording(boolean recording);

    void showLoading();

    Activity getActivity();

    List<EffectParam> getEffectParams();

    EffectCatalog getMusicPanel();

    void hideMusicPanel();

    void refreshView();

    void resetView();

    boolean isPlaying();

    void pausePlayback();

    RecordSession getRecordSession();

    boolean isEditable();

    boolean isFinished();

}
