package com.zaltatro.fanxing.core.hotfix.ipc;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Told by the patch service what it found: a patch was loaded, or the check is over.
 */
public interface PatchCallback extends IInterface {

    void onPatchLoaded(int patchId, int patchLevel) throws RemoteException;

    void onCheckFinished() throws RemoteException;
}
