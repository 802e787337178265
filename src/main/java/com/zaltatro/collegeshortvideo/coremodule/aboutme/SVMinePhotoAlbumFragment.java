/*
 * Shows one user's photo album as a three-column grid, fetched from the server page by page, and
 * lets the owner pick photos and upload them. onViewCreated reads the arguments and calls refresh,
 * which asks loadData for the first page (photoId 0). Later pages are requested from the scroll
 * listener, keyed by the adapter's last image id, and the shared loading flag keeps only one
 * request running at a time. Each picked photo becomes one ImagePublishTask on a five-thread pool,
 * and uploadCallback posts its status changes back to the main thread. After uploads finish,
 * reloadTask fetches the first page again and marks local entries as uploaded; EventBus events
 * (Offset, Identifier, Placeholder) keep other album pages in step.
 */
package com.zaltatro.collegeshortvideo.coremodule.aboutme;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.ArrayMap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerActivity;
import com.zaltatro.collegeshortvideo.common.SVImageScrollListener;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.adapter.PhotoAlbumAdapter;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Identifier;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Offset;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.model.Placeholder;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.request.PhotoStatusRequest;
import com.zaltatro.collegeshortvideo.coremodule.aboutme.upload.ImagePublishTask;
import com.zaltatro.collegeshortvideo.module.homepage.listener2.ItemEventListener;
import com.zaltatro.collegeshortvideo.module.moment.ImagePickerHelper;
import com.zaltatro.collegeshortvideo.module.moment.util.ImageStorage;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.ViewHolderAdapter;
import com.zaltatro.fanxing.core.modul.photo.preview.PreviewImageFragment;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.stat.ItemStatEvent;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.ToastUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户照片列表
 */
public class SVMinePhotoAlbumFragment extends SVMineSubNestScrollFragment implements View.OnClickListener, ItemEventListener {
    /**
     * Photo picker request codes, keyed by the hashCode of the album page that asked: the map that
     * ItemEventListener shares, where BaseActivity looks for the code to hand the result on.
     */
    private static final ArrayMap<String, Integer> requestCodes = pendingRequestCodes;

    /**
     * Passed to the layout manager and the adapter, but itemDecoration finds row ends with a
     * literal 3, so both must change together.
     */
    private final int spanCount = 3;// 3列显示
    /**
     * Serves both the paged loads in loadData and the first-page re-fetch in reloadTask.
     */
    private PhotoStatusRequest albumService;
    private PhotoAlbumAdapter adapter3;
    private long userId;
    /**
     * Set before a request and cleared in every callback; while true, loadData returns at once and
     * the scroll listener does not page.
     */
    private boolean loading;
    /**
     * Created lazily by getUploadExecutor and shut down and nulled in onDestroy.
     */
    private ExecutorService uploadExecutor;
    private ImagePickerHelper imagePicker;
    /**
     * Bound to the main looper, because upload callbacks arrive on pool threads and the adapter
     * must change on the UI thread; it also schedules reloadTask.
     */
    private Handler handler;
    /**
     * Volatile because uploadCallback writes it on upload threads while openPicker reads it on the
     * main thread.
     */
    private volatile boolean uploading = false;
    /**
     * Makes the "no more data" toast appear only once per refresh cycle; refresh resets it.
     */
    private boolean noMoreData = false;
    /**
     * Cleared when a page comes back with an empty data array, which stops the scroll listener
     * from paging.
     */
    private boolean hasMore = true;// 是否还有更多数据
    /**
     * Set by an Offset event and checked in onDestroyView to decide whether to broadcast a
     * Placeholder.
     */
    private boolean needsRefresh = false;

