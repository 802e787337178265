/*
 * Facade that also reports connectivity to its presenters from two sources. One is a greenrobot
 * EventBus subscription held from construction to onDestroy2. The other is a connectivity
 * broadcast receiver registered only between onResume2 and onPause2. Bus messages go to presenters
 * as event code 7 and to the onNetworkStateChanged hook. Receiver broadcasts that change the
 * stored connected state go to the host activity as code 1.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.shortvideo.common.event.EventMessage;

import de.greenrobot.event.EventBus;

public class NetworkFacade extends BaseFacade {
    private BroadcastReceiver networkReceiver;
    private boolean receiverRegistered;
    /**
     * Starts false, so the first broadcast seen while the network is available reports a change to
     * true.
     */
    private boolean networkConnected;

    public NetworkFacade(Activity context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        this.registerNetworkReceiver();
    }

    @Override
    public void onPause2() {
        super.onPause2();
        this.unregisterNetworkReceiver();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers EventMessage posts here on the main thread because of the
     * onEventMainThread naming rule. event.what is passed unchanged under extra_key_int.
     */
    public void onEventMainThread(EventMessage event) {
        if(event != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("extra_key_int", event.what);
            this.dispatchEvent(7, bundle);
            this.onNetworkStateChanged(event.what);
        }
    }

    public void onNetworkStateChanged(int what) {
    }

    private void unregisterNetworkReceiver() {
        // The registered flag stops repeated pause calls from unregistering a receiver that is not
        // registered, which Android rejects with IllegalArgumentException.
        if(this.networkReceiver != null && this.receiverRegistered) {
            this.activity.unregisterReceiver(this.networkReceiver);
            this.receiverRegistered = false;
        }
    }

    private void registerNetworkReceiver() {
        if(this.networkReceiver == null) {
            // Created once and reused across resume cycles, so networkConnected keeps its value
            // between registrations.
            this.networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean curNetworkState = NetworkUtils.isNetworkAvailable(NetworkFacade.this.activity.getApplicationContext());
                    if(NetworkFacade.this.networkConnected != curNetworkState) {
                        NetworkFacade.this.networkConnected = curNetworkState;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("extra_key_boolean", NetworkFacade.this.networkConnected);
                        NetworkFacade.this.getFacadeHost().dispatchEvent(1, bundle);
                    }

                }
            };
        }

        if(!this.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            this.activity.registerReceiver(this.networkReceiver, intentFilter);
            this.receiverRegistered = true;
        }

    }

    @Override
    public boolean isFinishing() {
        return this.activity == null || this.activity.isFinishing();
    }

}
