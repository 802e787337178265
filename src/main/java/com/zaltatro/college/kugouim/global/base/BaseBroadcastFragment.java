/*
 * Registers one local broadcast receiver per fragment in onCreate and removes it in onDestroy.
 * Subclasses fill the action list in collectActions, and every matching local broadcast is handed
 * to onBroadcastReceived together with its action. With an empty list no receiver is built, so
 * nothing is registered or unregistered.
 */
package com.zaltatro.college.kugouim.global.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

public class BaseBroadcastFragment extends BaseHandlerFragment {

    /**
     * Stays null when no actions were collected, which is how onDestroy knows there is nothing to
     * unregister.
     */
    private BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        ArrayList<String> receiveActionList = new ArrayList<>();
        // collectActions is called from inside onCreate, so an override only sees state that
        // exists before this point.
        collectActions(receiveActionList);

        if (receiveActionList.size() > 0) {
            for (String action : receiveActionList) {
                filter.addAction(action);
            }
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BaseBroadcastFragment.this.onBroadcastReceived(context, intent, intent.getAction());
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }
    }

    /**
     * Hook with no default actions; subclasses add the action strings they want to receive.
     */
    protected void collectActions(ArrayList<String> receiveActionList) {
    }

    /**
     * 接收到action时回调
     *
     * @param action 自定义action
     */
    protected void onBroadcastReceived(Context context, Intent intent, String action) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        }
    }
}
