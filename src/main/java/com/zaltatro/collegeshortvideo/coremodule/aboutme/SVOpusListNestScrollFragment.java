/*
 * Shows one user's short videos in a nested-scroll page and acts as the LikeMeContract view for a
 * VideoListPresenter2 built in onCreate from the fragment arguments. The presenter delivers pages
 * through showItems. There, mergeEntities updates videos already in the adapter in place and
 * passes on only unseen ones, so rows already shown are not repeated. EventBus handlers either
 * call setLoading(true) and post an UpdateCountEvent, remove one video by id, or clear the list.
 * Item clicks open the draft screen, ask to delete videos whose status is 2 or 4, or open the
 * player over the whole list.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.UpdateCountEvent;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.VideoListPresenter2;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.event.UserRefreshEvent;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.event.OpusChangedEvent;
import com.zaltatro.fanxing.shortvideo.opus.request.VideoDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;
import com.zaltatro.shortvideo.widget.PresenterLoadListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SVOpusListNestScrollFragment extends SVMineSubNestScrollFragment implements
        LikeMeContract.ViewContract {

    /**
     * Created in onCreate from getArguments(), or by loadWithArgs if that runs first. The event,
     * load and click paths read isSelf() from it to tell the user's own page from someone else's.
     */
    private LikeMeContract.PresenterContract presenter;

    @Override
    public void addItem(Object cellModel) {
        // The cell model is cast to VideoEntity, so anything else throws ClassCastException before
        // reaching onVideoChanged.
        onVideoChanged((VideoEntity) cellModel);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Casts and hands off to attachPresenter, whose body is empty, so the field assigned in
        // onCreate stays the presenter in use.
        attachPresenter((LikeMeContract.PresenterContract) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the presenter here means it already exists when onViewCreated passes it to the
        // scroll listener, since onCreate runs first.
        presenter = new VideoListPresenter2(this, getArguments());

        setPresenter(presenter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addOnScrollListener(new PresenterLoadListener(getActivity(), presenter));
        if (adapter != null) {
            // The fragment itself is the listener, so clicks arrive at onItemClick below with the
            // adapter position.
            adapter.setOnItemClickListener(this);
        }

        // lazyLoad is called both here and in setUserVisibleHint, so it also runs after whichever
        // of the two comes second.
        lazyLoad();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FxLogger.i("SVOpusListFragment", "setUserVisibleHint: " + isVisibleToUser);
        lazyLoad();
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so the presenter may be
     * touched directly. The event only has an effect on the user's own page.
     */
    public void onEventMainThread(OpusChangedEvent event) {
        if (presenter != null) {
            if (presenter.isSelf()) {
                presenter.setLoading(true);
                EventBus.getDefault().post(new UpdateCountEvent());
            }
        }
    }

    public void onEventMainThread(UserRefreshEvent refreshEvent) {
        // Type 9 removes the video with refreshEvent.videoId, but only on the user's own page.
        // Type 14 empties the adapter and calls setLoading(true), but only on another user's page
        // when showPageInType is 2 or 3. A null event or any other type does nothing.
        if (refreshEvent != null && refreshEvent.type == 9 && adapter != null) {
            if (presenter != null && presenter.isSelf()) {
                removeEntityById(refreshEvent.videoId);
            }
        } else if (refreshEvent != null && refreshEvent.type == 14) {
            if (presenter != null && !presenter.isSelf()
                    && (showPageInType == 3 || showPageInType == 2)) {
                adapter.clear();
                presenter.setLoading(true);
            }
        }
    }

    public void onVideoChanged(VideoEntity video) {
    }


    @Override
    public void loadWithArgs(Bundle args, boolean toRefresh) {
        if (presenter != null) {
            presenter.receiveBundle(args);
            if (getUserVisibleHint() && toRefresh) {
                if (loaded) {
                    presenter.setLoading(true);
                }
            } else {
                showItems(true, null);
            }
            refreshDrafts();
        } else {
            presenter = new VideoListPresenter2(this, args);
        }
    }

    public void attachPresenter(LikeMeContract.PresenterContract presenter) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isAttached() {
        // Returns true when there is no Activity or it is finishing; onItemClick takes true as a
        // reason to ignore the click.
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void showItems(boolean clear, List data) {
        if (adapter != null) {
            // When clear is true, the adapter's existing entries are updated in place and only unseen
            // items are inserted at index 0; an empty adapter takes data as-is. When clear is false,
            // the merged remainder is appended.
            if (clear) {
                if (presenter != null) {
                    // Host state is set again on each clear load, so the adapter follows whether
                    // this is the user's own page.
                    adapter.setHostState(presenter.isSelf());
                }
                if (data != null && data.size() > 0) {
                    if (adapter.getDataList() != null && adapter.getDataList().size() > 0) {
                        List dataList = mergeEntities(adapter.getDataList(), data);
                        adapter.insertItems(0, dataList);
                    } else {
                        adapter.setData(data);
                    }
                }
            } else {
                // Append mode: rows already present only get their values refreshed, so a page
                // that overlaps the current list adds no duplicate videos.
                List dataList = mergeEntities(adapter.getDataList(), data);
                adapter.addData(dataList);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        super.loadFirstPage(clear);
    }

    @Override
    public void loadData(boolean forced) {

    }

    @Override
    public void showResult(boolean success, int type, String errorMessage) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
    }


    //已有条目更新状态，返回其余的新条目
    private List<VideoEntity> mergeEntities(List<VideoEntity> array1, List<VideoEntity> array2) {

        // When either list is null or empty, array2 itself is returned unchanged. Otherwise each
        // id match copies status, views and likes from the new entity onto the shown one and drops
        // the new one from a copy. Example: array1 [A, B] and array2 [B', C] give B the values of
        // B' and return [C], while array2 keeps both.
        if (array2 == null || array2.isEmpty() || array1 == null || array1.isEmpty()) {
            return array2;
        }

        // Removing from a copy keeps the loop over array2 free of ConcurrentModificationException.
        final List<VideoEntity> differentArray = new ArrayList<>(array2);

        for (VideoEntity entity2 : array2) {
            if (entity2 != null) {
                for (VideoEntity entity1 : array1) {
                    // Shown entries with an empty id never match, so their new counterparts always
                    // stay in the result.
                    if (entity1 != null && !TextUtils.isEmpty(entity1.getId())
                            && entity1.getId().equals(entity2.getId())) {
                        entity1.setStatus(entity2.getStatus());
                        entity1.setViews(entity2.views);
                        entity1.setLikes(entity2.likes);
                        differentArray.remove(entity2);
                    }
                }
            }
        }
        return differentArray;
    }

    private void removeEntityById(String id) {
        final List<VideoEntity> array = adapter.getDataList();

        // A null id or an empty list leaves the adapter untouched.
        if (id == null || array == null || array.isEmpty()) {
            return;
        }

        for (VideoEntity entity : array) {
            if (entity != null && id.equals(entity.getId())) {
                adapter.getDataList().remove(entity);
                adapter.notifyDataSetChanged();
                // Returning right after the removal stops the for-each before it advances over the
                // list it just changed, which would throw ConcurrentModificationException; only
                // the first match is removed.
                return;
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Clicks are ignored once isAttached reports the Activity gone or finishing, or when
        // ClickDelayHelper refuses a click that follows too quickly.
        if (isAttached() || !ClickDelayHelper.allowClick()) {
            return;
        }
        int type = adapter.getItemViewType(position);

        // View types 0, 1 and 3 do nothing, 100 opens drafts, and any other type is mapped to a
        // data index.
        if (type == 0
                || type == 3
                || type == 1) {
            return;
        } else if (adapter.getItemViewType(position) == 100) {//点击了草稿箱
            Intent intent = new Intent(getActivity(), VideoDraftActivity.class);
            getActivity().startActivity(intent);
            BiController.getInstance().trackSync(new ItemStatEvent(getContext(), TrackEvent.event13576));
        } else {
            if (adapter.getDataList().size() > 0) {

                // The adapter position becomes a data index by subtracting the header count, plus
                // one more when a base item exists. Example: position 5 with one header and a base
                // item gives 5 - 1 - 1 = 3. The result is clamped to 0..size-1, so a stray
                // position picks the nearest video instead of throwing.
                int datasize = position - adapter.getHeaderCount();
                if (adapter.getBaseItemCount() > 0) {
                    datasize -= 1;
                }
                if (datasize < 0) {
                    datasize = 0;
                }
                if (datasize >= adapter.getDataList().size()) {
                    datasize = adapter.getDataList().size() - 1;
                }
                VideoEntity videoEntity = (VideoEntity) adapter.getDataList().get(datasize);
                // Videos with status 2 or 4 go to the delete confirmation instead of the player.
                if (videoEntity.getStatus() == 2 || videoEntity.getStatus() == 4) {
                    confirmDelete(position, videoEntity);
                } else {
                    Bundle bundle = new Bundle();

                    int from_type = presenter.isSelf() ? 102 : 103;//看自己还是看别人
                    bundle.putInt("key.from", from_type);

                    // On the user's own page the id comes from UserSession; otherwise it is the id
                    // carried by the clicked video.
                    int from_kugou_id = presenter.isSelf() ? (int) UserSession.getKugouId() : videoEntity.getKugou_id();
                    bundle.putInt("key.position", datasize);

                    bundle.putInt("key.user.id", from_kugou_id);
                    bundle.putString("key.player.activity.fo", "个人中心-作品");

                    // The full adapter list goes to the player, with key.position holding the
                    // clicked data index.
                    AppNavigator.openPlayer(getActivity(), bundle, adapter.getDataList());
                    String eventid = presenter.isSelf() ? "fx_short_video_opus_list_main_click_entry" : "fx_short_video_opus_list_userinfo_click_entry";
                    StatEvents.reportEvent(getActivity(), eventid);
                    BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13560).setSvar1Value(presenter.isSelf() ? "主态" : "客态"));
                }

            }
        }
    }

    /**
     * Logs a tracking event, then asks for confirmation. Only the positive button sends the video
     * id through VideoDetailRequest. On success the video is removed from the adapter and the list
     * redrawn. Failure and network error both show the R.string.g4 toast and leave the list as it
     * was.
     */
    private void confirmDelete(int datasize, final VideoEntity videoEntity) {
        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13571));
        DialogUtils.showConfirmDialog(getActivity(), "",
                "确定要删除该视频吗", "确认", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();

                        final VideoDetailRequest protocol = new VideoDetailRequest(getContext());
                        protocol.requestVideoDetail(videoEntity.getId(), new HttpProtocol.ResponseCallback() {
                            @Override
                            public void onSuccess(String data) {
                                ToastUtils.makeText(mActivity, "删除成功");
                                adapter.removeItem(videoEntity);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(Integer errCode, String msg) {
                                ToastUtils.makeText(mActivity, R.string.g4);
                            }

                            @Override
                            public void onNetworkError() {
                                ToastUtils.makeText(mActivity, R.string.g4);
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "作品";
    }

}
