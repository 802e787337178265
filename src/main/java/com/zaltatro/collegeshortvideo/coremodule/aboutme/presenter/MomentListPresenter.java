/*
 * Builds a user's moment feed from a paged server list plus moments added locally, and keeps the
 * two sources in separate lists. receiveBundle runs first and sets the target id and stateFlag.
 * setLoading pages from the last remote moment's primary id and type. On a refresh it merges
 * localMoments in front of the server page and rebuilds remoteMoments. addMoment shows local
 * additions above the current remote list without a request, and reset empties both lists and
 * cancels the stored request. deleteMoment sends a delete request chosen by the moment's type.
 * Only after the server answers with status 1 does it remove the moment from the matching list and
 * pass it to view.addItem.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.DailyListRequest;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentEntity;
import com.zaltatro.collegeshortvideo.module.homepage.moment.entity.MomentParser;
import com.zaltatro.collegeshortvideo.module.homepage.moment.request.MomentListProtocol;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.JsonArrayCallback;
import com.zaltatro.fanxing.core.protocol.HttpProtocol.RawStringCallback;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoDetailRequest;
import com.zaltatro.shortvideo.common.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态
 */

public class MomentListPresenter extends BaseListPresenter<MomentEntity> {

    /**
     * Target id from KEY_KG_ID. For page type 1 every load replaces it with
     * UserSession.getUserId(), while resolveState compares it with the session's kugou id.
     */
    private long userId;

    private int pageType;

    /**
     * 0 for the viewer's own page and 1 otherwise. isSelf reads it, and its result goes with each
     * list request.
     */
    private int stateFlag;

    /**
     * The latest list request, kept so reset can cancel it. Each load replaces it.
     */
    private MomentListProtocol request;

    /**
     * 本地添加的动态
     */
    private List<MomentEntity> localMoments = new ArrayList<>(4);

    /**
     * Server moments in display order. Its last element supplies the cursor id and type for the
     * next page.
     */
    private List<MomentEntity> remoteMoments = new ArrayList<>(32);

    public MomentListPresenter(LikeMeContract.ViewContract<MomentEntity> view, Bundle bundle) {
        super(view, bundle);
    }

    @Override
    public void receiveBundle(Bundle bundle) {
        if (bundle != null) {
            userId = bundle.getLong("KEY_KG_ID", -1);
            pageType = bundle.getInt("KEY_SHOW_PAGE_IN_TYPE", 1);
            int state = resolveState(userId, pageType);
            switch (state) {
                case 0:
                    stateFlag = 1;
                    break;
                case 1:
                    stateFlag = 0;
                    break;
            }

        }
        if (userId <= 0) {
            view.showItems(true, null);
        }
    }

    /**
     * New local moments go to the front, newest first, ahead of a copy of the remote list.
     * Example: local [L1], remote [R1, R2]; adding L2 makes localMoments [L2, L1] and shows [L2,
     * L1, R1, R2] as a first page.
     */
    public void addMoment(MomentEntity entity) {
        List<MomentEntity> dest = new ArrayList<>(remoteMoments);
        localMoments.add(0, entity);
        dest.addAll(0, localMoments);
        view.showItems(true, dest);
    }

    /**
     * Cancelling and resetLoading happen only when a request is still held. The cleared remote
     * list means the next load sends an empty cursor.
     */
    public void reset() {
        localMoments.clear();
        remoteMoments.clear();
        if (request != null) {
            request.cancel();
            request = null;
            resetLoading();
        }
        hasMore = true;
    }

    @Override
    public void setLoading(final boolean firstPage) {
        if (DebugLog.isDebug) {
            DebugLog.d("SVMomentPresenter", "loadMore: firstPage:" + firstPage);
        }
        if (pageType == 1) {
            userId = UserSession.getUserId();
        }
        // No request without a positive id; only a first-page call shows an empty list.
        if (userId <= 0) {
            if (firstPage) {
                view.showItems(firstPage, null);
            }
        } else {
            if (tryStartLoading() || isViewGone()) {
                return;
            }
            // A first page, or an empty remote list, sends an empty id with type 1. Otherwise the
            // id and type come from the last remote moment.
            MomentEntity lastMoment = getLastMoment();
            String lastId = "";
            int type = 1;
            if (lastMoment != null && !firstPage) {
                lastId = lastMoment.getPrimaryId();
                type = lastMoment.type;
            }
            request = new MomentListProtocol();
            request.requestList(isSelf(), lastId, type, userId, new JsonArrayCallback() {
                @Override
                public void onArray(JSONArray dataArray) {
                    resetLoading();
                    List<MomentEntity> moments = MomentParser.parseMoments(dataArray, false);
                    // hasMore depends only on the parsed server page, checked before local moments
                    // are inserted.
                    hasMore = moments.size() > 0;
                    if (firstPage) {
                        remoteMoments.clear();
                        // Local moments go in front in their stored order. Entries not flagged
                        // isLocal are dropped from localMoments here. Example: local [A (isLocal),
                        // B], server [S1, S2] are shown as [A, B, S1, S2] and leave localMoments
                        // as [A].
                        int index = 0;
                        for (Iterator<MomentEntity> iterator = localMoments.iterator();
                                iterator.hasNext(); ) {
                            MomentEntity entity = iterator.next();
                            moments.add(index++, entity);
                            if (!entity.isLocal) {
                                iterator.remove();
                            }
                        }
                    }
                    // Local moments put in front on a refresh are stored here too, unless flagged
                    // isLocal. getLastMoment still returns the final server item of the latest page.
                    for (MomentEntity moment : moments) {
                        if (!moment.isLocal) {
                            remoteMoments.add(moment);
                        }
                    }
                    if (!isViewGone()) {
                        view.showItems(firstPage, moments);
                    }
                }

                @Override
                public void onEmpty() {
                    resetLoading();
                    hasMore = false;
                    if (!isViewGone()) {
                        view.showItems(firstPage, null);
                    }
                }

                @Override
                public void onFail(Integer integer, String s) {
                    resetLoading();
                    if (!isViewGone()) {
                        view.showResult(firstPage, integer, s);
                    }
                }

                @Override
                public void onNetworkError() {
                    onFail(100000, "");
                }
            });
        }
    }

