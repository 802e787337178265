/*
 * Static helpers that check follow state and follow or unfollow a user over HTTP. setFollowState
 * sends logged-out users to the login page, then records the uid in an in-flight set so that a
 * repeat request for the same uid is dropped until the first one ends; every response path removes
 * the uid again. On success it updates FollowUidCache, shows a toast if the context is still
 * alive, and posts three events on the default EventBus. The callback holds the Context only
 * through a WeakReference, so a pending request does not keep a finished screen alive.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow.cache;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.FollowRecord;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Marker;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.FollowChangeEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.AttentionCheckProtocol;
import com.zaltatro.fanxing.core.protocol.user.FollowProtocol;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class FollowHelper {
    /**
     * Holds the uids with a follow request in flight. The set is created lazily, reset to null
     * once it empties, and read and written without any locking.
     */
    private static Set<Long> followingUids;
    
    
    /**
     * Called from all three response paths. Dropping the empty set lets the next setFollowState
     * create a fresh one.
     */
    private static void removeFollowing(long userId) {
        if (followingUids != null) {
            followingUids.remove(userId);
            if (followingUids.isEmpty()) {
                followingUids = null;
            }
        }
    }


    public static void checkFollow(Context aCtx, long userId,
            HttpProtocol.ResponseCallback aCallback) {
        // A non-positive id sends no request, and the callback is never invoked.
        if (userId > 0) {
            AttentionCheckProtocol checkFollowProtocol = new AttentionCheckProtocol(aCtx);
            checkFollowProtocol.checkAttention(userId, aCallback);
        }
    }

    public static void setFollowState(Context aCtx, final long userId, final int isFollow,
            final boolean isStarUser) {
        // Login is checked before the id, so a logged-out user is sent to login even when the id
        // is invalid.
        if (!UserSession.isLoggedIn()) {
            AppNavigator.openLoginPage(aCtx);
        } else if (userId > 0) {

            if (followingUids == null) {
                followingUids = new HashSet<Long>(1);
            }
            // A second tap on the same uid while its request is running returns here without a
            // request or a toast.
            if (followingUids.contains(userId)) {
                // 正在关注
                return;
            }
            followingUids.add(userId);

            FollowProtocol fp = new FollowProtocol(aCtx);
            final WeakReference<Context> ctxRef = new WeakReference<Context>(aCtx);
            fp.setFollow(userId, isFollow, new HttpProtocol.ResponseCallback() {

                @Override
                public void onSuccess(String dataStr) {
                    removeFollowing(userId);
                    Context ctx = ctxRef.get();
                    // isFollow 1 means follow; any other value, such as the 0 passed by unfollow,
                    // takes the unfollow branch.
                    if (isFollow == 1) {
                        if (ctx != null) {
                            // On follow, the uid is added to the cache only inside the context
                            // check. The unfollow branch below removes it whether or not the
                            // context still exists.
                            FollowUidCache.getInstance().addUid(userId);
                            // isStarUser only selects which success string is shown.
                            if (isStarUser) {
                                ToastUtils.makeTextWithGravity(ctx,
                                        ctx.getString(R.string.tn), Gravity.CENTER);
                            } else {
                                ToastUtils.makeTextWithGravity(ctx,
                                        ctx.getString(R.string.to), Gravity.CENTER);
                            }  
                        }
                    } else {
                        FollowUidCache.getInstance().removeUid(userId);
                        if (ctx != null) {
                            ToastUtils.makeTextWithGravity(ctx,
                                    ctx.getString(R.string.ud), Gravity.CENTER);
                        }
                    }
                    // The events are posted even when the context is gone, so subscribers see the
                    // change whatever happened to the calling screen.
                    EventBus.getDefault().post(new FollowChangeEvent(isFollow, userId));
                    EventBus.getDefault().post(new FollowRecord(isFollow, userId));
                    EventBus.getDefault().post(new Marker());

                }

                @Override
                public void onNetworkError() {
                    // 移除正在关注标志
                    removeFollowing(userId);

                    // Clearing the in-flight flag first lets the user retry right away after a
                    // network error.
                    Context ctx = ctxRef.get();
                    if (ctx != null) {
                        ToastUtils.makeTextWithGravity(ctx, "",
                                Gravity.CENTER);
                    }
                }

                @Override
                public void onFail(Integer errorNumber, String errorMessage) {
                    // 移除正在关注标志
                    removeFollowing(userId);

                    Context ctx = ctxRef.get();
                    // Both branches build the toast text from errorMessage the same way.
                    if (isFollow == 1) {
                        if (ctx != null) {
                            ToastUtils.makeTextWithGravity(ctx,
                                    "" + (TextUtils.isEmpty(errorMessage) ? "" : ""+errorMessage),
                                    Gravity.CENTER);
                        }
                    } else {
                        if (ctx != null) {
                            ToastUtils.makeTextWithGravity(ctx,
                                    "" + (TextUtils.isEmpty(errorMessage) ? "" : ""+errorMessage),
                                    Gravity.CENTER);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shorthand for setFollowState with isFollow set to 1.
     */
    public static void follow(Context aCtx, final long userId, final boolean isStarUser) {
        setFollowState(aCtx, userId, 1, isStarUser);
    }

    /**
     * Shorthand for setFollowState with isFollow set to 0, which takes the unfollow branch.
     */
    public static void unfollow(Context aCtx, final long userId, final boolean isStarUser) {
        setFollowState(aCtx, userId, 0, isStarUser);
    }
}
