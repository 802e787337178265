/*
 * Turns the system's call-state events into two callbacks. startListening registers with the
 * TelephonyManager for call-state changes, and onCallStateChanged maps a ringing or off-hook phone
 * to onCallActive and an idle phone to onCallIdle. The callback is held only weakly, so events
 * that arrive after it has been collected are dropped.
 */
package com.zaltatro.collegeshortvideo.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class PhoneCallListener extends PhoneStateListener {
    private TelephonyManager telephonyManager;

    /**
     * Weak so that this listener, which the TelephonyManager keeps while it is registered, does
     * not keep the callback's owner alive.
     */
    private WeakReference<CallStateCallback> callbackWeakReference;

    public PhoneCallListener(Context context, CallStateCallback callback) {
        callbackWeakReference = new WeakReference<>(callback);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void startListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void stopListening() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            // Clearing the manager makes later startListening and stopListening calls do nothing,
            // so an instance cannot be restarted once it has stopped.
            telephonyManager = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        CallStateCallback callback = callbackWeakReference.get();
        if (callback != null) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING://来电自动暂停
                    callback.onCallActive();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://拨打电话自动暂停
                    callback.onCallActive();
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    callback.onCallIdle();
                    break;
                default:
                    break;
            }
        }
    }

    public interface CallStateCallback {
        void onCallIdle();

        void onCallActive();
    }
}
