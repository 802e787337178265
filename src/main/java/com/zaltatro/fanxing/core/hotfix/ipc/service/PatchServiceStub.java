package com.zaltatro.fanxing.core.hotfix.ipc.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zaltatro.fanxing.core.hotfix.ipc.PatchCallback;

/**
 * The patch service's binder: clients in the same process register callbacks through it.
 */
public abstract class PatchServiceStub extends Binder implements IInterface {

    public abstract void registerCallback(PatchCallback cb) throws RemoteException;

    public abstract void unregisterCallback(PatchCallback cb) throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }
}
