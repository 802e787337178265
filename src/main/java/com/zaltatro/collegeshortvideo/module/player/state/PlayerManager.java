/*
 * Shares one PlayerWrapper across screens under a reference count. Callers acquire and releaseRef
 * around use, releaseIdlePlayers stops the players once the count is zero or below, and
 * scheduleRelease queues a full release on a dedicated handler thread. getPlayer and the release
 * both lock the manager. After a scheduled release, getPlayer builds a fresh player, first running
 * that release itself if the thread has not yet done so.
 */
package com.zaltatro.collegeshortvideo.module.player.state;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.fanxing.core.player.PlayerWrapper;

public class PlayerManager {

	private static PlayerManager instance;
	private PlayerWrapper player;

	private PlayerWrapper backupPlayer;
	
	private Handler releaseHandler;

    private String curMvPlayUrl = "";
	
	private int refCount;

	private boolean needRecreate = false;
	/**
	 * Guards doRelease so a scheduled release runs once, whether it is started from the handler
	 * thread or from getPlayer.
	 */
	private boolean releasing = false;
	
	public PlayerManager() {
	    HandlerThread handlerThread = new HandlerThread("shortvideo_release");
	    handlerThread.start();
	    // The callback ignores the message contents; any message sent here runs doRelease on the
	    // handler thread.
	    releaseHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
	        
	        @Override
	        public boolean handleMessage(Message msg) {
	            doRelease();
	            return false;
	        }
	    });
	}

	public static PlayerManager getInstance() {
		if (instance == null) {
			synchronized (PlayerManager.class) {
				if (instance == null) {
					instance = new PlayerManager();
				}
			}
		}
		return instance;
	}

	public void acquire() {
		refCount++;
	}

	public void releaseRef() {
		refCount--;
	}

	public void releaseIdlePlayers() {
		if (refCount <= 0) {
			if (player != null) {
                player.stop();
                curMvPlayUrl = "";
            }
			if (backupPlayer != null) {
                backupPlayer.stop();
            }
		}
	}

    /**
     * 在后台线程异步释放播放器
     */
	public void scheduleRelease() {
		if (refCount <= 0) {
			// needRecreate makes the next getPlayer build a new player even if the release has not
			// run yet.
			needRecreate = true;
			releasing = true;
			releaseHandler.sendEmptyMessage(0);
		}
	}
	
	private synchronized void doRelease() {
        if (!releasing) {
            return;
        }
        releasing = false;
        if (player != null) {
            player.setFirstFrameListener(null);
            player.setPreparedListener(null);
            player.setCompletionListener(null);
            player.setErrorListener(null);
            player.setInfoListener(null);
            player.releaseRender();
            player.release();
            player = null;
        }
        if (backupPlayer != null) {
            backupPlayer.setFirstFrameListener(null);
            backupPlayer.setPreparedListener(null);
            backupPlayer.setCompletionListener(null);
            backupPlayer.setErrorListener(null);
            backupPlayer.setInfoListener(null);
            backupPlayer.releaseRender();
            backupPlayer.release();
            backupPlayer = null;
        }
	}

	public synchronized PlayerWrapper getPlayer(Context context) {
		if (player == null || needRecreate) {
			// Releasing here first means the queued doRelease later finds releasing false and
			// leaves the newly created player alone.
			if (releasing) {
				doRelease();
			}
			needRecreate = false;
			player = new PlayerWrapper(context);
		}
		return player;
	}

    public void setCurMvPlayUrl(String curMvPlayUrl) {
        this.curMvPlayUrl = curMvPlayUrl;
    }
}
