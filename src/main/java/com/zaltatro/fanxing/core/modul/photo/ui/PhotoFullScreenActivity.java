/*
 * Shows a list of photos full-screen in a pager, with top and bottom bars, comment counts, and
 * delete, open and save actions. start() puts the list in a static field, and onCreate copies it
 * into the instance list photos, which the pager, title and comment count all read. Each page
 * change goes through selectPage and showPhoto, which update the "n/total" title and the comment
 * label, and fetch the count when it is not known. Deletions and comment-count events change
 * photos in place and then refresh the adapter or the label. The bars hide themselves two seconds
 * after opening unless the user has already tapped.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.PositionCount;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoFullScreenAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.message.PhotoMessage;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 照片全屏播放
 */
public class PhotoFullScreenActivity extends BaseUIActivity implements View.OnClickListener {

    /**
     * List handed over by start() instead of through the Intent; it is cleared in onDestroy once
     * the screen is finishing.
     */
    private static List<PhotoInfo> photoList;

    private View controlBar;
    private ViewPager viewPager;
    private TextView commentCountView;
    private PhotoFullScreenAdapter adapter;

    private Dialog dialog = null;
    /**
     * Derived in onCreate: true only when the passed userId is -1.
     */
    private boolean isOwner = true;//当前为自己的相册吗
    private long userId = -1;
    /**
     * Set while a show/hide animation of the bars runs, so toggles in that window are ignored.
     */
    private boolean animating = false;
    /**
     * Set by the first tap that toggles the bars, so the delayed auto-hide does not toggle them a
     * second time.
     */
    private boolean userInteracted = false;

