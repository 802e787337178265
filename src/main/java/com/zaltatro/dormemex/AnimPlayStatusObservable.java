/*
 * Broadcasts gift-animation lifecycle events from one process-wide instance to a list of
 * registered observers. Callers register a DormeMexPlayStatusObserver, and then any code reports
 * start, end or error, either with a ready AnimPlayStatusEntity or with a ReqGift that is copied
 * into a new entity. Each report stamps the entity's status field and hands that same entity
 * object to every non-null observer in registration order.
 */
package com.zaltatro.dormemex;

import com.zaltatro.dormemex.entity.AnimPlayStatusEntity;
import com.zaltatro.dormemex.entity.ReqGift;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画播放状态观察者
 */

public class AnimPlayStatusObservable {
    /**
     * Double-checked lazy singleton; volatile lets other threads see the fully built instance.
     */
    private static volatile AnimPlayStatusObservable mInstance;
    /**
     * A plain ArrayList keeps duplicates, so an observer registered twice is called twice.
     * Registering or unregistering from inside a callback changes the list during iteration and
     * can throw ConcurrentModificationException.
     */
    private List<DormeMexPlayStatusObserver> mDormeMexPlayStatusObservers;

    private AnimPlayStatusObservable() {
        mDormeMexPlayStatusObservers = new ArrayList<DormeMexPlayStatusObserver>();
    }

    public static AnimPlayStatusObservable getInstance() {
        if (mInstance == null) {
            synchronized (AnimPlayStatusObservable.class) {
                if (mInstance == null) {
                    mInstance = new AnimPlayStatusObservable();
                }
            }
        }
        return mInstance;
    }

    /**
     * A null entity notifies nobody. Status is reset to 0 before each observer, so a value one
     * observer writes into status does not reach the next.
     */
    public void onAnimStarPlay(AnimPlayStatusEntity animPlayStatusEntity) {
        if (animPlayStatusEntity != null) {
            for (DormeMexPlayStatusObserver dormeMexPlayStatusObserver :  mDormeMexPlayStatusObservers) {
                if (dormeMexPlayStatusObserver != null) {
                    animPlayStatusEntity.status = 0;
                    dormeMexPlayStatusObserver.onAnimStarPlay(animPlayStatusEntity);
                }
            }
        }
    }

    /**
     * Same loop as onAnimStarPlay, but with status 1.
     */
    public void onAnimEndPlay(AnimPlayStatusEntity animPlayStatusEntity) {
        if (animPlayStatusEntity != null) {
            for (DormeMexPlayStatusObserver dormeMexPlayStatusObserver :  mDormeMexPlayStatusObservers) {
                if (dormeMexPlayStatusObserver != null) {
                    animPlayStatusEntity.status = 1;
                    dormeMexPlayStatusObserver.onAnimEndPlay(animPlayStatusEntity);
                }
            }
        }
    }

    /**
     * Same loop, with status 2.
     */
    public void onAnimError(AnimPlayStatusEntity animPlayStatusEntity) {
        if (animPlayStatusEntity != null) {
            for (DormeMexPlayStatusObserver dormeMexPlayStatusObserver : mDormeMexPlayStatusObservers) {
                if (dormeMexPlayStatusObserver != null) {
                    animPlayStatusEntity.status = 2;
                    dormeMexPlayStatusObserver.onAnimError(animPlayStatusEntity);
                }
            }
        }
    }

    public void registerObserver(DormeMexPlayStatusObserver dormeMexPlayStatusObserver) {
        mDormeMexPlayStatusObservers.add(dormeMexPlayStatusObserver);
    }

    public void unregisterObserver(DormeMexPlayStatusObserver dormeMexPlayStatusObserver) {
        // remove drops only the first matching entry, so an observer registered twice stays
        // registered once.
        if (mDormeMexPlayStatusObservers.contains(dormeMexPlayStatusObserver)) {
            mDormeMexPlayStatusObservers.remove(dormeMexPlayStatusObserver);
        }
    }
    /**
     * 主要向动画播放端发送送礼物的动画播放通知--开始播放的状态
     * @param reqGift 礼物信息的
     */
    public void sendAnimStarInfo(ReqGift reqGift) {
        // reqGift must be non-null because its fields are read directly. The new entity gets
        // animType 3 and the gift's notice flag before dispatch.
        AnimPlayStatusEntity animPlayStatusEntity = new AnimPlayStatusEntity(reqGift.giftId, reqGift.senderId, reqGift.receiverid, reqGift.originalMsg, reqGift.cmd);
        animPlayStatusEntity.animType = 3;
        animPlayStatusEntity.isNotShowGiftNotice = reqGift.isNotShowGiftNotice;
        // Routes through getInstance() rather than this; both are the same object, because the
        // private constructor is only called by getInstance.
        AnimPlayStatusObservable.getInstance().onAnimStarPlay(animPlayStatusEntity);
    }

    /**
     * 主要向动画播放端发送送礼物的动画播放通知--播放结束的状态
     * @param reqGift 礼物信息
     */
    public void sendAnimEndInfo(ReqGift reqGift) {
        AnimPlayStatusEntity animPlayStatusEntity = new AnimPlayStatusEntity(reqGift.giftId, reqGift.senderId, reqGift.receiverid, reqGift.originalMsg, reqGift.cmd);
        animPlayStatusEntity.isNotShowGiftNotice = reqGift.isNotShowGiftNotice;
        animPlayStatusEntity.animType = 3;
        AnimPlayStatusObservable.getInstance().onAnimEndPlay(animPlayStatusEntity);
    }

    /**
     * 主要向动画播放端发送播放动画失败的回调
     * @param reqGift 礼物信息
     */
    public void sendAnimError(ReqGift reqGift) {
        AnimPlayStatusEntity animPlayStatusEntity = new AnimPlayStatusEntity(reqGift.giftId, reqGift.senderId, reqGift.receiverid, reqGift.originalMsg, reqGift.cmd);
        animPlayStatusEntity.isNotShowGiftNotice = reqGift.isNotShowGiftNotice;
        animPlayStatusEntity.animType = 3;
        AnimPlayStatusObservable.getInstance().onAnimError(animPlayStatusEntity);
    }

    /**
     * 发送动画开始播放信息
     * @param animPlayStatusEntity 动画播放实体
     */
    public void sendAnimStarInfo(AnimPlayStatusEntity animPlayStatusEntity) {
        // Passes the caller's entity on with only status overwritten, so its animType and other
        // fields stay as the caller set them.
        AnimPlayStatusObservable.getInstance().onAnimStarPlay(animPlayStatusEntity);
    }
    /**
     * 发送动画播放结束信息
     * @param animPlayStatusEntity 动画播放实体
     */
    public void sendAnimEndInfo(AnimPlayStatusEntity animPlayStatusEntity) {
        AnimPlayStatusObservable.getInstance().onAnimEndPlay(animPlayStatusEntity);
    }

    /**
     * Callback contract; each method receives the shared entity with status already set.
     */
    public interface DormeMexPlayStatusObserver {
        void onAnimStarPlay(AnimPlayStatusEntity animPlayStatusEntity);

        void onAnimEndPlay(AnimPlayStatusEntity animPlayStatusEntity);

        void onAnimError(AnimPlayStatusEntity animPlayStatusEntity);
    }
}