    /**
     * Returns null until a server moment is held.
     */
    private MomentEntity getLastMoment() {
        if (remoteMoments == null || remoteMoments.size() == 0) {
            return null;
        }
        return remoteMoments.get(remoteMoments.size() - 1);
    }

    /**
     * Returns 1 for the viewer's own page. Page type 1 always gives 1; other types give 1 only for
     * a positive id equal to UserSession.getKugouId(), and 0 otherwise.
     */
    private int resolveState(long kugouId, int pageType) {
        int state;
        if (pageType == 1) {
            state = 1;
        } else {
            if (kugouId > 0) {
                if (kugouId != UserSession.getKugouId()) {
                    state = 0;
                } else {
                    state = 1;
                }
            } else {
                state = 0;
            }
        }
        return state;
    }


    @Override
    public boolean isSelf() {
        return stateFlag == 0;
    }


    public void deleteMoment(final MomentEntity moment) {
        // Type 1 goes to deleteOpus and type 2 to deleteFromServer; a null moment or any other
        // type does nothing.
        if (moment != null) {
            //删除作品
            if (moment.type == 1) {
                deleteOpus(moment);
            } else if (moment.type == 2) {
                //删除动态信息
                deleteFromServer(moment);
            }
        }
    }

    /**
     * 更新服务器，删除动态信息
     */
    private void deleteFromServer(final MomentEntity momentEntity) {
        DailyListRequest deleteProtocol = new DailyListRequest();
        deleteProtocol.loadDailyList(momentEntity.getPrimaryId(), new RawStringCallback() {
            @Override
            public void onSuccess(String response) {
                // Success needs status 1 in the response JSON. Any other status, a network error
                // or a failure shows the failure toast. A response that cannot be parsed only
                // prints the stack trace.
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.optInt("status");
                    if (status == 1) {
                        // The list is chosen by isLocal and the entry matched through
                        // List.remove(Object). Removing the last remote moment changes the cursor
                        // for the next page load.
                        if (momentEntity.isLocal) {
                            localMoments.remove(momentEntity);
                        } else {
                            remoteMoments.remove(momentEntity);
                        }
                        view.addItem(momentEntity);
                    } else {
                        ToastUtils.showShort("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtils.showShort("删除失败");
            }

            @Override
            public void onFail(Integer errorCode, String errorMsg) {
                ToastUtils.showShort("删除失败");
            }
        });
    }

    /**
     * 更新服务器，删除作品
     */
    private void deleteOpus(final MomentEntity momentEntity) {
        if (momentEntity != null) {
            // Built with the application context, not the view's context.
            VideoDetailRequest protocol = new VideoDetailRequest(FxApplication.appContext);
            protocol.requestVideoDetail(momentEntity.getPrimaryId(), new RawStringCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int status = json.optInt("status");
                        // Same success rule as deleteFromServer.
                        if (status == 1) {
                            if (momentEntity.isLocal) {
                                localMoments.remove(momentEntity);
                            } else {
                                remoteMoments.remove(momentEntity);
                            }
                            view.addItem(momentEntity);
                            // Also posts a UserEvent with code 9 and the moment's primary id on
                            // the default EventBus.
                            EventBus.getDefault().post(new UserEvent(9, momentEntity.getPrimaryId()));
                        } else {
                            ToastUtils.showShort("删除失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNetworkError() {
                    ToastUtils.showShort("删除失败");
                }

                @Override
                public void onFail(Integer errorCode, String errorMsg) {
                    ToastUtils.showShort("删除失败");
                }
            });
        }
    }
}
