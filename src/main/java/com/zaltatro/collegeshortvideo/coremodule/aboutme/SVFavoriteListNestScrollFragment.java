/*
 * Lists the videos a user has liked, driven by a VideoListPresenter that onCreate builds from the
 * fragment arguments. The presenter delivers pages through showItems, which merges each page with
 * the adapter's current list, so a repeated video updates the status of the existing entry instead
 * of appearing twice. A tap opens the player on that video. For a video with status 0, the owner
 * instead gets a dialog that cancels the like through LikeProtocol and removes the item on
 * success. Loading is started by lazyLoad from both onViewCreated and setUserVisibleHint.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.VideoListPresenter;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LikeProtocol;
import com.zaltatro.shortvideo.widget.PresenterLoadListener;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoEntity;

import java.util.Iterator;
import java.util.List;

public class SVFavoriteListNestScrollFragment extends SVMineSubNestScrollFragment
        implements LikeMeContract.ViewContract {


    /**
     * Created in onCreate; its isSelf() result decides owner-versus-guest behaviour in clicks,
     * stats and adapter host state.
     */
    private VideoListPresenter presenter2;
    /**
     * Wraps presenter2 and is registered as recyclerView's scroll listener in onViewCreated.
     */
    private PresenterLoadListener<VideoListPresenter> adapter2;
    @Override
    public void addItem(Object item) {
        // Any item that is not a VideoEntity throws ClassCastException here.
        onVideoSelected((VideoEntity) item);
    }

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((LikeMeContract.PresenterContract) presenter);
    }
    @Override
    public void loadData(boolean refresh) {

    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isAttached() {
        // Returns true when there is no activity or it is finishing, so onItemClick goes ahead
        // only while !isAttached(), that is, while the activity is alive.
        return getActivity() == null||getActivity().isFinishing();
    }

    public void onVideoSelected(VideoEntity item) {


    }

    /**
     * 同步旧列表中已有视频的状态，并从新列表中移除这些重复项
     */
    private List<VideoEntity> mergeVideoList(List<VideoEntity> oldData, List<VideoEntity> newData) {
        // If either list is null or empty, newData is returned untouched, null included.
        if (newData != null && !newData.isEmpty() && oldData != null && !oldData.isEmpty()) {
            Iterator<VideoEntity> data = newData.iterator();
            while (data.hasNext()) {
                VideoEntity newVideoEntity = data.next();
                if (newVideoEntity != null) {
                    boolean duplicate = false;
                    // Every old entry with the same non-empty id takes the new status, and the
                    // scan continues past a match. Example: old [A status 1] and new [A status 0,
                    // B] leaves old A at status 0 and returns [B].
                    for (VideoEntity oldVideoEntity : oldData) {
                        // An old entry with an empty or null id never matches, so new entries
                        // compared only against such entries are kept.
                        if (!TextUtils.isEmpty(oldVideoEntity.getId())
                                && oldVideoEntity.getId().equals(newVideoEntity.getId())) {
                            oldVideoEntity.setStatus(newVideoEntity.getStatus());
                            duplicate = true;
                        }
                    }
                    if (duplicate) {
                        // Removing through the iterator edits newData in place without
                        // ConcurrentModificationException. oldData, the adapter's live list, is
                        // changed as well through setStatus.
                        data.remove();
                    }
                }
            }
        }

        return newData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter2 and adapter2 must exist before onViewCreated, which hands adapter2 to
        // recyclerView.
        this.presenter2 = new VideoListPresenter(this, getArguments());
        this.adapter2 = new PresenterLoadListener<>(getActivity(), presenter2);
        // setPresenter casts to LikeMeContract.PresenterContract, so a presenter of another type
        // would throw ClassCastException.
        setPresenter(presenter2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView and adapter come from the superclass and are used only after
        // super.onViewCreated has run.
        recyclerView.addOnScrollListener(adapter2);
        adapter.setOnItemClickListener(this);
        // Called here and again in setUserVisibleHint, so a load is attempted whether the view or
        // visibility arrives last.
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getPageName() {
        return "赞过";
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }


    @Override
    public void loadWithArgs(Bundle data, boolean clear) {
        // The bundle always reaches presenter2. The presenter is set loading only when the page is
        // visible, clear is true and loaded is already set. A visible, clearing call before the
        // first load does nothing more.
        if (presenter2 != null) {
            presenter2.receiveBundle(data);
            if (getUserVisibleHint() && clear) {
                if (loaded) {
                    presenter2.setLoading(true);
                }
            } else {
                // A hidden page or a non-clearing call ends up here. With null items, showItems
                // leaves the data alone but unhides the list and calls loadFirstPage(true).
                showItems(true, null);
            }
        }
    }


    @Override
    public void showItems(boolean fresh, List items) {
        if (adapter != null) {
            // A fresh page goes in at the top: it is merged and inserted at index 0, or set as the
            // whole list when the adapter is empty. A null or empty fresh page leaves the data as
            // it is.
            if (fresh) {
                if (presenter2 != null) {
                    // Host state is refreshed on every fresh result so the adapter knows whether
                    // the viewer owns the list.
                    adapter.setHostState(presenter2.isSelf());
                }
                if (items != null && items.size() > 0) {
                    if (adapter.getDataList() != null && adapter.getDataList().size() > 0) {
                        List<VideoEntity> newList = mergeVideoList(adapter.getDataList(), items);
                        adapter.insertItems(0, newList);
                    } else {
                        adapter.setData(items);
                    }
                }
            } else {
                // Later pages are merged and then appended. mergeVideoList returns items unchanged
                // when the adapter list is empty.
                List<VideoEntity> newList = mergeVideoList(adapter.getDataList(), items);
                adapter.addData(newList);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Runs after every delivery, fresh or not, and even when adapter is null.
        loadFirstPage(fresh);
    }


    @Override
    public void showResult(boolean fresh, int errorCode, String message) {
        // errorCode and message are not shown; any result just hides the empty view and shows the
        // list.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Proceeds only while the activity is alive (see isAttached) and ClickDelayHelper allows
        // the click.
        if (!isAttached()
                && ClickDelayHelper.allowClick()) {
            // An empty data list ignores the click, which also keeps the clamping below from
            // producing index -1.
            if (adapter.getDataList().size() <= 0){
                return;
            }
            int viewType = adapter.getItemViewType(position);
            // 非视频条目不响应点击
            switch (viewType){
                case 0:
                case 3:
                case 1:
                    return;
            }
            // 将位置限制在列表范围内
            int videoPosition = position - adapter.getHeaderCount();

            // Example: with 1 header and 5 videos, position 0 gives -1 and clamps to 0, and
            // position 7 gives 6 and clamps to 4.
            if (videoPosition < 0) {
                videoPosition = 0;
            }
            if (videoPosition >= adapter.getDataList().size()) {
                videoPosition = adapter.getDataList().size() - 1;
            }
            VideoEntity video = (VideoEntity) adapter.getDataList().get(videoPosition);
            // A status-0 video is never opened. Only the owner gets the cancel dialog, and any
            // other viewer gets no response.
            if (video.getStatus() == 0) {
                if (presenter2.isSelf()) {
                    confirmCancelFavorite(position, video);
                }
                return;
            }

            // The owner's view uses the session id cast to int; a guest's view uses the video's
            // getKugou_id().
            int kugouId = presenter2.isSelf()?(int)UserSession.getKugouId():video.getKugou_id();
            Bundle data = new Bundle();
            data.putInt("key.from", 116);
            data.putInt("key.position", videoPosition);
            data.putInt("key.user.id", kugouId);
            if(presenter2.isSelf()){
                //显示取消喜欢按钮
                data.putBoolean("KEY_VIDEO_CAN_UNLIKE", true);
            }
            data.putString("key.player.activity.fo", "个人中心-喜欢");
            // The player receives the full adapter list, with key.position set to the clamped
            // videoPosition.
            AppNavigator.openPlayer(getActivity(), data, adapter.getDataList());

            // The stat key and the track event's svar1 both depend on isSelf, separating owner
            // views from guest views.
            String key = presenter2.isSelf()?"fx_short_video_opus_list_main_click_entry":"fx_short_video_opus_list_userinfo_click_entry";
            StatEvents.reportEvent(getActivity(), key);
            BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13561).setSvar1Value(
                    presenter2.isSelf()?"主态":"客态"));
        }
    }


    /**
     * 是否确认取消收藏
     */
    private void confirmCancelFavorite(final int position, final VideoEntity videoEntity) {
        DialogUtils.showConfirmDialog(getActivity(), "",
                "确定要取消收藏该视频吗", "确认", "取消",
                new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        // The cancel request is sent only from the positive button; the negative
                        // button just dismisses the dialog.
                        LikeProtocol favOperationProtocol  = new LikeProtocol(getActivity());
                        favOperationProtocol.cancelLike(videoEntity.getId(), new HttpProtocol.ResponseCallback() {
                            @Override
                            public void onSuccess(String message) {
                                ToastUtils.makeText(mActivity, "取消收藏成功");
                                // The entity is removed by reference to the object captured when
                                // the dialog opened, then the whole list is redrawn.
                                adapter.removeItem(videoEntity);//移除掉视频
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNetworkError() {
                                ToastUtils.makeText(mActivity, R.string.aa_);
                            }

                            @Override
                            public void onFail(Integer errorCode, String message) {
                                // A failure with an empty message shows nothing.
                                if (!TextUtils.isEmpty(message)) {
                                    ToastUtils.makeText(mActivity, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
    }

    public void bindPresenter(LikeMeContract.PresenterContract presenter2) {


    }

    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }




}
