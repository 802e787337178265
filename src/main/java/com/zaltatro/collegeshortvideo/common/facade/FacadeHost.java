/*
 * Implemented by the activity that owns a Facade; it receives dispatched events.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.os.Bundle;

public interface FacadeHost {
    Facade getFacade();

    void dispatchEvent(int code, Bundle bundle);
}
