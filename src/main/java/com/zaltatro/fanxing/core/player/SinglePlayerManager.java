/*
 * Holds one process-wide PlayerWrapper. It is created lazily, and each player callback is wired to
 * post a PlayEvent on the default EventBus, tagged with the current room ID. All public methods
 * synchronize on the enum instance, so creation, release and playback commands do not interleave.
 * release detaches the listeners and drops the wrapper, so the next initPlayerManager or
 * getPlayerManager call builds a fresh one.
 */
package com.zaltatro.fanxing.core.player;

import android.content.Context;

import com.zaltatro.common.player.liveplayer.PlayController;
import com.zaltatro.fanxing.core.common.event.PlayEvent;
import com.zaltatro.fanxing.core.common.logger.FxLogger;

import de.greenrobot.event.EventBus;

public enum SinglePlayerManager {

	INSTANCE;

	private PlayerWrapper mPlayerManager;
	/**
	 * 当前视频播放的房间ID
	 */
	private volatile long mCurrentRoomId;

	public synchronized void initPlayerManager(Context context)
	{
		if (mPlayerManager == null)
		{
			mPlayerManager = new PlayerWrapper(context);
			initPlayerListener(mPlayerManager);
		}
	}

	/**
	 * The parameter shadows the field, and listeners are attached to the wrapper passed in.
	 */
	private void initPlayerListener(PlayerWrapper mPlayerManager)
	{
		FxLogger.debug("SinglePlayerManager", "initPlayerManager");
		mPlayerManager.setErrorListener(new PlayController.OnErrorListener()
		{

			@Override
			public void onError(PlayController pc, int what, int extra)
			{
				EventBus.getDefault().post(
						new PlayEvent(PlayEvent.EVENT_ERROR, pc, mCurrentRoomId,
								what, extra));
			}
		});
		mPlayerManager.setCompletionListener(new PlayController.OnCompletionListener()
		{

			@Override
			public void onCompletion(PlayController pc)
			{
				EventBus.getDefault().post(
						new PlayEvent(PlayEvent.EVENT_COMPLETION, pc, mCurrentRoomId));
			}
		});
		mPlayerManager.setPreparedListener(new PlayController.OnPreparedListener()
		{

			@Override
			public void onPrepared(PlayController pc, int width, int height)
			{
				EventBus.getDefault().post(
						new PlayEvent(PlayEvent.EVENT_PREPARED, pc, mCurrentRoomId,
								width, height));
			}
		});
		mPlayerManager.setFirstFrameListener(new PlayController.OnFirstFrameRenderListener()
		{

			@Override
			public void onRendered(PlayController pc)
			{
				EventBus.getDefault().post(
						new PlayEvent(PlayEvent.EVENT_FIRST_FRAME, pc, mCurrentRoomId));

			}
		});

		mPlayerManager.setInfoListener(new PlayController.OnInfoListener()
		{

			@Override
			public void onInfo(PlayController pc, int what, int extra,
					Object info)
			{
				EventBus.getDefault().post(
						new PlayEvent(PlayEvent.EVENT_INFO, pc, mCurrentRoomId,
								what, extra, info));

			}
		});
	}

	/**
	 * Same lazy creation as initPlayerManager, but it also returns the shared wrapper.
	 */
	public synchronized PlayerWrapper getPlayerManager(Context context)
	{
		if (mPlayerManager == null)
		{
			mPlayerManager = new PlayerWrapper(context);
			initPlayerListener(mPlayerManager);
		}
		return mPlayerManager;
	}

	public synchronized void release()
	{
		FxLogger.debug("SinglePlayerManager", "release");
		if (mPlayerManager != null)
		{
			// Listeners are detached before the controller is released, so callbacks arriving
			// during or after release no longer post PlayEvents.
			mPlayerManager.setErrorListener(null);
			mPlayerManager.setCompletionListener(null);
			mPlayerManager.setPreparedListener(null);
			mPlayerManager.setFirstFrameListener(null);
			mPlayerManager.setInfoListener(null);
			mPlayerManager.release();
			mPlayerManager = null;
		}
	}

	public synchronized void pausePlay()
	{
		if (mPlayerManager != null)
		{
			mPlayerManager.pause();
		}
	}

	public synchronized void stopPlay()
	{
		if (mPlayerManager != null)
		{
			mPlayerManager.stop();
		}
	}

	/**
	 * A matching room stops playback. For another room, playback stops only if a positive room ID
	 * is set, otherwise it is just muted: with current 0 and stopRoomid 42 it mutes, with current
	 * 7 and stopRoomid 42 it stops.
	 */
	public synchronized void stopPlay(long stopRoomid)
	{
		if (mPlayerManager != null)
		{
			if (stopRoomid == mCurrentRoomId)
			{
				mPlayerManager.stop();
			} else
			{
				if (mCurrentRoomId > 0)
				{
					mPlayerManager.stop();
				} else
				{
					mPlayerManager.mute();
				}
			}
		}
	}

	public synchronized void startPlay()
	{
		if (mPlayerManager != null)
		{
			mPlayerManager.start();
		}
	}

	public synchronized void setCurrentRoomId(long roomId)
	{
		// Changes only the ID stamped on later events and does not touch playback.
		this.mCurrentRoomId = roomId;
	}

	public synchronized long getmCurrentRoomId()
	{
		return mCurrentRoomId;
	}

}
