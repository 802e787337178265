/*
 * Bundles the audio settings for one processing run. These are the DJ effect data and its start
 * time, an accompaniment PCM file path, a list of effect parameters and two volume levels.
 * MediaProcessApi.init hands an instance on to MediaProcess along with the video parameters.
 */
package com.zaltatro.shortvideo.media.process.api;

import com.zaltatro.common.player.liveplayer.mvplayer.EffectParam;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMaterailMessage;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDJEntity.SVDJMusicInfoEntity;

import java.util.ArrayList;

public class AudioProcessParam {

	/**
	 * The field defaults here never take effect, because the only constructor assigns every field.
	 */
	boolean enableDJEffect = false;
	SVDJMusicInfoEntity djMusicMes = null;
	SVDJMaterailMessage djMaterailMes1 = null;
	SVDJMaterailMessage djMaterailMes2 = null;
	long djStartTime = 0;
	
	String accompanyPCMPath = null;
	
	ArrayList<EffectParam> effectList = null;

	int recordVolume = 0;

	int accVolume = 0;

	
	/**
	 * The constructor stores each argument as given, nulls included, and checks no value or range.
	 */
	public AudioProcessParam(boolean enableDJEffect,
							SVDJMusicInfoEntity djMusicMes,
							SVDJMaterailMessage djMaterailMes1,
							SVDJMaterailMessage djMaterailMes2,
							long djStartTime,
							String accompanyPCMPath,
							ArrayList<EffectParam> effectList,
							int recordVolume,
							int accVolume
							) {
		this.enableDJEffect = enableDJEffect;
		this.djMusicMes = djMusicMes;
		this.djMaterailMes1 = djMaterailMes1;
		this.djMaterailMes2 = djMaterailMes2;
		this.djStartTime = djStartTime;
		this.accompanyPCMPath = accompanyPCMPath;
		this.effectList = effectList;
		this.recordVolume = recordVolume;
		this.accVolume = accVolume;
	}
}
