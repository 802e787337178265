/*
 * Keeps a process-wide set of string tags and posts a ConfigEvent on EventBus only when a tag is
 * actually added or removed. Tracking methods toggle an active flag; while it is set, a
 * main-looper TimeoutHandler receives message 1002 every 30 seconds, and each delivery calls
 * scheduleTimeout again to queue the next one. The message-center tag follows login state,
 * visibility and the stored red-point flag, and the update tag follows version changes while
 * paused is false.
 */
package com.zaltatro.fanxing.tag.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.collegeshortvideo.module.msgcenter.cache.MsgSaveStore;
import com.zaltatro.fanxing.config.event.ConfigEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.modul.me.cache.MessageCache;
import com.zaltatro.shortvideo.common.base.SdkFacade;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class TagManager {

    private HashSet<String> tags = new HashSet<String>();
    private boolean paused = false;
    private boolean active = false;

    private boolean visible = true;

    private TimeoutHandler timeoutHandler;

	/**
	 * 单例模式
	 */
    private static TagManager instance = new TagManager();

    public static TagManager getInstance() {
        return instance;
    }

    private TagManager() {
	}

    public void addTag(String tag) {
        // Checking first keeps a repeated add from posting a second event; removeTag does the same
        // for repeated removes.
        if (!tags.contains(tag)) {
            tags.add(tag);
            EventBus.getDefault().post(new ConfigEvent(tag));
        }
    }

    public void removeTag(String tag) {
        if (tags.contains(tag)) {
            tags.remove(tag);
            EventBus.getDefault().post(new ConfigEvent(tag));
        }
    }

    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * The focus list has been loaded and seen, so its "new content" tag goes away.
     */
    public void setFocusMvLoaded(boolean loaded) {
        if (loaded) {
            removeTag("sv_focus");
        }
    }

    /**
     * active为true时，重新安排30秒后的定时消息
     */
    private void scheduleTimeout(final Context ctx) {
        // When inactive nothing is queued, which ends the 30-second loop, because each delivery
        // comes back here.
        if (active) {
            if (timeoutHandler == null) {
                timeoutHandler = new TimeoutHandler(this);
            }
            // Any pending 1002 is dropped first, so at most one is queued and each call restarts
            // the full 30000 ms wait.
            if (timeoutHandler.hasMessages(1002)) {
                timeoutHandler.removeMessages(1002);
            }
            timeoutHandler.sendEmptyMessageDelayed(1002, 30000L);
            if (!hasTag("sv_focus")) {
			}
        }
    }

    public void reset(final Context ctx) {
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1002);
        }

        // Dropping the handler makes the next scheduleTimeout create a new one.
        timeoutHandler = null;
        active = false;
    }

    public void onVersionChanged(int oldVersion, int newVersion) {
        if (!paused) {
            // For example 3 to 4 adds "update", while 4 to 4 or 4 to 3 removes it.
            if (newVersion > oldVersion) {
                addTag("update");
            } else {
                removeTag("update");
            }
        }
    }

    public void startTracking(final Context ctx) {
        active = true;
        scheduleTimeout(ctx);
        // Passing true lets the message-center tag appear if visible, logged in and the red point
        // is set.
        updateMessageCenterTag(true);
    }

    public void stopTracking(final Context ctx) {
    	updateMessageCenterTag(false);
    	removeTag("sv_focus");
        active = false;

        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(1002);
        }
        
        MessageCache.getInstance().clearMessages();
    }

    public void pause() {
       // Pausing keeps sv_focus, unlike stopTracking, which removes it.
       deactivate(false);
    }

    public void deactivate(boolean need) {
    	if(need)
        	removeTag("sv_focus");
    	
        if (active) {
            active = false;

            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(1002);
            }
        }
    }

    public void resume() {
        // Logged-out users stay inactive, so no timeout is queued.
        if (UserSession.isLoggedIn()) {
            active = true;
            scheduleTimeout(SdkFacade.getApplication());
        }
    }

	public void setVisible(boolean v) {
		this.visible = v;
		updateMessageCenterTag(visible);
	}

	public void updateMessageCenterTag(boolean condition){
		// Both must hold; otherwise the stored red-point flag is cleared, so a later call with
		// both true still removes the tag until that flag is set again.
		if(condition && visible){
			if(UserSession.isLoggedIn() && MsgSaveStore.isRedPointShown()){
				addTag("message_center");
			} else{
				removeTag("message_center");
			}
		} else{
			MsgSaveStore.setRedPointShown(false);
			removeTag("message_center");
		}
	}

	static class TimeoutHandler extends Handler {

		/**
		 * Held weakly; once the reference is cleared, handleMessage does nothing.
		 */
		private WeakReference<TagManager> manager;

		public TimeoutHandler(TagManager m) {
			super(Looper.getMainLooper());
			manager = new WeakReference<TagManager>(m);
		}

		@Override
		public void handleMessage(Message msg) {
			TagManager tm = manager.get();
			if (tm != null) {
				switch (msg.what) {
				case 1002:
					// Each 1002 queues the next through scheduleTimeout, which stops once active
					// is false.
					tm.scheduleTimeout(SdkFacade.getApplication());
					break;
				}
			}
		}
	}
}
