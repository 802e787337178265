/*
 * Binder-style callback that receives stack text; any call may fail with RemoteException.
 */
package com.zaltatro.common.app.monitor;

import android.os.IInterface;
import android.os.RemoteException;

public interface IStackWriter extends IInterface {
    void writeStack(String stack) throws RemoteException;
}
