/*
 * Shows a user's photo album as a paged three-column grid. With no "user_id" extra it shows the
 * current user's own album, with an edit toggle, an add-photo bar and a picker helper; with an id
 * it loads that user's list instead. PhotoPageLoader fetches pages through UserPhotoListProtocol
 * into the adapter, and the scroll listener asks it for the next page. A new photo goes from
 * PhotoPickHelper to onImageReady, then to ImageUploader2, then to onSuccess and AddPhotoProtocol,
 * and ends in a refresh. A delete goes from onItemClick through a confirm dialog to deletePhoto,
 * and the deleting flag allows only one delete at a time.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoGridLayoutManager;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoPickHelper;
import com.zaltatro.fanxing.core.modul.photo.message.PhotoMessage;
import com.zaltatro.fanxing.core.modul.user.helper.ImageUploader2;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.AddPhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.UserPhotoListProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.common.utils.FileUtils2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoListActivity extends BaseUIActivity implements PhotoGridAdapter.ItemClickCallback, PhotoPickHelper.ImagePickListener, ImageUploader2.UploadListener {

    private static final String TAG = PhotoListActivity.class.getSimpleName();

    /**
     * Recomputed in onCreate from userId. It picks the own or other-user list request and decides
     * whether the edit button, bottom bar and presenter exist.
     */
    private boolean ownPhotos = true;
    /**
     * -1 is the "no user given" sentinel. The onCreate default is also -1, so a missing extra and
     * an explicit -1 both mean own photos.
     */
    private long userId = -1L;

    private View bottomBar;
    
    private TextView editButton;

    /**
     * Flipped only by toggleEditMode. While it is true, hideEditButton and showEditButton do
     * nothing, so the button that leaves edit mode is never hidden.
     */
    private boolean editMode;

    private PhotoGridAdapter adapter;

    private GridLayoutManager layoutManager;

    private Dialog progressDialog;

    /**
     * Set in deletePhoto and cleared by each delete callback. onItemClick refuses to start another
     * delete while it is true.
     */
    private boolean deleting;
    
    /**
     * Created only for the own album; it stays null when viewing another user, which is why
     * onDestroy and onActivityResult check it.
     */
    private PhotoPickHelper presenter;
    
    private PhotoPageLoader pageLoader;

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.dismissDialog();           
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.gl);

        if (getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1);
        }

        // Example: a user_id extra of 42 gives ownPhotos false; no extra leaves userId at -1 and
        // gives true.
        ownPhotos = userId != -1 ? false : true;

        // toggleEditMode later uses editButton and bottomBar. Both are set only in this branch, so
        // edit mode works only for the own album.
        if (ownPhotos) {
            adapter = new PhotoGridAdapter(this);
            initEditButton();
            initBottomBar();
            
            presenter = new PhotoPickHelper(this);
            presenter.setListener(this);
        } else {
            adapter = new PhotoGridAdapter(this, this.userId);
        }
        // The click callback is registered in both modes.
        adapter.setItemClickCallback(this);
        
        // Page size 28 is passed to AbsPageDelegate in the PhotoPageLoader constructor.
        pageLoader = new PhotoPageLoader(this);
        pageLoader.setPullRefreshViewId(R.id.y3);
        pageLoader.setNormalViewId(R.id.y3);
        // Must run before initRecyclerView, because that method gets the RecyclerView from
        // pageLoader.getTargetView().
        pageLoader.onViewEvent(findViewById(R.id.i2));
        
        initRecyclerView();
        // The first load happens only after the adapter and layout manager are attached.
        pageLoader.refresh(ownPhotos);
    }

    private void initBottomBar() {
        bottomBar = findView(R.id.a5q);
        bottomBar.setVisibility(View.VISIBLE);
        findView(R.id.a5r).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker hands the photo back as request 16 (result 19), which PhotoPickHelper takes.
                if (ClickDelayHelper.allowQuickClick()) {
                    AppNavigator.openPhotoSelect(getActivity(), 16, TakingUserImageUtil.newImagePath());
                }
            }
        });
    }

    private void initEditButton() {
        editButton = new TextView(this);
        editButton.setTextColor(getResources().getColor(R.color.pb));
        editButton.setPadding(0, 0, AndroidUtils.dpToPx(this, 10.0F), 0);
        editButton.setTextSize(14);
        // This label swaps with "完成" in toggleEditMode.
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ClickDelayHelper.allowQuickClick()) {
                    toggleEditMode();
                }
            }
        });
        setTopRightView(editButton);
    }

    public void hideEditButton() {
        if (this.editButton != null && !editMode) {
            editButton.setVisibility(View.GONE);
        }
    }

    public void showEditButton() {
        if (this.editButton != null && !editMode) {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips editMode, swaps the label, hides the add bar while editing and forwards the mode to
     * the adapter. It is also called from the delete success path when the last photo is gone.
     */
    private void toggleEditMode() {
        editMode = !editMode;
        editButton.setText(editMode ? "完成" : "编辑");
        bottomBar.setVisibility(editMode ? View.GONE : View.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(editMode);
        }
    }

    private void initRecyclerView() {
        int columnCount = 3;
        layoutManager = new PhotoGridLayoutManager(getActivity(), columnCount, GridLayoutManager.VERTICAL, false);
        // The lookup gets the same adapter and the same column count of 3 as the layout manager.
        layoutManager.setSpanSizeLookup(new PhotoGridLayoutManager.FooterSpanSizeLookup(adapter, columnCount));

        RecyclerView recyclerView = (RecyclerView)pageLoader.getTargetView();
        
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (ownPhotos) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Forwards every result so PhotoPickHelper can handle the request-16 pick started from
            // the bottom bar.
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImageReady(Bitmap bm, Uri imageUri) {        
       ImageUploader2 uploadHelper = new ImageUploader2(PhotoListActivity.this);
       // A bitmap that is still usable is preferred. Otherwise the file at the uri's path is
       // uploaded. If both are missing, nothing is uploaded and no callback fires.
       if (bm != null && !bm.isRecycled()) {
           // Passing this as listener routes the outcome to onSuccess or onError below.
           uploadHelper.uploadBitmap("fxuseralbum", bm, true, true, this);
       } else if (imageUri != null) {
           uploadHelper.uploadFile("fxuseralbum", new File(imageUri.getPath()), true, true, this);
       }
    }

    @Override
    public void onSuccess(String tag, String fileId, long fileSize) {
        // An empty fileId ends the flow silently, with no toast and no refresh.
        if (TextUtils.isEmpty(fileId)) {
            return;
        }
        // The stored name comes from fileId, and the size is narrowed to int for the request.
        String fileName = FileUtils2.getFileName(fileId);
        AddPhotoProtocol protocol = new AddPhotoProtocol(PhotoListActivity.this);

        protocol.addPhoto(fileName, fileId, (int) fileSize, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String content) {
                EventBus.getDefault().post(new PhotoMessage(PhotoMessage.MSG_PHOTO_ADDED));
                // Reloads from the first page so the added photo appears. The posted message lets
                // other screens react too.
                pageLoader.refresh(true);
            }

            @Override
            public void onNetworkError() {
                showToastLong("网络好像有问题，上传失败");

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                showToastLong("上传相片失败");
            }
        });
        
    }

    @Override
    public void onError(Integer code, String errorMessage) {
        showToastShort("上传相片失败");

    }

    /**
     * EventBus main-thread handler. It removes the first photo whose photoId equals the Integer in
     * msg.args and then redraws; if no photo matches, it still calls notifyDataSetChanged.
     */
    public void onEventMainThread(PhotoMessage msg) {
        if (msg != null) {
            if (msg.what == PhotoMessage.MSG_PHOTO_DELETED && adapter != null) {
                
                if (msg.args == null)
                    return;
                List<PhotoInfo> photos = adapter.getPhotos();
                if (photos != null) {
                    // args must be an Integer. It is unboxed and compared with each photoId.
                    int id = (Integer) msg.args;
                    Iterator<PhotoInfo> it = photos.iterator();
                    while (it.hasNext()){
                        PhotoInfo info = it.next();
                        if (info.photoId == id) {
                            it.remove();
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                
            }
        }
    }

    @Override
    public void onItemClick(final int position) {

        if (adapter != null) {
            // Rejects positions outside the photo list, so only real photos can start a delete.
            if (adapter.getPhotoCount() == 0)
                return;
            if (position < 0 || position >= adapter.getPhotoCount())
                return;
            if (deleting) {
                showToastShort("正在执行删除中,请稍候操作!");
            } else {
                FxLogger.debugWithArgs(TAG, "删除 item -> %d", new Object[]{position});
                // The PhotoInfo is captured now, so the confirmed delete targets this object even
                // if positions shift before the user answers.
                final PhotoInfo photoInfo = adapter.getPhotos().get(position);
                DialogUtils.showOkCancelDialog(this, "确定删除这张照片？",
                        "确定", "取消", new DialogUtils.DialogButtonListener() {

                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                dialog.dismiss();
                                deletePhoto(position, photoInfo);
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        }

    }

    private void deletePhoto(final int position,final PhotoInfo pInfo) {
        if (pInfo == null)
            return;
        deleting = true;

        // Kept in a field so that each callback can close it through dismissProgress.
        progressDialog = DialogUtils.createLoadingDialog(this);
        DeletePhotoProtocol protocol = new DeletePhotoProtocol(this);
        protocol.deletePhoto(pInfo.photoId, new HttpProtocol.ResponseCallback() {

            @Override
            public void onSuccess(String content) {
                // When the activity is finishing, the callback returns before clearing deleting or
                // touching the adapter.
                if (isFinishing())
                    return;
                // The item is removed by the photo captured at click time.
                adapter.getPhotos().remove(pInfo);
                adapter.notifyDataSetChanged();
                // Order matters: hideEditButton does nothing while editMode is true, so
                // toggleEditMode runs first to let the button be hidden.
                if (adapter.getPhotoCount() == 0) {
                    toggleEditMode();
                    hideEditButton();
                }
                deleting = false;
                if(adapter.getPhotoCount() == 0) {
                    // With no photos left, the status view switches to its empty state.
                    pageLoader.getStatusView().showEmpty();
                }
                dismissProgress();
                
            }

            @Override
            public void onNetworkError() {
                if (isFinishing())
                    return;
                deleting = false;
                dismissProgress();
                showToastShort(R.string.aa9);
                
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isFinishing())
                    return;
                deleting = false;
                dismissProgress();
                showToastShort(errorMessage);
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Paging delegate with a page size of 28. It reads adapter, ownPhotos and userId from the
     * enclosing activity, and its loadData reports back through onLoadingSuccess, onNoNetwork or
     * onLoadError.
     */
    private class PhotoPageLoader extends AbsPageDelegate {

        public PhotoPageLoader(BaseActivity activity) {
            super(activity, 28);
        }

        @Override
        public boolean isActivityAlive() {
            return !PhotoListActivity.this.isFinishing();
        }

        @Override
        protected boolean isDataEmpty() {
            // A null adapter counts as empty.
            return adapter == null || adapter.getPhotoCount() == 0;
        }
        
        @Override
        protected void setRefreshing(boolean refreshing) {
            // Acts only when called with false and the activity is alive, and then shows the
            // "最后一页了" toast.
            if (PhotoListActivity.this.isFinishing() || refreshing) {
                return;
            }
            PhotoListActivity.this.showToastShort("最后一页了");
        }

        @Override
        protected void loadData(final AbsPageDelegate.PageItem item) {
            
            HttpProtocol.CountListCallback<PhotoInfo> photoListCallback = new HttpProtocol.CountListCallback<PhotoInfo>() {

                // Results are dropped if the activity is finishing or this page request has been
                // invalidated.
                private boolean isCallbackInvalid() {
                    return PhotoListActivity.this.isFinishing() || item.isInvalid();
                }
                
                @Override
                public void onPage(int count, List<PhotoInfo> result) {
                    if (isCallbackInvalid()) {
                        return;
                    }
                    // The list is copied so that removing duplicates does not change the list the
                    // protocol passed in.
                    List<PhotoInfo> photoItems = new ArrayList<PhotoInfo>(result); 
                    
                    // For later pages, items whose photoId is already shown are removed before
                    // appending. Example: the adapter holds ids 1, 2, 3 and the page returns 3 and
                    // 4, so only 4 is added.
                    if (!item.isFirstPage()) {
                        if (photoItems.size() > 0) {

                            Map<Integer, PhotoInfo> dataMap = new HashMap<Integer, PhotoInfo>();
                             // 查询重复项
                            for (PhotoInfo entity : adapter.getPhotos()) {
                                if (entity != null) {
                                    dataMap.put(entity.photoId, entity);
                                }
                            }

                            Iterator<PhotoInfo> iter = photoItems.iterator();
                            while (iter.hasNext()) {
                                PhotoInfo info = iter.next();
                                if (info != null && dataMap.containsKey(info.photoId)) {
                                  iter.remove();
                                }
                            }  
                        }
                        adapter.addPhotos(photoItems);
                        
                    } else {

                        // The first page replaces the adapter list and shows or hides the edit
                        // button from the total count. In other-user mode editButton is null, so
                        // both calls do nothing.
                        if (!PhotoListActivity.this.isFinishing()) {
                            PhotoListActivity activity = (PhotoListActivity) PhotoPageLoader.this.getActivity();
                            if (count == 0) {
                                activity.hideEditButton();
                            } else {
                                activity.showEditButton();
                            }
                        }
                        adapter.setPhotos(photoItems);
                        
                    }
                    // This reports result.size(), the page size before duplicates were removed. A
                    // page of 28 with one duplicate still reports 28.
                    PhotoPageLoader.this.onLoadingSuccess(result.size(), isFromCache(), getLastUpdateTime());
                }

                @Override
                public void onNetworkError() {
                    if (isCallbackInvalid()) {
                        return;
                    }
                    PhotoListActivity.this.showToastShort(R.string.g4);
                    PhotoPageLoader.this.onNoNetwork();
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (isCallbackInvalid()) {
                        return;
                    }
                    // A toast appears only for a non-cache failure that has a message. The
                    // delegate is told of the error either way.
                    if (!isFromCache() && !TextUtils.isEmpty(message)) {
                        PhotoListActivity.this.showToastShort(message);
                    }
                    PhotoPageLoader.this.onLoadError(isFromCache(), code, message);                    
                }
            };
            
            UserPhotoListProtocol protocol = new UserPhotoListProtocol(getActivity());
            
            // The own album and other users use different requests; the other-user request also
            // carries userId.
            if (ownPhotos) {
                protocol.getSelfPhotoList(item.isRefresh(), item.getPage(), item.getPageSize(), photoListCallback);
                
            } else {
                protocol.getHePhotoList(item.isRefresh(), userId, item.getPage(), item.getPageSize(), photoListCallback);
                
            }
        }

    }

    /**
     * Loads the next page when a scroll comes to rest at the end of the list.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Guards against the listener running before initRecyclerView has set layoutManager.
            if (layoutManager == null) {
                return;
            }
            // Paging starts only when hasNextPage() returns true, itemCount is above 1,
            // and lastVisibleItem has reached itemCount - 1.
            if (pageLoader.hasNextPage()) {
                // Example: with 29 items and the last visible position at 28, this calls
                // loadPage(true).
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (itemCount > 1 && lastVisibleItem >= itemCount - 1) {
                    pageLoader.loadPage(true);
                }
            }
            
        }
    };



}
