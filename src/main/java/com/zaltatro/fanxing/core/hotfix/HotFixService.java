/*
 * Runs a single hot-fix check in a foreground service and reports the result to PatchCallback
 * clients over a binder. checkPatch starts and binds the service with the stored patch id and
 * device data. onStartCommand then launches PatchCheckThread, which calls PatchManager.fetchPatch
 * off the main thread and posts the outcome to ServiceHandler. The handler calls
 * broadcastPatchLoaded when a patch was produced, then broadcastDone, which stops the service. The
 * loaded patch and the checkDone flag are kept under the service monitor, so a client that
 * registers late is answered at once instead of being queued.
 */
package com.zaltatro.fanxing.core.hotfix;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.fanxing.core.hotfix.ipc.PatchCallback;
import com.zaltatro.fanxing.core.hotfix.ipc.service.PatchServiceStub;
import com.zaltatro.fanxing.core.hotfix.entity.HotFixInfo;
import com.zaltatro.fanxing.core.hotfix.event.FixEvent;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * 热修复服务
 */
public class HotFixService extends Service {

      /**
       * Holds clients waiting for results. onDestroy sets it to null, and every access checks for
       * that.
       */
      private RemoteCallbackList<PatchCallback> callbacks = new RemoteCallbackList<>();

      /**
       * Once true, newly registering callbacks get onCheckFinished at once and are not stored.
       */
      private boolean checkDone;
      /**
       * Zero means no patch has been loaded by this service instance.
       */
      private int loadedPatchId;
      private int loadedPatchLevel;

      private final PatchServiceStub binder = new PatchServiceStub() {

    	@Override
        public void registerCallback(PatchCallback cb) throws RemoteException {
            // Uses the same monitor as the broadcast methods, so a registration cannot fall
            // between setting state and broadcasting and miss both.
            synchronized (HotFixService.this) {
                if(loadedPatchId != 0) {
                    cb.onPatchLoaded(loadedPatchId, loadedPatchLevel);
                }
                // A client that was told the check is finished is not registered, because no
                // further broadcast will come.
                if(checkDone) {
                    cb.onCheckFinished();
                    return;
                }
                if(callbacks != null) {
                    callbacks.register(cb);
                }
            }
        }

        @Override
        public void unregisterCallback(PatchCallback cb) throws RemoteException {
            if(callbacks != null) {
                callbacks.unregister(cb);
            }
        }

    };




