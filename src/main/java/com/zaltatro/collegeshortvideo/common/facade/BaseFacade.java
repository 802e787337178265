/*
 * Per-activity registry that holds services and presenters keyed by the Service2 or Presenter
 * sub-interface each one implements, and relays events and lifecycle callbacks to every registered
 * presenter. Registration finds that key by reflection through two static caches shared by all
 * facades, and getService and getPresenter then expect the interface class itself. Lifecycle
 * methods iterate a HashMap, so presenters are called in no defined order. onDestroy2 first
 * notifies presenters and then empties both maps and both static caches.
 */
package com.zaltatro.collegeshortvideo.common.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.shortvideo.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFacade implements Facade, Lifecycle {
    protected Activity activity;
    protected Context appContext;
    /**
     * One entry per interface: registering a second implementation of the same interface replaces
     * the first.
     */
    private final Map<Class<? extends Service2>, Service2> services;
    private final Map<Class<? extends Presenter>, Presenter> presenters;

    /**
     * Static, so entries persist across facade instances until any facade's clearAll empties them.
     */
    private static final Map<Class, Class<Service2>> serviceClassCache = new HashMap<>();
    private static final Map<Class, Class<Presenter>> presenterClassCache = new HashMap<>();

    // Finds the first directly implemented sub-interface of Service2; only found results are cached.
    @SuppressWarnings("unchecked")
    public static Class<Service2> findServiceInterface(Class serviceObjClass) {
        Preconditions.requireNonNull(serviceObjClass, "service class could not be null");

        Class<Service2> ret = serviceClassCache.get(serviceObjClass);
        if (ret == null) {
            // Only interfaces declared directly by this class are checked, so one inherited
            // through a superclass is not found. Example: class A implements Runnable, FooService,
            // where FooService extends Service2, gives FooService, because Runnable fails
            // isAssignableFrom and Service2 itself is skipped.
            Class[] interfaces = serviceObjClass.getInterfaces();
            for (Class hostInterface : interfaces) {
                if (Service2.class == hostInterface || !Service2.class.isAssignableFrom(hostInterface)) {
                    continue;
                }
                ret = hostInterface;
                serviceClassCache.put(serviceObjClass, ret);
                break;
            }

        }

        return ret;
    }

    // Finds the first directly implemented sub-interface of Presenter; only found results are cached.
    @SuppressWarnings("unchecked")
    public static Class<Presenter> findPresenterInterface(Class presenterObjClass) {
        Preconditions.requireNonNull(presenterObjClass, "presenter class could not be null");

        Class<Presenter> ret = presenterClassCache.get(presenterObjClass);
        if (ret == null) {
            // For an interface argument, getInterfaces returns its super-interfaces, so passing a
            // sub-interface that extends Presenter directly yields null.
            Class[] interfaces = presenterObjClass.getInterfaces();
            for (Class hostInterface : interfaces) {
                if (Presenter.class == hostInterface || !Presenter.class.isAssignableFrom(hostInterface)) {
                    continue;
                }
                ret = hostInterface;
                presenterClassCache.put(presenterObjClass, ret);
                break;
            }
        }
        return ret;
    }

    public BaseFacade(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        services = new HashMap();
        presenters = new HashMap();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public FacadeHost getFacadeHost() {
        // Requires the activity to implement FacadeHost, otherwise the cast throws
        // ClassCastException.
        return (FacadeHost) activity;
    }


    @Override
    public void dispatchEvent(int code, Bundle bundle) {
        for (Map.Entry<Class<? extends Presenter>, Presenter> presenterEntry : presenters.entrySet()) {
            Presenter presenter = presenterEntry.getValue();
            if (presenter != null) {
                presenter.dispatchEvent(code, bundle);
            }
        }
    }

    public void dispatchViewEvent(View view) {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onViewEvent(view);
            }
        }
    }

    public void provideService(Service2 service) {
        Preconditions.requireNonNull(service, "provideService service could not be null");
        // A class that implements only Service2 itself, or none of its sub-interfaces, yields null
        // here, and that null goes to the requireNonNull check below.
        Class<Service2> interfaceClazz = findServiceInterface(service.getClass());
        Preconditions.requireNonNull(interfaceClazz, "provideService service must assignable from IService");
        services.put(interfaceClazz, service);
    }

    @Override
    public <T extends Presenter> void removePresenter(Class<T> type) {
        // type must be the implementation class, unlike getPresenter, which takes the interface.
        // Passing the interface itself resolves to null and removes nothing.
        Class<Presenter> interfaceClazz = findPresenterInterface(type);
        if (interfaceClazz != null) {
            presenters.remove(interfaceClazz);
        }
    }

    @Override
    public void addPresenter(Presenter presenter) {
        Preconditions.requireNonNull(presenter, "presenter service could not be null");
        Class<Presenter> interfaceClazz = findPresenterInterface(presenter.getClass());
        Preconditions.requireNonNull(interfaceClazz, "provideService service must assignable from IService");
        // Replaces any presenter already stored under the same interface, and that presenter gets
        // no lifecycle calls after this.
        presenters.put(interfaceClazz, presenter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Service2> T getService(Class<T> serviceClass) {
        Preconditions.requireNonNull(serviceClass, "serviceClass could not be null");
        // Keys are the resolved interfaces, so asking with an implementation class returns null.
        return (T) this.services.get(serviceClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Presenter> T getPresenter(Class<T> presenterClass) {
        Preconditions.requireNonNull(presenterClass, "presenterClass could not be null");
        return (T) this.presenters.get(presenterClass);
    }

    public void clearAll() {
        services.clear();
        presenters.clear();
        // Clearing the static caches affects every facade; they are refilled on the next
        // registration.
        serviceClassCache.clear();
        presenterClassCache.clear();
    }

    @Override
    public void onCreate2() {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onCreate2();
            }
        }
    }

    @Override
    public void onResume2() {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onResume2();
            }
        }
    }

    @Override
    public void onPause2() {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onPause2();
            }
        }
    }

    @Override
    public void onStop() {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onStop();
            }
        }
    }

    @Override
    public void onDestroy2() {
        for (Map.Entry<Class<? extends Presenter>, Presenter> entry : presenters.entrySet()) {
            Presenter presenter = entry.getValue();
            if (presenter != null) {
                presenter.onDestroy2();
            }
        }
        // Runs after the presenters' onDestroy2, so presenters can still look up services and each
        // other while they tear down.
        clearAll();
    }
}
