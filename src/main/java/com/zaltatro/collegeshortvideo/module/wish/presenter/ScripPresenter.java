/*
 * Drives a paged, location-based list of scrips for one media item and lets the user approve one
 * scrip. readArguments must run first, because it supplies the media id, media type and optional
 * target uid that each request sends. When page 1 is asked for with a target uid, the presenter
 * first fetches that user's scrip and keeps it as pinnedScrip. It then loads page 1 whatever the
 * answer, and fetchScrips puts the pinned scrip on top and drops its duplicate. The loading,
 * reachedEnd and currentPage fields gate and track paging across loadPage, loadNextPage and
 * refresh, and failures put the view in a retry state whose listener calls refresh.
 */
package com.zaltatro.collegeshortvideo.module.wish.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.wish.entity.ScripEntity;
import com.zaltatro.collegeshortvideo.module.wish.presenter.contract.ScripContract;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishApplyNearbyProtocol;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishApplyQueryProtocol;
import com.zaltatro.collegeshortvideo.module.wish.protocol.WishNearbyListProtocol;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ScripPresenter implements ScripContract.Presenter {
    private ScripContract.View2 view;
    /**
     * These three fields are set only by readArguments and stay null until it runs; the list,
     * nearby and apply requests all send them.
     */
    private String mediaType;
    private String mediaId;
    private String targetUid;
    /**
     * Holds the target user's scrip from loadTargetScrips. Nothing here clears it, so pages after
     * the first also have its duplicate removed.
     */
    private ScripEntity pinnedScrip;
    /**
     * True while a list request is in flight; fetchScrips returns at once while it is set, and
     * both the failure and the success callback clear it.
     */
    private volatile boolean loading;
    /**
     * Set when a page comes back null or empty; it blocks pages above 1 until a page 1 request
     * clears it.
     */
    private volatile boolean reachedEnd;
    /**
     * The last page that loaded. It starts at 0, so a loadNextPage before any load asks for page
     * 1.
     */
    private int currentPage;

    /**
     * The presenter registers itself with the view so the view can call back into it.
     */
    public ScripPresenter(ScripContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadPage(int page) {
        view.showLoading();
        // Only a first page with a target uid needs the extra request for that user's scrip.
        if (page == 1 && !TextUtils.isEmpty(targetUid)) {
            loadTargetScrips();
        } else {
            fetchScrips(page);
        }
    }

    private void loadTargetScrips() {
        double latitude = LocationHelper.getInstance().getLatitude();
        double longitude = LocationHelper.getInstance().getLongitude();
        final WishApplyNearbyProtocol protocol = new WishApplyNearbyProtocol(FxApplication.appContext);
        // -99999 marks an unknown location; fall back to 0
        protocol.queryApplyNearby((latitude == -99999 || Double.isNaN(latitude) ? 0 : latitude),
                (longitude == -99999 || Double.isNaN(longitude) ? 0 : longitude),
                mediaId, mediaType, targetUid, new HttpProtocol.TypedObjectCallback<ScripEntity>() {
                    @Override
                    public void onNetworkError() {
                        fallbackToFetch();
                    }

                    @Override
                    public void onFail(Integer failCode, String msg) {
                        fallbackToFetch();
                    }

                    @Override
                    public void onObject(ScripEntity result) {
                        // A null result leaves any scrip pinned earlier in place.
                        if (result != null) {
                            pinnedScrip = result;
                        }
                        fallbackToFetch();
                    }

                    // Every outcome, null result included, still loads page 1, so the list appears
                    // even when the target lookup fails; a success only adds pinnedScrip first.
                    private void fallbackToFetch() {
                        fetchScrips(1);
                    }
                });
    }

    @Override
    public void loadNextPage() {
        // Asks for the last loaded page plus one, for example page 3 after currentPage 2.
        // fetchScrips refuses it while a request runs or after an empty page.
        fetchScrips(currentPage + 1);
    }

    @Override
    public void refresh() {
        loadPage(1);
    }

    @Override
    public void readArguments(Bundle bundle) {
        mediaType = bundle.getString("KEY_TARGET_MEDIA_TYPE");
        mediaId = bundle.getString("KEY_TARGET_MEDIA_ID");
        targetUid = bundle.getString("KEY_TARGET_UID");
    }

    @Override
    public void applyScrip(final ScripEntity scripEntity) {
        final WishApplyQueryProtocol protocol = new WishApplyQueryProtocol(FxApplication.appContext);
        // The scrip owner's numeric userid is sent as a decimal string.
        protocol.queryApply(mediaId, mediaType, Long.toString(scripEntity.userid), new HttpProtocol.EmptyResultCallback() {
            @Override
            public void onNetworkError() {
                // Both failure paths still hand the unchanged entity back so the view can update
                // the row; only onFail also shows a toast.
                view.onScripApplied(scripEntity);
            }

            @Override
            public void onFail(Integer failCode, String msg) {
                view.onScripApplied(scripEntity);
                ToastUtils.showShort("通过小纸条失败，请重试!");
            }

            @Override
            public void onNoData() {
                // An empty response counts as success: apply_status is set to 1 before the view
                // gets the entity, then the approval is tracked and a toast names the sender,
                // using the fallback text when nickname is empty.
                scripEntity.apply_status = 1;
                view.onScripApplied(scripEntity);
                BiController.getInstance().dispatch(TrackEvent.SCRIP_APPROVED);
                ToastUtils.showShort(String.format("你已经通过%s的小纸条!", TextUtils.isEmpty(scripEntity.nickname) ? "Ta" : scripEntity.nickname));
            }
        });
    }

    private void fetchScrips(final int page) {
        // A call made while a request is in flight is dropped, so two responses cannot both write
        // currentPage and the list.
        if (loading) return;

        // Example: page 3 came back empty, so reachedEnd is true and currentPage is 3;
        // loadNextPage then asks for page 4 and only gets a toast. A page 1 request always clears
        // the flag and goes ahead.
        if (reachedEnd && page > 1) {
            ToastUtils.showShort("没有更多数据了~");
            return;
        } else if (page == 1) {
            reachedEnd = false;
        }

        if (DebugLog.debug)
            DebugLog.infoTag("ScripPresenter", "mediaId:" + mediaId + " page:" + page);

        loading = true;
        double latitude = LocationHelper.getInstance().getLatitude();
        double longitude = LocationHelper.getInstance().getLongitude();
        WishNearbyListProtocol protocol = new WishNearbyListProtocol(FxApplication.appContext);
        protocol.fetchNearby((latitude == -99999 || Double.isNaN(latitude) ? 0 : latitude),
                (longitude == -99999 || Double.isNaN(longitude) ? 0 : longitude),
                page, mediaId, mediaType, new HttpProtocol.TypedListCallback<ScripEntity>() {
                    @Override
                    public void onNetworkError() {
                        // The code and message passed on are not read; onFail only clears loading
                        // and shows the retry state.
                        onFail(404, "网络错误");
                    }

                    @Override
                    public void onFail(Integer failCode, String msg) {
                        loading = false;
                        view.showRetryState(
                                R.drawable.a_r,
                                "加载失败，点击重试",
                                retryListener);
                    }

                    @Override
                    public void onItems(List<ScripEntity> list) {
                        // This is worked out from the server's list before pinning, so a page 1
                        // that shows only the pinned scrip still counts as the end.
                        reachedEnd = (list == null || list.size() == 0);
                        loading = false;
                        // It is recorded even for an empty page, and loadNextPage then builds on
                        // that number.
                        currentPage = page;

                        // The target user's scrip goes first on the first page
                        if (page == 1 && pinnedScrip != null) {
                            if(list == null || list.size() == 0){
                                list = new ArrayList<ScripEntity>();
                                list.add(pinnedScrip);
                            }else {
                                list.add(0, pinnedScrip);
                            }
                        }

                        // Drop the duplicate of the pinned scrip from the rest of the list
                        if (pinnedScrip != null && list != null) {
                            // Example: page 1 returns A, B, P2, where P2 shares the pinned userid.
                            // After pinning the list is P, A, B, P2; the scan from index 1 finds
                            // P2, and the view gets P, A, B.
                            ScripEntity deQueried = null;
                            // On page one it starts at 1 because index 0 is the pinned scrip itself.
                            // Scrips are matched by userid, and only the first match is removed.
                            for (int i = page == 1 ? 1 : 0; i < list.size(); i++) {
                                if (list.get(i).userid == pinnedScrip.userid) {
                                    deQueried = list.get(i);
                                    break;
                                }
                            }
                            if (deQueried != null) list.remove(deQueried);
                        }

                        // The first argument is true only for page 1, which is passed as the
                        // view's refresh flag.
                        view.showScrips(page == 1, list);
                    }
                });
    }

    /**
     * Both retry states use this listener. With no connection it only shows a toast; otherwise it
     * reloads from page 1 through refresh.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context ctx = FxApplication.appContext;
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                ToastUtils.makeText(ctx, ctx.getResources().getString(R.string.vw));
            } else {
                refresh();
            }
        }
    };
}
