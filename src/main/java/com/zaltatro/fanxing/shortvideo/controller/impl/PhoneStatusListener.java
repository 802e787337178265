package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.CallStateListener;

/**
 * Forwards idle and ringing call states to the listener; off-hook is only logged. With a null
 * listener only logging happens, and the incoming number is never used.
 */
public class PhoneStatusListener extends PhoneStateListener {

    private CallStateListener controller;

    public PhoneStatusListener(CallStateListener controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            if (controller != null) {
                controller.onCallIdle();
            }
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_IDLE");
            break;

        case TelephonyManager.CALL_STATE_RINGING:
            if (controller != null) {
                controller.onCallRinging();
            }
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_RINGING");
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_OFFHOOK");
            break;
        }
    }

}