    public static SVMinePhotoAlbumFragment newInstance(int pageType, int privacy, Bundle bundle) {
        Bundle arguments = createArguments(pageType, privacy, bundle);
        SVMinePhotoAlbumFragment fragment = new SVMinePhotoAlbumFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The preview gets the album without the "+" cell, so the tapped position moves back by one
     * when that cell was present. For an owner album [+, A, B], tapping B at position 2 sends list
     * [A, B] with preview_position 1. Only the owner gets delete_mode.
     */
    @Override
    public void onItemClick(View view, int position) {
        // 预览
        BiController.getInstance().track(new ItemStatEvent(this.getActivity(), TrackEvent.ALBUM_PHOTO_PREVIEW_CLICK).setSvar1Value(showPageInType == 1 ? "主态" : "客态"));
        // Works on a copy so that removing the "+" entry leaves the adapter's own list unchanged.
        ArrayList<ImageEntry> list = new ArrayList<>(adapter3.getDataList());
        // 是否有"+"按钮
        boolean remove = list.remove(PhotoAlbumAdapter.addEntry);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("preview_images", list);
        bundle.putInt("preview_position", remove ? position - 1 : position);
        bundle.putBoolean("preview_only", true);
        bundle.putBoolean("delete_mode", isOwner());
        SVFragContainerActivity.startFragContainerWithTitle(getActivity(), PreviewImageFragment.class, "", bundle);
    }

    @Override
    public void loadWithArgs(Bundle args, boolean reload) {
        // The previous user id is kept so a change of user can be detected after readArguments
        // overwrites it.
        long shown = userId;
        readArguments(args);
        // Given another user (the player's author page, as the author changes), the pictures shown go
        // and the new user's load, shown or hidden, as onViewCreated loads them.
        if (adapter3 != null && userId != shown) {
            adapter3.clear();
            refresh();
        }
    }

    public void onEventMainThread(Offset offset) {
        // This fragment posts Offset itself in uploadCallback.onComplete, so any finished upload
        // marks the album as changed.
        needsRefresh = true;
    }

    /**
     * Null args leave userId unchanged, and a missing key yields -1. On the self page the
     * session's id replaces whatever was passed.
     */
    private void readArguments(Bundle args) {
        if (args != null) {
            userId = args.getLong("KEY_KG_ID", -1);
            if (isSelfPage()) {
                userId = UserSession.getKugouId();
            }
            if (DebugLog.debug) DebugLog.infoTag("SVMinePhotoAlbumFragment", "updateArgs mUserId:" + userId + " mPageType:" + showPageInType);
        }
    }

    public void onEventMainThread(Identifier identifier) {
        // Events that arrive before createPageAdapter has built the adapter are dropped.
        if (adapter3 == null || identifier == null) return;
        if (DebugLog.debug) DebugLog.infoTag("SVMinePhotoAlbumFragment", "onEventMainThread AlbumPhotoDeleteEvent");
        adapter3.removeImage(identifier.getId());
    }

    public void onEventMainThread(Placeholder placeholder) {
        // 即使该页面不可见,也要刷新一次
        if (isOwner()) {
            if (DebugLog.debug) DebugLog.infoTag("SVMinePhotoAlbumFragment", "onEventMainThread AlbumDataChangedEvent");
            refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated calls refresh.
        albumService = new PhotoStatusRequest();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View v) {
        // One 500 ms debounce covers all three buttons.
        if (ClickUtils.isFastClick(500)) {
            return;
        }
        switch (v.getId()) {
            // Retry starts again from the first page through refresh.
            case R.id.qq:
                // 重试
                refresh();
                break;
            case R.id.ln:
                // 图片上传失败按钮
                Object tag = v.getTag();
                if (tag instanceof ImageEntry) {
                    uploadPhoto((ImageEntry) tag);
                }
                break;
            case R.id.li:
                // 显示预览
                Object tag1 = v.getTag(R.id.li);
                if (PhotoAlbumAdapter.addEntry == tag1) {
                    openPicker();
                } else {
                    onItemClick(v, (Integer) tag1);
                }
                break;
            default:
                break;
        }
    }

    private void uploadPhoto(ImageEntry imageEntry) {
        // Status 1 only refreshes the row, any status other than 2 shows the "uploading, please
        // wait" toast, and only status 2 submits a new task.
        if (imageEntry.status == 1) {
            adapter3.updateStatus(imageEntry.filename, imageEntry.status);
            return;
        }
        if (imageEntry.status != 2) {
            ToastUtils.makeToastWithDuration(FxApplication.appContext, "照片正在上传,请稍候", Toast.LENGTH_SHORT);
            return;
        }

        ImagePublishTask imagePublishTask = new ImagePublishTask();
        imagePublishTask.addImage(imageEntry);
        imagePublishTask.setCallback(uploadCallback);
        getUploadExecutor().execute(imagePublishTask);
        // 开始上传
        adapter3.updateStatus(imageEntry.filename, imageEntry.status);
    }

    private void openPicker() {
        // Blocks new picks while uploading is true, which uploadPhotos sets and uploadCallback
        // clears.
        if (uploading) {
            ToastUtils.makeToastWithDuration(FxApplication.appContext, "正在执行上传任务,请稍候重试", Toast.LENGTH_SHORT);
            return;
        }
        // The helper is built once, tied to the parent fragment and the image directory; both
        // single and multiple picks go through uploadPhotos.
        if (imagePicker == null) {
            imagePicker = new ImagePickerHelper(getParentFragment(), ImageStorage.getImageDir());
            imagePicker.setOnImageChangeListener(new ImagePickerHelper.OnImageChangeListener() {
                @Override
                public void onImagesAdded(List<ImageEntry> images) {
                    uploadPhotos(images);
                }

                @Override
                public void onImageAdded(ImageEntry images) {
                    List<ImageEntry> imageEntries = new ArrayList<>();
                    imageEntries.add(images);
                    uploadPhotos(imageEntries);
                }
            });
        }
        imagePicker.openImagePicker(this, 9);
    }

    private void uploadPhotos(List<ImageEntry> images) {
        // Set before any task is queued, so openPicker refuses new picks from this point on.
        uploading = true;
        for (ImageEntry img : images) {
            // 开始上传
            ImagePublishTask imagePublishTask = new ImagePublishTask();
            imagePublishTask.addImage(img);
            imagePublishTask.setCallback(uploadCallback);
            getUploadExecutor().execute(imagePublishTask);
        }

        // The images are added to the grid right away, so their rows show upload status before the
        // server has them.
        adapter3.addImages(images);
        adapter3.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int requestId) {
        // The key is this instance's hashCode as a string, so several album pages can share the
        // static map without mixing up codes.
        requestCodes.put(Integer.toString(hashCode()), requestId);
    }

    @Override
    public boolean canSelect(int selectCode) {
        // Looks for an entry whose code and key both match this instance and removes it, so each
        // recorded code is consumed once. With no match the result is false. The loop stops right
        // after removeAt, so the shifted indices are never read.
        int size = requestCodes.size();
        boolean select = false;
        for (int i = 0; i < size; i++) {
            int code = requestCodes.valueAt(i);
            if (code == selectCode && requestCodes.keyAt(i).equals(Integer.toString(hashCode()))) {
                select = true;
                requestCodes.removeAt(i);
                break;
            }
        }
        return select;
    }

    private void refresh() {
        // Clearing loading means a request that is still in flight cannot block this first-page
        // load.
        showLoading();
        hasMore = true;
        noMoreData = false;// 重置所有数据
        loading = false;
        loadData(0, true);
    }

    /**
     * Invoked from the upload pool threads, so adapter work is posted through handler.
     */
    ImagePublishTask.PublishCallback uploadCallback = new ImagePublishTask.PublishCallback() {
        @Override
        public void onItemStatus(final String imagePath, final int status) {
            // 5 (上传中) is sent as a task starts; the upload is still running.
            if (status != 5) {
                uploading = false;
            }
            // Posted so the adapter changes only on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter3.updateStatus(imagePath, status);
                }
            });
        }

