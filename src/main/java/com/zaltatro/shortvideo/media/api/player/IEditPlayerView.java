/*
 * Declares the player used while editing a video. It covers loading one file path or a list of
 * sources, playback and seek control, and position and size queries. It also covers audio mixing
 * with background tracks and effect parameters, filters, beauty and time effects, layout of the
 * render surface, and one setter per event listener. Only the contract is declared here, so
 * ordering rules and units, other than those given in parameter names, come from the implementing
 * class.
 */
package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.shortvideo.media.common.VideoSourceInfo;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMaterailMessage;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMusicInfoEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface IEditPlayerView {

	/**
	 * Only the single-path form declares IOException, so callers must catch it here but not for
	 * the list of VideoSourceInfo.
	 */
	void setDataSource(String path) throws IOException;

	void setDataSource(List<VideoSourceInfo> sources);

	void setFitMode(int mode);

	void start();

	void pause();

	void stop();

	void seekTo(int ms);

	int getDuration();

	int getCurrentPosition();

	int getVideoWidth();

	int getVideoHeight();

	int getVideoRotation();

	int getCurrentVideoPosition();

	int getCurrentState();

	void setVolume(int volume);

	void setAudioMute(boolean mute);

	void enableDJEffect(boolean enable);

	void setAudioEffectList(ArrayList<EffectParam> eEffectParamList);

	void setUseMediacodecForVideo(boolean use);

	void setUseMediacodecForAudio(boolean use);

	void setBeautyFace(float whiten, float beauty);

	int initDJMaterials(SVDJMusicInfoEntity musicInfo,
			SVDJMaterailMessage bgMessage, SVDJMaterailMessage logoMessage);

	long getAndSetAudioDJStartTime(String audioPath, int startTimeMs);

	void filterSetOnlyOne(String assertFilterLo, float ratLo);

	void setAudioEffectType(int effectType);

	void setTimeEffect(int type);

	void updateVideoLayout(int x, int y, int width, int height);

	void setSurfaceSize(int width, int height);

	void setOnPreparedListener(OnPreparedListener listener);

	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

	void setOnErrorListener(OnErrorListener listener);

	void setOnInfoListener(OnInfoListener listener);

	void setOnRenderStartListener(OnRenderStartListener listener);

	void setOnSurfaceTextureUpdatedListener(
			OnSurfaceTextureUpdatedListener listener);

	void setOnCompletionListener(OnCompletionListener listener);

	/**
	 * Background tracks are given by path, with a start and end in milliseconds and a loop flag.
	 * setBackgroundAudioVolume takes a path to pick the track.
	 */
	void addBackgroundAudioPath(String path, long startMs, long endMs,
			boolean loop);

	void setBackgroundAudioVolume(String path, int volume);

	/**
	 * Takes two filters, each with its own ratio, plus a position, while filterSetOnlyOne takes a
	 * single filter and ratio.
	 */
	void filterSwitch(String filterLo, float ratioLo, String filterFro,
			float ratioFro, float position);

	/**
	 * Seek completion and seek start are reported through separate listener types.
	 */
	void setOnSeekCompleteListener(OnSeekCompleteListener listener);

	void setOnSeekStartListener(OnSeekListener l) ;
}
