/*
 * Shows one user's original audio works in a nested-scroll page and acts as the LikeMeContract
 * view for an AudioListPresenter created from the fragment arguments. It supplies its own
 * MineLinearLayoutAdapter and LinearPagerLayoutManager and keeps the adapter's header height
 * matched to the page offset. It calls the adapter's resume on pause or hide and release on
 * destroy. Presenter pages arrive in showItems, where mergeEntities updates audios already listed
 * and strips them from the incoming list before it is inserted or appended. Clicks go to
 * itemClickListener: one overload leads through a selection dialog to a delete confirmation, the
 * other opens an audio collection for entries with status 1.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.MineLinearLayoutAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.entity.UpdateCountEvent;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.list.LikeMeContract;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.presenter.AudioListPresenter;
import com.zaltatro.fanxing.common.widget.LinearPagerLayoutManager;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.userinfo.AudioSelectDialog;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.model.AudioIdHolder;
import com.zaltatro.fanxing.shortvideo.protocol.AudioDeleteProtocol;
import com.zaltatro.shortvideo.widget.PresenterLoadListener;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

public class SVOriginalListNetScrollFragment extends SVMineSubNestScrollFragment implements LikeMeContract.ViewContract {

    /**
     * Created in onCreate from getArguments(), or by loadWithArgs when that runs first. isSelf()
     * on it chooses between own-page and visitor behaviour in events and clicks.
     */
    private LikeMeContract.PresenterContract presenter;

    @Override
    public void addItem(Object cellModel) {
        // The cell model must be an AudioEntity; any other type throws ClassCastException before
        // onAudioChanged, whose body is empty.
        onAudioChanged((AudioEntity) cellModel);
    }

    @Override
    public void setPresenter(Object presenter) {
        // attachPresenter has an empty body, so the field assigned in onCreate remains the
        // presenter used everywhere.
        attachPresenter((LikeMeContract.PresenterContract) presenter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the presenter here means it exists before onViewCreated hands it to
        // PresenterLoadListener.
        presenter = new AudioListPresenter(this, getArguments());
        setPresenter(presenter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.addOnScrollListener(new PresenterLoadListener(getActivity(), presenter));
        if (originalAdapter != null) {
            // The fragment's own onItemClick is not wired here; itemClickListener, a field set up
            // at construction, receives the adapter's clicks.
            originalAdapter.setOnItemClickListener(itemClickListener);
        }

        lazyLoad();
    }

    @Override
    protected com.zaltatro.fanxing.core.common.base.ViewHolderAdapter createPageAdapter() {
        // The adapter is created once and reused on later calls. Its header height comes from
        // pageOffset at creation, and it is bound to the current recyclerView.
        if (originalAdapter == null) {
            originalAdapter = new MineLinearLayoutAdapter(getActivity(), getType(), showPageInType);
            originalAdapter.setHeaderHeight(pageOffset);
            originalAdapter.setRecyclerView(recyclerView);
        }
        return originalAdapter;
    }

    @Override
    public void setPageOffset(int pageOffset) {
        // The superclass stores the new offset first, so this.pageOffset already holds it when an
        // existing adapter is updated; before the adapter exists, createPageAdapter picks the
        // value up.
        super.setPageOffset(pageOffset);
        if (originalAdapter != null) {
            originalAdapter.setHeaderHeight(this.pageOffset);
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // LinearPagerLayoutManager replaces whatever layout manager the superclass would create.
        return new LinearPagerLayoutManager(getActivity());
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The adapter's resume() is called when the page pauses, and again in setUserVisibleHint
        // when it becomes hidden.
        if (originalAdapter != null) {
            originalAdapter.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (originalAdapter != null) {
            // release() runs only if createPageAdapter ever built the adapter.
            originalAdapter.release();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter's resume() is called only on the switch to hidden; becoming visible just
        // logs and calls lazyLoad.
        if (!isVisibleToUser && originalAdapter != null) {
            originalAdapter.resume();
        }
        FxLogger.i("SVOriginalListFragment", "setUserVisibleHint: " + isVisibleToUser);
        lazyLoad();
    }

    /**
     * Any AudioIdHolder event, on the user's own page only, calls setLoading(true) and posts
     * UpdateCountEvent; on another user's page it is ignored.
     */
    public void onEventMainThread(AudioIdHolder audioIdHolder) {
        if (presenter != null) {
            if (presenter.isSelf()) {
                presenter.setLoading(true);
                EventBus.getDefault().post(new UpdateCountEvent());
            }
        }
    }

    public void onAudioChanged(AudioEntity audio) {
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isAttached() {
        // True means no Activity or a finishing one, and both click overloads bail out on it.
        return getActivity() == null || getActivity().isFinishing();
    }


    @Override
    public void onItemClick(View itemView, int position) {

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
            presenter = new AudioListPresenter(this, args);
        }
    }

    public void attachPresenter(LikeMeContract.PresenterContract presenter) {

    }

    @Override
    public void showItems(boolean clear, List data) {
        if (originalAdapter != null) {
            if (clear) {
                if (presenter != null) {
                    originalAdapter.setHostState(presenter.isSelf());
                }
                if (data != null && data.size() > 0) {
                    if (originalAdapter.getDataList() != null && originalAdapter.getDataList().size() > 0) {
                        List dataList = mergeEntities(originalAdapter.getDataList(), data);
                        originalAdapter.insertItems(0, dataList);
                    } else {
                        originalAdapter.setData(data);
                    }
                }
            } else {
                List dataList = mergeEntities(originalAdapter.getDataList(), data);
                originalAdapter.addData(dataList);
            }
            // The adapter is redrawn after every showItems call, whether data was inserted,
            // replaced, appended or left alone.
            originalAdapter.notifyDataSetChanged();
        }
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        super.loadFirstPage(clear);
    }

    @Override
    public void loadData(boolean forced) {

    }

    @Override
    public void showResult(boolean success, int type, String errorMessage) {
        if (emptyView != null) emptyView.setVisibility(View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
    }

    //已有条目更新状态，并从新列表中去掉
    private List<AudioEntity> mergeEntities(List<AudioEntity> array1, List<AudioEntity> array2) {
        // Matched entries are removed from array2 itself through its iterator, so the list passed
        // in shrinks and that same object is returned; only status is copied over. Example:
        // existing [a1, a2] and incoming [a2', a3] set a2.status from a2' and return [a3]. array1
        // must not contain nulls, since audio1 is read without a check.
        if (array2 != null && !array2.isEmpty() && array1 != null && !array1.isEmpty()) {

            for (Iterator<AudioEntity> iterator = array2.iterator(); iterator.hasNext(); ) {
                AudioEntity audio2 = iterator.next();
                if (audio2 != null) {
                    // Every existing entry with the same id gets the new status before the
                    // incoming entry is dropped, so duplicates already listed are all updated.
                    boolean matched = false;
                    for (AudioEntity audio1 : array1) {
                        if (!TextUtils.isEmpty(audio1.audio_id)
                                && audio1.audio_id.equals(audio2.audio_id)) {
                            audio1.status = audio2.status;
                            matched = true;
                        }
                    }
                    if (matched) {
                        // Iterator.remove is the only way to drop the current element during this
                        // loop; List.remove here would make the next iteration throw
                        // ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
        return array2;
    }


    @Override
    protected boolean recordBySetUserVisibleHint() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "原创";
    }


    /**
     * Logs a tracking event and asks for confirmation. The positive button sends the audio_id
     * through AudioDeleteProtocol, and only success removes the entry from the adapter and
     * redraws. Failure and network error both show the R.string.g4 toast and keep the entry.
     */
    private void confirmDelete(final AudioEntity audioEntity) {
        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13570));
        DialogUtils.showConfirmDialog(getActivity(), "",
                "确定要删除该原创作品吗", "确认", "取消", new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        AudioDeleteProtocol protocol = new AudioDeleteProtocol(getContext());
                        protocol.deleteAudio(audioEntity.audio_id, new HttpProtocol.ResponseCallback() {
                            @Override
                            public void onSuccess(String data) {
                                ToastUtils.makeText(mActivity, "删除成功");
                                originalAdapter.removeItem(audioEntity);
                                originalAdapter.notifyDataSetChanged();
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

    /**
     * Stays null until createPageAdapter runs, which is why every lifecycle method checks it
     * first.
     */
    protected MineLinearLayoutAdapter originalAdapter;

    private MineLinearLayoutAdapter.OnItemClickListener itemClickListener = new MineLinearLayoutAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int datasize) {
            // Same guard as the other overload: no Activity, a finishing one, or a click too soon
            // after the last does nothing.
            if (isAttached() || !ClickDelayHelper.allowClick()) {
                return;
            }
            if (originalAdapter.getDataList().size() > 0) {
                // datasize is used directly as the data index, with no header offset or clamping.
                // The dialog's selection callback leads straight to confirmDelete for the audio it
                // hands back.
                AudioEntity audioEntity = (AudioEntity) originalAdapter.getDataList().get(datasize);
                AudioSelectDialog bottomDialog = new AudioSelectDialog(getContext(), audioEntity);
                bottomDialog.setCallback(new AudioSelectDialog.OnAudioSelectListener() {
                    @Override
                    public void onSelect(AudioEntity audioEntity) {
                        confirmDelete(audioEntity);
                    }
                });
                bottomDialog.show();
            }

        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (isAttached() || !ClickDelayHelper.allowClick()) {
                return;
            }
            // Types 0, 1 and 3 are ignored and 100 opens the draft screen; any other type is
            // treated as an audio row.
            int type = originalAdapter.getItemViewType(position);

            if (type == 0
                    || type == 3
                    || type == 1) {
                return;
            } else if (originalAdapter.getItemViewType(position) == 100) {//点击了草稿箱
                Intent intent = new Intent(getActivity(), VideoDraftActivity.class);
                getActivity().startActivity(intent);
            } else {
                if (originalAdapter.getDataList().size() > 0) {
                    Bundle bundle = new Bundle();
                    int from_type = presenter.isSelf() ? 102 : 103;//看自己还是看别人
                    bundle.putInt("key.from", from_type);

                    // Only the header count is subtracted, with no base-item adjustment. Example:
                    // position 3 with one header gives index 2, clamped to 0..size-1.
                    int itempos = position - originalAdapter.getHeaderCount();
                    if (itempos < 0) {
                        itempos = 0;
                    }
                    if (itempos >= originalAdapter.getDataList().size()) {
                        itempos = originalAdapter.getDataList().size() - 1;
                    }
                    AudioEntity audioEntity = (AudioEntity) originalAdapter.getDataList().get(itempos);
                    // Only audios with status 1 open the collection screen and report the click;
                    // other statuses do nothing on a normal tap.
                    if (audioEntity.status == 1) {
                        AppNavigator.openAudioCollection(getContext(), audioEntity, 6, 5);

                        String eventid = presenter.isSelf() ? "fx_short_video_opus_list_main_click_entry" : "fx_short_video_opus_list_userinfo_click_entry";
                        StatEvents.reportEvent(getActivity(), eventid);
                        BiController.getInstance().trackSync(new ItemStatEvent(getActivity(), TrackEvent.event13562).setSvar1Value(presenter.isSelf() ? "主态" : "客态"));
                    }
                }
            }
        }
    };

}
