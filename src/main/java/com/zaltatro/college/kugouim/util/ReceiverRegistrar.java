/*
 * Registers and unregisters broadcast receivers on the context held by IMManager, printing any
 * Throwable instead of propagating it.
 */
package com.zaltatro.college.kugouim.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.zaltatro.college.kugouim.IMManager;

public class ReceiverRegistrar {

    public static void register(BroadcastReceiver receiver, IntentFilter intentFilter) {
        try {
            IMManager.getInstance().getContext().registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException on
            // Android, and that is caught here.
            IMManager.getInstance().getContext().unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
