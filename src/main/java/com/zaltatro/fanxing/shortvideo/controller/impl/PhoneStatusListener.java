package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.shortvideo.controller.Controller;

/**
 * Resumes the controller when a call ends and pauses it when the phone rings; off-hook is only logged. With a null
 * listener only logging happens, and the incoming number is never used.
 */
public class PhoneStatusListener extends PhoneStateListener {

    private Controller controller;

    public PhoneStatusListener(Controller controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
        case TelephonyManager.CALL_STATE_IDLE:
            if (controller != null) {
                controller.onResume();
            }
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_IDLE");
            break;

        case TelephonyManager.CALL_STATE_RINGING:
            if (controller != null) {
                controller.onPause();
            }
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_RINGING");
            break;
        case TelephonyManager.CALL_STATE_OFFHOOK:
            FxLogger.debug("PhoneStatusListener", "TelephonyManager.CALL_STATE_OFFHOOK");
            break;
        }
    }

}
