/*
 * Event that carries an action code, a video id, two integer parameters, optional string data and
 * the PlayController it refers to. All fields except playController are final and set once by the
 * constructors.
 */
package com.zaltatro.collegeshortvideo.module.player.entity;

import com.zaltatro.common.player.liveplayer.PlayController;

public class PlayEvent {
	/**
	 * The action codes equal their own numbers and are compared against eventAction.
	 */
	public final static int ACTION_1001 = 1001;
	public final static int ACTION_1002 = 1002;
	public final static int ACTION_1003 = 1003;
	public final static int ACTION_1004 = 1004;
	public final static int ACTION_1005 = 1005;

	public final int eventAction;
	public final int what;
	public final int extra;
	public final String extraData;
	public final String videoId;

	/**
	 * Unlike the other fields it is not final, so it can be reassigned after the event is built.
	 */
	public PlayController playController;

	/**
	 * The shorter constructors chain into the full one: this one sets what and extra to 0, and the
	 * next one sets extraData to null.
	 */
	public PlayEvent(int eventAction, PlayController mPlayController, String videoId) {
		this(eventAction, mPlayController, videoId, 0, 0);
	}

	public PlayEvent(int eventAction, PlayController mPlayController, String videoId, int what, int extra) {
		this(eventAction,mPlayController,videoId,what,extra,null);
	}
	public PlayEvent(int eventAction, PlayController mPlayController, String videoId, int what, int extra,String extraData) {
		this.eventAction = eventAction;
		this.playController = mPlayController;
		this.videoId = videoId;
		this.what = what;
		this.extra = extra;
		this.extraData = extraData;
	}
}
