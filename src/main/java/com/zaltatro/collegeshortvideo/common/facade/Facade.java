/*
 * Contract a presenter uses to reach its activity, host, sibling presenters and services, and to
 * broadcast events with an int code and a Bundle payload.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.app.Activity;
import android.os.Bundle;

public interface Facade {
    Activity getActivity();

    FacadeHost getFacadeHost();

    void dispatchEvent(int code, Bundle bundle);

    <T extends Presenter> void removePresenter(Class<T> clazz);

    void addPresenter(Presenter presenter);

    <T extends Service2> T getService(Class<T> serviceClass);

    <T extends Presenter> T getPresenter(Class<T> presenterClass);

    boolean isFinishing();
}
