/*
 * Combines any number of PlayerDelegate instances into one, so a caller holds a single delegate
 * while every call reaches each child in the order it was added. The list is its only state.
 * Because for-each over an ArrayList fails fast, calling addDelegate from inside a forwarded
 * callback throws ConcurrentModificationException.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.shortvideo.common.base.LifecycleCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 将多个播放器代理合成一个，把回调转发给每个子代理
 */
public class CompositePlayerDelegate implements PlayerDelegate {
    /**
     * Duplicates are kept, so a delegate added twice gets every call twice. A null is accepted
     * here but causes a NullPointerException on the first forwarded call.
     */
    protected List<PlayerDelegate> delegates = new ArrayList<>();

    public CompositePlayerDelegate() {

    }

    public void addDelegate(PlayerDelegate delegate) {
        delegates.add(delegate);
    }

    @Override
    public void onPause() {
        // The loop variable is typed as LifecycleCallback because onPause is declared there; it
        // behaves like the other loops.
        for (LifecycleCallback callback : delegates) {
            callback.onPause();
        }
    }

    @Override
    public void onResume() {
        for (PlayerDelegate callback : delegates) {
            callback.onResume();
        }
    }

    @Override
    public void onStop() {
        for (PlayerDelegate callback : delegates) {
            callback.onStop();
        }
    }

    @Override
    public void onStart() {
        for (PlayerDelegate callback : delegates) {
            callback.onStart();
        }
    }

    @Override
    public void onDestroy() {
        for (PlayerDelegate callback : delegates) {
            callback.onDestroy();
        }
    }

    @Override
    public void detachView() {
        for (PlayerDelegate callback : delegates) {
            callback.detachView();
        }
    }

    /**
     * Every child receives the same View instance.
     */
    @Override
    public void attachView(View view) {
        for (PlayerDelegate callback : delegates) {
            callback.attachView(view);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        for (PlayerDelegate callback : delegates) {
            callback.onTrimMemory(level);
        }
    }

    @Override
    public void onBackPressed() {
        // The method returns void, so no child can stop the call from reaching the children after
        // it.
        for (PlayerDelegate callback : delegates) {
            callback.onBackPressed();
        }
    }

    @Override
    public void onOpusInfoLoaded(OpusInfo info) {
        // All children share the same info instance.
        for (PlayerDelegate callback : delegates) {
            callback.onOpusInfoLoaded(info);
        }
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        for (PlayerDelegate delegate : delegates) {
            delegate.onVisibilityChanged(show);
        }
    }

    @Override
    public void onReadyToPlay() {
        for (PlayerDelegate delegate : delegates) {
            delegate.onReadyToPlay();
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (PlayerDelegate delegate : delegates) {
            // No child can consume a result, so each child must check requestCode itself.
            delegate.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        for (PlayerDelegate delegate : delegates) {
            delegate.onStatusChanged(status);
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        for (PlayerDelegate delegate : delegates) {
            delegate.onConnectionChanged(connected);
        }
    }
}