        @Override
        public void onComplete() {
            uploading = false;
            // 发送通知,刷新我的页面
            EventBus.getDefault().post(new Offset(1));
            // Removing before posting collapses several completions in quick succession into one
            // reload, 1500 ms after the last one.
            handler.removeCallbacks(reloadTask);
            // 稍后重新拉取一次相册数据
            handler.postDelayed(reloadTask, 1500);
        }
    };

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(mActivity, spanCount, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 第一项为header时占满一行
                return position == 0 && adapter3.hasHeader() ? spanCount : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    protected ViewHolderAdapter createPageAdapter() {
        // Built once and reused when the view is recreated, so the loaded photos survive while the
        // fragment lives.
        if (adapter3 == null) {
            adapter3 = new PhotoAlbumAdapter(spanCount);
            adapter3.setOwnerType(showPageInType);
            adapter3.setClickListener(this);
        }
        return adapter3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listener and decoration are attached each time a view is created, since the RecyclerView
        // is new each time.
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(itemDecoration);
        // Arguments must be read before refresh, because loadData returns without a request while
        // userId is 0.
        readArguments(getArguments());
        refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results arrive only after openPicker has created the helper; before that they are
        // ignored here.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected RecyclerView.OnScrollListener scrollListener = new SVImageScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Counts are read before the state check, though only the idle state uses them.
            int totalItemCount = recyclerView.getLayoutManager().getItemCount();
            int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            // When paging has ended, the toast fires once. Otherwise the next page loads when
            // three or fewer items remain below the last visible one; for example, 30 items with
            // item 27 visible gives 3 and triggers a load.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !loading) {
                if (!hasMore && !noMoreData) {
                    noMoreData = true;
                    ToastUtils.makeToastWithDuration(FxApplication.appContext, "没有更多数据了～", Toast.LENGTH_SHORT);
                } else if (hasMore && totalItemCount - lastVisibleItem <= 3) {
                    // 接近底部时加载下一页
                    loadData(adapter3.getLastImageId(), false);
                }
            }
        }
    };

    /**
     * Loading is started from onViewCreated and refresh instead.
     */
    @Override
    protected void lazyLoad() {

    }

    private void loadData(final int photoId, final boolean refresh) {
        if (DebugLog.debug) DebugLog.infoTag("SVMinePhotoAlbumFragment", "loadData mUserId:" + userId);
        // Returns without a request while one is running, for user id 0, and for a photoId of
        // Integer.MIN_VALUE.
        if (loading || userId == 0 || photoId == Integer.MIN_VALUE) {
            return;
        }

        loading = true;
        albumService.loadPhotoStatus(photoId, userId, new HttpProtocol.RawStringCallback() {
            @Override
            public void onNetworkError() {
                loading = false;
                // Error and empty states are shown only when adapter3.hasHeader() is true.
                if (adapter3.hasHeader()) {
                    showError();
                }
            }

            @Override
            public void onFail(Integer kgStatus, String errorMsg) {
                loading = false;
                if (adapter3.hasHeader()) {
                    showError();
                }
            }

            @Override
            public void onSuccess(String json) {
                loading = false;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A status of 0 is treated the same as an empty album.
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        onEmptyResult();
                        return;
                    }

                    List<ImageEntry> list = new ArrayList<>();
                    // The "+" cell is added only on the first page (photoId 0) and only for the
                    // owner.
                    if (photoId == 0 && isOwner()) {
                        // 只有查看自己的相册时才出现图片添加按钮,不管自己有没有图片
                        list.add(0, PhotoAlbumAdapter.addEntry);
                    }
                    JSONArray array = jsonObject.optJSONArray("data");
                    // An empty data array ends paging. The owner still sees the "+" cell alone,
                    // while other users get the empty state.
                    if (array == null || array.length() == 0) {
                        // 没有数据了
                        hasMore = false;
                        if (list.size() == 0) {
                            onEmptyResult();
                            return;
                        } else {
                            adapter3.setData(list);
                            showList();
                            return;
                        }
                    }
                    for (int i = 0, length = array.length(); i < length; i++) {
                        ImageEntry entry = new ImageEntry();
                        // Malformed entries are skipped one by one, and the rest of the page is
                        // kept.
                        try {
                            JSONObject object = array.getJSONObject(i);
                            entry.url = object.optString("photo_url");
                            entry.id = object.optInt("photo_id");
                            list.add(entry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The first page replaces the grid through setData, clearing it first on a
                    // refresh; later pages are appended through addData.
                    if (photoId == 0) {
                        if (list.size() == 0) {
                            onEmptyResult();
                            return;
                        }
                        // 如果是请求的第一页,先清空
                        if (refresh) {
                            adapter3.clear();
                        }
                        adapter3.setData(list);
                    } else {
                        adapter3.addData(list);
                    }
                    showList();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON goes through onFail, so it ends in the same error footer as a
                    // server failure.
                    onFail(-1, "数据错误");
                }
            }

            // Clears loading itself, so it is safe to call from any branch of onSuccess.
            public void onEmptyResult() {
                loading = false;
                if (adapter3.hasHeader()) {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Re-fetches the first page outside loadData, so it neither touches the loading flags nor
     * replaces the list. Each returned url and id marks the matching local entry as uploaded, and
     * failures are ignored.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            // 上传完成之后,重新拉取一次,以便和服务器同步
            BiController.getInstance().dispatch(TrackEvent.ALBUM_PHOTO_UPLOAD_SUCCESS);
            albumService.loadPhotoStatus(0, userId, new HttpProtocol.RawStringCallback() {
                @Override
                public void onNetworkError() {
                }

                @Override
                public void onFail(Integer kgStatus, String errorMsg) {
                }

                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            return;
                        }
                        JSONArray array = jsonObject.optJSONArray("data");
                        if (array == null || array.length() == 0) {
                            return;
                        }
                        for (int i = 0, length = array.length(); i < length; i++) {
                            ImageEntry entry = new ImageEntry();
                            try {
                                JSONObject object = array.getJSONObject(i);
                                entry.url = object.optString("photo_url");
                                entry.id = object.optInt("photo_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                            // 用服务器返回的数据标记对应图片为已上传
                            adapter3.markUploaded(entry.url, entry.id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * 上传任务阻塞队列,防止一次性创建太多Task
     */
    private ExecutorService getUploadExecutor() {
        if (uploadExecutor == null) {
            // Five fixed threads with an unbounded queue, so extra uploads wait in the queue and
            // no more threads are created. The threads are named with a counter, forced non-daemon
            // and set to normal priority.
            uploadExecutor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                private final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable target) {
                    Thread t = new Thread(Thread.currentThread().getThreadGroup(), target, "UploadAlbumPhotoThread-" + threadNumber.getAndIncrement(), 0);
                    if (t.isDaemon())
                        t.setDaemon(false);
                    if (t.getPriority() != Thread.NORM_PRIORITY)
                        t.setPriority(Thread.NORM_PRIORITY);
                    return t;
                }
            });
        }
        return uploadExecutor;
    }

    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 计算每个item的间距
            int itemSpace = adapter3.getItemSpace();
            outRect.top = 0;
            outRect.bottom = itemSpace;
            outRect.left = 0;

            // Every item gets a bottom gap, and every item except those at positions 2, 5, 8 and
            // so on gets a right gap; for position 2, (2 + 1) % 3 is 0, so its right gap is 0.
            int childLayoutPosition = parent.getChildAdapterPosition(view);
            if ((childLayoutPosition + 1) % 3 == 0) {
                // 每行最后一列右侧不留间距
                outRect.right = 0;
            } else {
                outRect.right = itemSpace;
            }
        }
    };

    protected void showError() {
        loadingView.hideLoading();
        // The footer added here is what removeFooter takes away again once a list loads.
        adapter3.addFooter();
        ViewUtils.hide(emptyView);
        ViewUtils.show(recyclerView);
    }

    protected void showList() {
        loadingView.hideLoading();
        adapter3.removeFooter();
        ViewUtils.hide(emptyView);
        ViewUtils.show(recyclerView);
    }

    /**
     * The empty hint is drawn inside the adapter, while the separate emptyView stays hidden.
     */
    protected void showEmpty() {
        loadingView.hideLoading();
        ViewUtils.hide(emptyView);
        adapter3.showEmptyHint();
        ViewUtils.show(recyclerView);
    }

    /**
     * emptyView is shown as the loading container, and the list stays hidden until showList,
     * showError or showEmpty runs.
     */
    protected void showLoading() {
        loadingView.showLoading();
        ViewUtils.show(emptyView);
        ViewUtils.hide(recyclerView);
    }

    @Override
    protected String getPageName() {
        // Page name "相册" (album).
        return "相册";
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        // 只重新加载自己的相册
        if (isSelfPage()) {
            userId = UserSession.getKugouId();
            refresh();
        }
    }

    private boolean isOwner() {
        // Needs a nonzero user id that equals the session's id while logged in; it controls the
        // "+" cell, delete mode and owner-only refreshes.
        return userId != 0 && userId == UserSession.getKugouId() && UserSession.isLoggedIn();
    }

    private boolean isSelfPage() {
        // Page type 1 also selects "主态" rather than "客态" in the preview tracking event.
        return showPageInType == 1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 如果数据已更新，则发送刷新相册的广播
        EventBus.getDefault().unregister(this);
        if (isOwner() && needsRefresh) {
            EventBus.getDefault().post(new Placeholder());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks already queued; nulling the field means a later
        // getUploadExecutor call would build a new pool.
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
            uploadExecutor = null;
        }
    }
}