    /**
     * Own copy of the list: deleting here removes entries only from this list, while the PhotoInfo
     * objects themselves are shared with the caller.
     */
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    /**
     * @param userId 表示查看的为他人相册，-1则表示查看自己的相册
     */
    public static void start(Context ctx, long userId, int idx, List<PhotoInfo> list) {
        Intent it = new Intent(ctx, PhotoFullScreenActivity.class);
        it.putExtra("idx", idx);
        it.putExtra("UserId", userId);
        photoList = list;
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null list means start() did not supply one, for example after it was cleared on
        // finish, so there is nothing to show.
        if (photoList == null) {
            finish();
        } else {
            setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.gp);
            Intent intent = this.getIntent();
            int idx = intent.getIntExtra("idx", 0);
            if (intent.hasExtra("UserId")) {
                userId = intent.getLongExtra("UserId", -1);
            }
            // -1, whether from the extra or the default, marks the owner's own album, which later
            // chooses delete over open and the top-right icon.
            isOwner = userId != -1 ? false : true;
            //加载传递过来的照片列表数据。
            photos.addAll(photoList);
            initViews();
            initViewPager();
            selectPage(idx);
            // Hides the bars after two seconds unless the user has toggled them first.
            controlBar.postDelayed(hideControlsTask, 2000);
            setSlidingEnabled(false);
        }
    }

    private void initViews() {
        controlBar = findViewById(R.id.a5y);
        viewPager = (ViewPager) findView(R.id.a5x);
        findViewAndClick(R.id.a60, this);
        commentCountView = (TextView) findViewAndClick(R.id.a5z, this);
        initTopBar();
        initTopRightButton();
        setTopLeftImage(R.drawable.g3);
    }

    private void initTopBar() {
        CustomTopBar topBar = (CustomTopBar) findView(R.id.ha);
        topBar.setBackgroundColor(this.getResources().getColor(R.color.co));
    }

    private void initTopRightButton() {
        ImageView topRightBtn = (ImageView) getLayoutInflater().inflate(R.layout.gr, null);
        topRightBtn.setOnClickListener(this);
        // 根据是否为自己的相册选择图标
        if (isOwner) {
            topRightBtn.setImageResource(R.drawable.w_);
        } else {
            topRightBtn.setImageResource(R.drawable.wc);
        }
        setTopRightView(topRightBtn);
    }

    private void initViewPager() {
        viewPager.setAdapter(adapter = new PhotoFullScreenAdapter(this));
        viewPager.setOnClickListener(this);
        adapter.setData(photos);
        viewPager.setOnPageChangeListener(pageListener);
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int idx) {
            selectPage(idx);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Uses the cached comment count and fetches it only when it is unknown.
     */
    private void selectPage(int idx) {
        showPhoto(idx, false);
    }

    /**
     * 选择第idx张图片来显示
     *
     * @param idx   位置
     * @param force 是否强制更新
     */
    private void showPhoto(int idx, boolean force) {
        // Out-of-range indexes are ignored, which guards the calls after a deletion and on a bad
        // "idx" extra.
        if (photos == null || idx < 0 || idx >= photos.size()) {
            return;
        }

        updateTitle(idx);
        // Jumps without a scroll animation.
        viewPager.setCurrentItem(idx, false);

        PhotoInfo pInfo = photos.get(idx);
        updateCommentCount(pInfo.discussCount);
        //未读取评论数，或者强制更新，则读取评论数
        if (force || pInfo.discussCount == -1) {
            loadComments(pInfo);
        }
    }

    private void updateTitle(int idx) {
        // Positions are 1-based for display, so index 0 of 5 gives "1/5".
        String title = (idx + 1) + "/" + photos.size();
        setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared list when the screen is really closing, so a recreated instance
        // still finds it and the next start() supplies a fresh one.
        if (isFinishing()) {
            photoList = null;
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    // 控制 上下状态栏的显示与隐藏。
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing() && !userInteracted) {
                toggleControls();
            }
        }
    };

    private void toggleControls() {
        // Taps that arrive during the 200 ms animation are dropped and not queued.
        if (animating)
            return;
        animating = true;
        Animation.AnimationListener l = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        };
        Animation animal;
        int duration = 200;
        // Visible bars slide out with anim o, and the action bar hides too; otherwise anim u
        // brings both back.
        if (controlBar.getVisibility() == View.VISIBLE) {
            animal = AnimationUtils.loadAnimation(this, R.anim.o);
            animal.setAnimationListener(l);
            animal.setDuration(duration);
            controlBar.setAnimation(animal);
            controlBar.setVisibility(View.GONE);
            hideActionBar();
        } else {
            animal = AnimationUtils.loadAnimation(this, R.anim.u);
            animal.setAnimationListener(l);
            animal.setDuration(duration);
            controlBar.setAnimation(animal);
            controlBar.setVisibility(View.VISIBLE);
            showActionBar();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Its meaning depends on isOwner: the owner gets a delete confirmation and others open the
        // photo's detail page.
        if (id == R.id.a61) {  // 删除或查看

            if (isOwner) {
                confirmDelete();
            } else {
                openPhoto();
            }

        } else if (id == R.id.a60) {  // 下载

            savePhoto();

        } else if (id == R.id.a5z) {  // 评论
            openComments();

        } else {  // 点击查看图片
            // Any other clicked view, including the page views that forward their taps here,
            // toggles the bars.
            userInteracted = true;
            toggleControls();
        }
    }

    /**
     * 打开评论-照片详细
     */
    private void openComments() {
        int curIdx = viewPager.getCurrentItem();
        PhotoInfo pInfo = photos.get(curIdx);
        if (pInfo != null) {
            //照片信息中 调整图片详细页评论
            PhotoCommentListActivity.start(this, userId, pInfo.photoId, curIdx);
        }
    }

    /**
     * 确认删除
     */
    private void confirmDelete() {
        dialog = DialogUtils.showOkCancelDialog(this, "确定删除这张照片？", "确定", "取消", new DialogUtils.DialogButtonListener() {

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dismissDialog();
                // The index is read when the user confirms, not when the dialog opened.
                int curIdx = viewPager.getCurrentItem();
                PhotoInfo pInfo = photos.get(curIdx);
                deletePhoto(curIdx, pInfo);
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dismissDialog();
            }
        });
    }

    /**
     * 删除照片网络请求
     */
    private void deletePhoto(final int curIdx, final PhotoInfo pInfo) {
        if (pInfo != null) {
            // The loading dialog is stored in the same field, so each callback's dismissDialog
            // closes it.
            dialog = DialogUtils.createLoadingDialog(this);
            DeletePhotoProtocol protocol = new DeletePhotoProtocol(this);
            protocol.deletePhoto(pInfo.photoId, new HttpProtocol.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    // The response can arrive after the screen was closed; the views are not
                    // touched then.
                    if (!isFinishing()) {
                        dismissDialog();
                        if (photos == null || photos.size() == 0) {
                            finish();
                        } else {
                            photos.remove(curIdx);
                            //通知照片已删除
                            EventBus.getDefault().post(new PhotoMessage(PhotoMessage.MSG_PHOTO_DELETED, pInfo.photoId));

                            adapter.setData(photos);
                            if (photos.size() == 0) {
                                finish();
                            } else {
                                // After a removal the current index points at the next photo. For
                                // example, deleting index 2 of 3 moves to index 1 with title
                                // "2/2", and deleting index 0 reselects the new first photo.
                                updateTitle(curIdx);
                                if (curIdx > 0) {
                                    viewPager.setCurrentItem(curIdx - 1, false);
                                    updateTitle(curIdx - 1);
                                } else {
                                    selectPage(0);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    dismissDialog();
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    dismissDialog();
                    showToastShort(errorMessage);
                }
            });
        }
    }

    /**
     * 加载评论
     */
    private void loadComments(final PhotoInfo pInfo) {
        // Requests page 1 with page size 1, since only the total count in the callback is used.
        PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(this);
        //photoId 照片Id; page 页号; pageSize 分页大小
        protocol.getCommentList(pInfo.photoId, 1, 1, isOwner, new HttpProtocol.CountListCallback<PhotoCommentInfo>() {

            @Override
            public void onPage(int count, List<PhotoCommentInfo> list) {
                // Stored on the shared PhotoInfo so the next showPhoto uses it without a new
                // fetch.
                pInfo.discussCount = count;
                int curIdx = viewPager.getCurrentItem();
                PhotoInfo curPhotoInfo = photos.get(curIdx);
                // The user may have swiped while the request ran, so the label changes only if
                // this photo is still on screen.
                if (pInfo.photoId == curPhotoInfo.photoId) {
                    updateCommentCount(pInfo.discussCount);
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
            }

        });
    }

    private void updateCommentCount(int count) {
        // Zero, and the unknown -1, show an empty label.
        commentCountView.setText(count > 0 ? String.valueOf(count) : "");
    }

    /**
     * 打开图片
     */
    private void openPhoto() {
        int curIdx = viewPager.getCurrentItem();
        PhotoInfo curPhotoInfo = photos.get(curIdx);
        AppNavigator.showPhotoDetailPage(this, curPhotoInfo.photoId);
    }

    /**
     * 保存照片
     */
    private void savePhoto() {
        // Without mounted external storage the photo cannot be saved, and the user is told why.
        if (!AndroidUtils.isSdCardMounted()) {
            showToastLong("无法保存，未检测到SdCard");
            return;
        }
        int curIdx = viewPager.getCurrentItem();
        PhotoInfo pInfo = photos.get(curIdx);
        if (pInfo != null && !TextUtils.isEmpty(pInfo.url)) {
            //异步获取图片
            getImageLoader().loadImage(pInfo.url, new ImageLoadListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    saveBitmap(loadedImage);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                }
            });
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        String savePath = buildSavePath();
        // Writes a JPEG at quality 100; the media scan and the success toast happen only if the
        // write succeeded.
        boolean flag = BitmapUtil.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
        if (flag) {
            BitmapUtil.scanFile(this, savePath);
            showToastLong("成功保存到相册");
        }
    }

    /**
     * 构建保存的路径
     */
    private String buildSavePath() {
        String dir = AndroidUtils.getAlbumDir(this);
        // Falls back to AppConfig.DEFAULT_IMAGE_DIR when no album directory is returned.
        if (TextUtils.isEmpty(dir)) {
            dir = AppConfig.DEFAULT_IMAGE_DIR;
        }
        File saveFilePath = new File(dir);
        if (!saveFilePath.exists()) {
            saveFilePath.mkdirs();
        }

        // A dot after the last slash makes the path look like a file name, so its parent directory
        // is used instead.
        if (dir.lastIndexOf("/") < dir.lastIndexOf(".")) {
            saveFilePath = new File(saveFilePath.getParent());
        }
        String prefix = saveFilePath.getPath();
        if (!prefix.endsWith("/")) {
            prefix = prefix + "/";
        }
        // File name from the current time, pattern yyyy-MM-dd_HH-mm-ss plus ".jpg".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        String strDate = simpleDateFormat.format(new Date());
        String savePath = prefix + strDate + ".jpg";
        return savePath;
    }

    /*****************************
     * 接收消息
     ****************************/
    public void onEventMainThread(PhotoMessage event) {
        if (event == null)
            return;
        switch (event.what) {
            case PhotoMessage.MSG_COMMENT_COUNT:
                // For MSG_COMMENT_COUNT, args holds a PositionCount whose first value is the photo
                // index and whose second is the new count.
                PositionCount<Integer, Integer> value = (PositionCount<Integer, Integer>) event.args;
                updateDiscussCount(value.first, value.second);
                break;
            default:
                break;
        }
    }

    private void updateDiscussCount(int photoIndex, int count) {
        // Stale or invalid indexes are ignored.
        if (photos == null || photoIndex < 0 || photoIndex >= photos.size())
            return;
        PhotoInfo pInfo = photos.get(photoIndex);
        pInfo.discussCount = count;
        updateCommentCount(pInfo.discussCount);
    }

}
