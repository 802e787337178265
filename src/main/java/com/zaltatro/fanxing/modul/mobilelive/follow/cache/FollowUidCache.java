/*
 * A lazily created singleton list of followed uids. Every method locks on the list itself, so add,
 * remove, contains and clear can be called from different threads. addUid checks contains before
 * adding, so it never stores the same uid twice.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow.cache;

import java.util.ArrayList;

public class FollowUidCache {
    final ArrayList<Long> uids = new ArrayList<Long>(64);
    ArrayList<Long> pendingUids = new ArrayList<Long>(64);

    private FollowUidCache() {
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * runs that construction only once.
     */
    private static class InstanceHolder {
        private static final FollowUidCache INSTANCE = new FollowUidCache();
    }

    public static FollowUidCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void addUid(long uid) {
        synchronized (uids) {
            if (uids.contains(uid)) {
                return;
            }
            uids.add(uid);
        }
    }

    public void removeUid(long uid) {
        synchronized (uids) {
            // Long.valueOf makes this call remove(Object) rather than remove(int), which would
            // treat the uid as a list position.
            uids.remove(Long.valueOf(uid));
        }
    }

    public boolean containsUid(long uid) {
        synchronized (uids) {
            return uids.contains(uid);
        }
    }

    public void clearUids() {
        synchronized (uids) {
            uids.clear();
        }
    }

}
