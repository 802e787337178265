/*
 * Callback pair for effect playback starting and stopping, with a static dispatcher that turns an
 * integer code into the matching call.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.effect;

public interface EffectCallback {

    void onStartEffect();

    void onStopEffect();

    class EffectDispatcher {

        // 1 starts the effect, 2 stops it; other codes are ignored
        public static void dispatch(EffectCallback callback, int lifecycle) {
            // A null callback is skipped without error.
            if (callback == null) return;
            switch (lifecycle) {
                case 1:
                    callback.onStartEffect();
                    break;
                case 2:
                    callback.onStopEffect();
                    break;
            }
        }
    }
}