	@Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Puts the service in the foreground for the duration of the check, using the fixed
        // notification id 9001.
        startForeground(9001, new Notification());
        if(intent != null) {
        	//补丁id
            int patchId = intent.getIntExtra("patch_id", 0);
            //平台信息
            int platform = intent.getIntExtra("platform", 5);
            //版本信息
            int appVersion = intent.getIntExtra("app_version", 0);
            String osVersion = intent.getStringExtra("os_version");
            // Spaces are stripped from the model name, so "Pixel 7" is sent as "Pixel7".
            String deviceVersion = intent.getStringExtra("device_version").replaceAll(" ", "");
            String baseFilePath = null;
            // Prefers the external cache and falls back to the internal cache when external
            // storage is unavailable.
            if(getExternalCacheDir() != null) {
                baseFilePath = getExternalCacheDir().getAbsolutePath();
            } else {
                baseFilePath = getCacheDir().getAbsolutePath();
            }

		    // Created here on the main thread, so the worker's messages are handled on the main
		    // looper.
		    ServiceHandler serviceHandler = new ServiceHandler(this);
		    PatchCheckThread checkThread = new PatchCheckThread(serviceHandler, patchId, platform, appVersion, osVersion, deviceVersion, baseFilePath);
		    checkThread.setName("hotfix thread");
		    checkThread.start();
        }
        // A sticky restart delivers a null intent, which the check above skips without starting a
        // thread.
        return START_STICKY;
    }

    /**
     * Stores the patch before broadcasting, so later registerCallback calls can replay it.
     */
    public void broadcastPatchLoaded(int patchid, int patchLevel) {
        synchronized (this) {
        loadedPatchId = patchid;
        loadedPatchLevel = patchLevel;
        if(callbacks != null) {
            // beginBroadcast must be paired with finishBroadcast. A client's RemoteException is
            // logged and the loop moves on to the next client.
            int len = callbacks.beginBroadcast();
            for(int i=0; i < len; i++) {
                try {
                    callbacks.getBroadcastItem(i).onPatchLoaded(patchid, patchLevel);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
        }
    }

    public void broadcastDone() {
        synchronized (this) {
        checkDone = true;
        if(callbacks != null) {
            int len = callbacks.beginBroadcast();
            for(int i=0; i < len; i++) {
                try {
                    callbacks.getBroadcastItem(i).onCheckFinished();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
        }
        }
        // Runs outside the lock, after every registered client has been told.
        stopSelf();
    }


    /**
     * Keeps the network download and the patch decryption off the main thread.
     */
    static class PatchCheckThread extends Thread{

    	private ServiceHandler handler;
    	private int patchId;
        private int platform;
        private int appVersion;
        private String osVersion;
        private String deviceVersion;
        private String baseDir;

	    public PatchCheckThread(ServiceHandler handler, int patchId, int platform, int appVersion, String osVersion, String deviceVersion, String baseDir) {
			     this.handler = handler;
			     this.patchId = patchId;
                 this.platform = platform;
                 this.appVersion = appVersion;
                 this.osVersion = osVersion;
                 this.deviceVersion = deviceVersion;
                 this.baseDir = baseDir;
	   }

	   public void run() {
	       HotFixInfo info = PatchManager.getInstance().fetchPatch(patchId, platform, appVersion, osVersion, deviceVersion, baseDir);
		   Message message = handler.obtainMessage();
		   // what 2 means nothing new was loaded. what 1 carries the patch id in arg1 and the
		   // patch level in arg2.
		   if(info == null || info.getPatchId() == 0 || handler == null) {
		       message.what = 2;
			   handler.sendMessage(message);
		   } else {
                Log.d("hotfix", "call save patchid" );
			    message.what = 1;
			    message.arg1 = info.getPatchId();
                message.arg2 = info.getPatchLevel();
			    handler.sendMessage(message);
		   }
	   }

    };

    /**
     * Holds the service weakly, so a pending message does not keep a destroyed service alive;
     * messages that arrive after that are dropped.
     */
    static class ServiceHandler extends Handler {
    	private WeakReference<HotFixService> serviceRef;
    	public ServiceHandler(HotFixService service) {
		    serviceRef = new WeakReference<HotFixService>(service);
    	}

		@Override
		public void handleMessage(Message msg) {
			if(serviceRef == null || serviceRef.get() == null) {
				return;
			}
			HotFixService service = serviceRef.get();
			if(msg.what == 1 && msg.arg1 != 0) {
                service.broadcastPatchLoaded(msg.arg1, msg.arg2);
                service.broadcastDone();
			} else if(msg.what == 2 ) {
                service.broadcastDone();
				
			}
		}


    }

    /**
     * 启动补丁检查并绑定服务：加载的补丁记为当前补丁，并以FixEvent通知当前界面；检查结束后解绑
     */
    public static void checkPatch(Context context) {
        // The key includes the version code, so each app version tracks its own patch id and an
        // upgraded app starts again from 0.
        String patchKey = "HOTFIX_PATCH_ID_" + SdkFacade.getVersionCode();
        Intent intent = new Intent(context, HotFixService.class);
        intent.putExtra("patch_id", PrefsStore.getInt(patchKey, 0));
        intent.putExtra("platform", ApiParams.getPlatform());
        intent.putExtra("app_version", SdkFacade.getVersionCode());
        intent.putExtra("os_version", AndroidUtils.getOsVersion());
        intent.putExtra("device_version", AndroidUtils.getDeviceModel());
        // Starting lets the check run on its own. Binding with flags 0 does not create the service
        // by itself.
        context.startService(intent);
        context.bindService(intent, new PatchClient(context, patchKey), 0);
    }

    /**
     * Acts as its own binder through asBinder, so it can be passed directly as a PatchCallback.
     * The cast in onServiceConnected needs the service to run in this process, where the IBinder
     * is the stub object itself.
     */
    static class PatchClient extends Binder implements PatchCallback, ServiceConnection {
        private Context context;
        private String patchKey;

        PatchClient(Context context, String patchKey) {
            this.context = context;
            this.patchKey = patchKey;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                ((PatchServiceStub) service).registerCallback(this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onPatchLoaded(int patchId, int patchLevel) {
            // The stored id is sent as patch_id on the next check, and fetchPatch accepts only
            // higher ids.
            PrefsStore.putInt(patchKey, patchId);
            EventBus.getDefault().post(new FixEvent(patchLevel));
        }

        @Override
        public void onCheckFinished() {
            // Unbinding is this client's part; the service has already stopped itself in
            // broadcastDone.
            context.unbindService(this);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    @Override
    public void onDestroy() {
        // With the list set to null, later registrations and broadcasts skip it.
        callbacks = null;
        super.onDestroy();
    }
}
