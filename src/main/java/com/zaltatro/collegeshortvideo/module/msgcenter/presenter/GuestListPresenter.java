/*
 * Loads pages of visitors through MsgListRequest. On an io thread it drops the logged-in user's
 * own entry and adds a distance text and a TimeBean to each visitor, then shows the page on the
 * main thread. This class keeps the page cursor itself, while loading state, loadFailed and
 * hasMore come from BaseListPresenter. A request starts only when tryStartLoading returns false.
 */
package com.zaltatro.collegeshortvideo.module.msgcenter.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.time.TimeBean;
import com.zaltatro.collegeshortvideo.module.msgcenter.entity.SVGuestUser;
import com.zaltatro.collegeshortvideo.module.msgcenter.protocol.MsgListRequest;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GuestListPresenter extends BaseListPresenter<SVGuestUser> implements LikeMeContract.PresenterContract {
    /**
     * Created when the presenter is built, with the application context, and reused for every
     * page.
     */
    private MsgListRequest guestRepo = new MsgListRequest(FxApplication.appContext);
    /**
     * Next page to request: set to 1 for a first page and increased after each successful
     * response.
     */
    private int pageIndex;

    public GuestListPresenter(LikeMeContract.ViewContract<SVGuestUser> view, Bundle savedInstanceState) {
        super(view, savedInstanceState);
    }

    @Override
    public void receiveBundle(Bundle b) {
    }

    @Override
    public void setLoading(final boolean firstPage) {
        if (!tryStartLoading()) {
            loadGuests(firstPage);
        }
    }

    @Override
    public boolean isSelf() {
        return true;
    }

    private void loadGuests(final boolean firstPage) {
        if (firstPage)
            pageIndex = 1;
        guestRepo.loadPage(pageIndex, new HttpProtocol.TypedListCallback<SVGuestUser>() {
            // Both failure paths send code 100000 with an empty message and ignore any rc or err
            // given.
            @Override
            public void onNetworkError() {
                resetLoading();
                loadFailed = true;
                view.showError(firstPage, 100000, "");
            }

            @Override
            public void onFail(Integer rc, String err) {
                resetLoading();
                loadFailed = true;
                view.showError(firstPage, 100000, "");
            }

            @Override
            public void onItems(final List<SVGuestUser> list) {
                // Moves to the next page even when the page is empty or later processing fails.
                pageIndex++;
                loadFailed = false;
                // Func1 is used without type arguments, so call receives an Object and casts it
                // back to the guest list.
                rx.Observable.just(list).subscribeOn(Schedulers.io()).map(new Func1() {

                    @Override
                    public Object call(Object data) {
                        return filterGuests((List<SVGuestUser>) data);
                    }

                    // A null or empty page is returned as it is. The user's own visit is skipped
                    // only while logged in. Distance is measured from the session's coordinates,
                    // and a result of negative infinity gives an empty description instead of a
                    // formatted one.
                    public List<SVGuestUser> filterGuests(List<SVGuestUser> data) {
                        if (data == null || data.size() == 0) {
                            return data;
                        }
                        List<SVGuestUser> guestList = new ArrayList<>(data.size());
                        for (SVGuestUser msgItemEntity : data) {
                            if (UserSession.isLoggedIn() && msgItemEntity.userid == UserSession.getKugouId()) {
                                continue;
                            }
                            LocationHelper.getInstance();
                            double distance = LocationHelper.calculateDistance(UserSession.getLatitude(),
                                    UserSession.getLongitude(), msgItemEntity.latitude, msgItemEntity.longitude);
                            if (distance == Double.NEGATIVE_INFINITY) {
                                msgItemEntity.distanceDesc = "";
                            } else {
                                LocationHelper.getInstance();
                                msgItemEntity.distanceDesc = LocationHelper.formatDistance(distance);
                            }
                            // The visit time is wrapped in a TimeBean here, off the main thread,
                            // along with the distance text.
                            msgItemEntity.timeBean = new TimeBean(msgItemEntity.visit_time);
                            guestList.add(msgItemEntity);
                        }
                        return guestList;
                    }

                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SVGuestUser>>() {

                    @Override
                    public void call(List<SVGuestUser> data) {
                        onData(data);
                    }

                    public void onData(List<SVGuestUser> data) {
                        // hasMore depends on the unfiltered page size, so a page holding only the
                        // user's own visit does not stop paging.
                        hasMore = list != null && list.size() > 0;
                        view.showItems(firstPage, data);
                        resetLoading();
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable data) {
                        onError(data);
                    }

                    // A failure in filtering only resets loading: nothing is shown, and loadFailed
                    // stays false as set in onItems.
                    public void onError(Throwable e) {
                        resetLoading();
                    }
                });
            }
        });
    }

}
