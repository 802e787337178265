/*
 * Lets the user pick an image from the device's media store or take a photo, and hands the result
 * back to the caller. A CursorLoader queries JPEG and PNG images of at least 200x200, newest
 * first, and showImages turns the rows into ImageEntry items for the PhotoPickerAdapter grid. In
 * single-choice mode a click either returns the file with result 19 or starts a crop (request 13,
 * returned as result 17). In multi-choice mode the done button reads the selection from
 * PreviewSelection and either returns it or, when PAGE_FROM is home, opens MomentPublishFragment.
 * Camera shots come back through request 15 or 12, and the three factory methods set the extras
 * that readArguments reads.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.SVFragContainerUpStyleActivity;
import com.zaltatro.collegeshortvideo.module.moment.MomentPublishFragment;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoPickerAdapter;
import com.zaltatro.fanxing.core.modul.photo.preview.selection.PreviewSelection;
import com.zaltatro.fanxing.core.modul.user.model.UserEvent;
import com.zaltatro.fanxing.shortvideo.decoration.GridSpacingDecoration;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户的相册照片,可以选择照片和拍照
 */
public class PhotoSelectActivity extends BaseUIActivity implements LoaderManager.LoaderCallbacks, PhotoPickerAdapter.PhotoPickerCallback {
    /**
     * showImages reads these columns by name.
     */
    private static final String[] PROJECTION = new String[] { "_id", "_data", "_size",
            "width", "height" };

    /**
     * These bind to the two ? placeholders in the onCreateLoader selection, in order.
     */
    private static final String[] MIME_TYPES = new String[] { "image/jpeg", "image/png" };

    /**
     * Single choice with no crop. The save path is used by onCameraClick and when the camera
     * result comes back.
     */
    public static Intent createCameraIntent(Context context, String cameraSavePath) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", false);
        intent.putExtra("need_corp", false);
        intent.putExtra("camera_save_path", cameraSavePath);
        return intent;
    }

    /**
     * Multi choice with need_corp false. The crop options are carried along, but they are used
     * only when needCrop is true or on request 12.
     */
    public static Intent createCropIntent(Context context, TakingUserImageUtil.CropOptions options) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", true);
        intent.putExtra("need_corp", false);
        intent.putExtra("crop_options", options);
        return intent;
    }

    public static Intent createIntent(Context context, boolean multiChoose, TakingUserImageUtil.CropOptions options) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("need_corp", true);
        intent.putExtra("crop_options", options);
        return intent;
    }

    private boolean multiChoose;

    private boolean needCrop;

    private TakingUserImageUtil.CropOptions cropOptions;

    private PhotoPickerAdapter adapter;

    private RecyclerView recyclerView;

    private View bottomBar;

    private TextView doneButton;

    /**
     * readArguments overwrites this with getStringExtra, which may be null, so callers test it
     * with TextUtils.isEmpty.
     */
    private String cameraSavePath = "";
    /**
     * Defaults to 9 when the multi_choose_count extra is absent.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.gu);
        // finish() does not end onCreate. The return stops the steps below for this instance.
        if (!AndroidUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            this.finish();
            // The toast uses the application context because this activity is already finishing;
            // the last argument is the length value 0.
            ToastUtils.makeToast(SdkFacade.getApplication(), "读写手机存储权限没有开启，请到系统设置开启权限", 0);
            return;
        }
        readArguments();
        initViews();
        // Loader id 0. The query runs in onCreateLoader and its cursor arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void readArguments() {
        Intent intent = getIntent();
        multiChoose = intent.getBooleanExtra("multi_choose", false);
        needCrop = intent.getBooleanExtra("need_corp", false);
        cropOptions = intent.getParcelableExtra("crop_options");
        cameraSavePath = intent.getStringExtra("camera_save_path");
        maxCount = intent.getIntExtra("multi_choose_count", 9);
    }

    private void initViews() {
        // Multi choice uses 4 columns with spacing 2; single choice uses 3 columns with spacing 3.
        int spanCount = multiChoose ? 4 : 3, spacing = multiChoose ? 2 : 3;

        recyclerView = (RecyclerView) findView(R.id.a6o);
        FixGridLayoutManager gridLayoutManager = new FixGridLayoutManager(this, spanCount, 1, false);
        gridLayoutManager.setDebugName("PhotoSelectActivity");
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, spanCount));
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new PhotoPickerAdapter(this, multiChoose, needCrop, maxCount, spacing, spanCount);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);
        // The bottom bar and done button are set up only in multi-choice mode, so doneButton stays
        // null in single-choice mode.
        if (multiChoose) {
            this.bottomBar = findViewById(R.id.a6p);
            bottomBar.setVisibility(View.VISIBLE);
            this.doneButton = (TextView) findViewById(R.id.a6q);
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The selection comes from the shared PreviewSelection instance, not from the
                    // adapter.
                    List<ImageEntry> data = PreviewSelection.getInstance().getSelectedImages();
                    // Example: with maxCount 9 and 10 selected, only a toast is shown and the
                    // screen stays open.
                    if (data.size() > maxCount) {
                        ToastUtils.showShort(String.format("最多可选择%d张", maxCount));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("key_send_multi_images", (ArrayList) data);
                        // Coming from home, the list goes in a bundle to the publish screen.
                        // Otherwise it is set as the RESULT_OK result. Both paths finish this
                        // activity.
                        if (isFromHome()) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("key_send_multi_images", (ArrayList) data);
                            SVFragContainerUpStyleActivity.startUpStyleFragContainer(getActivity(), MomentPublishFragment.class, "", bundle);
                        } else {
                            getActivity().setResult(RESULT_OK, intent);
                        }
                        getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void onCameraClick() {
        // With no custom save path, the default camera start is used; otherwise the camera is told
        // to write to cameraSavePath.
        if (TextUtils.isEmpty(cameraSavePath)) {
            TakingUserImageUtil.startCamera(this, needCrop);
        } else {
            TakingUserImageUtil.startCamera(this, needCrop, false, cameraSavePath);
        }
    }

    @Override
    public void onPhotoSelected(String currentPath) {
        if (this.multiChoose) {
            String label;
            // Example: 0 selected shows "完成", and 3 selected shows "完成(3)".
            if (adapter.getSelectedCount() == 0) {
                label = String.format("完成", adapter.getSelectedCount());
            } else {
                label = String.format("完成(%d)", adapter.getSelectedCount());
            }
            doneButton.setText(label);
        }

    }

    @Override
    public void onPhotoClick(String currentPath, long size, int maxside) {
        if (TextUtils.isEmpty(currentPath))
            return;

        // With crop on, the crop starts as request 13 and its output is returned as result 17.
        // Without crop, the file uri, size and max side are returned with result code 19.
        if (needCrop) {
            Intent intent = TakingUserImageUtil.buildCropIntent(this, cropOptions);
            intent.setData(Uri.fromFile(new File(currentPath)));
            startActivityForResult(intent, 13);
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(currentPath)));
            intent.putExtra("key_select_size", size);
            intent.putExtra("key_select_max_side", maxside);
            finishWithResult(intent, 19);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 15, 12 and 13 are handled only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:

                    // The photo lives at cameraSavePath or, when that is empty, at
                    // TakingUserImageUtil.tempImagePath. Coming from home it goes to the publish
                    // screen; otherwise it is returned with result 18.
                    String path = TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.tempImagePath : cameraSavePath;
                    if (isFromHome()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("camera_save_path", path);
                        SVFragContainerUpStyleActivity.startUpStyleFragContainer(getActivity(), MomentPublishFragment.class, "", bundle);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(new File(path)));
                        finishWithResult(intent, 18);
                    }

                    break;

                case 12:
                    // A crop is started only when the saved camera mode is set and the photo file
                    // exists, and the mode flag is cleared after starting the crop.
                    if (TakingUserImageUtil.isCameraMode(this)) {
                        if (FileUtils2.isFileExist(TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.tempImagePath : cameraSavePath)) {
                            Intent intent = TakingUserImageUtil.buildCropIntent(getActivity(), cropOptions);
                            intent.setData(Uri.fromFile(new File(TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.tempImagePath : cameraSavePath)));
                            startActivityForResult(intent, 13);
                            TakingUserImageUtil.saveCameraMode(this, false);
                        }
                    }
                    break;
                case 13:
                    // The crop result intent is passed back unchanged as result 17.
                    finishWithResult(data, 17);
                    break;
                default:
                    break;
            }
        }
        // Request 11 is checked whatever the result code; result 22 makes the grid redraw its
        // check marks.
        switch (requestCode) {
            case 11:
                if (resultCode == 22 && adapter != null) {
                    adapter.refreshCheckStates(recyclerView);
                }
                break;

        }
    }

    private boolean isFromHome() {
        return getIntent() != null && "PAGE_FROM_HOME".equals(getIntent().getStringExtra("PAGE_FROM"));
    }

    public void finishWithResult(Intent data, int resultCode) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected String getPageName() {
        return "选择照片";
    }

    /**
     * EventBus main-thread handler. A UserEvent of type 15 updates the done label with the count
     * and redraws the check marks.
     */
    public void onEventMainThread(UserEvent msg) {
        if (msg != null && msg.type == 15 && adapter != null) {
            doneButton.setText(String.format("完成(%d)", adapter.getSelectedCount()));
            adapter.refreshCheckStates(recyclerView);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Keeps JPEG and PNG images whose width and height are both at least 200, newest modified
        // first.
        return new CursorLoader(this, imagesUri, PROJECTION, "(mime_type=? OR mime_type=?) AND width >= 200 AND height >= 200", MIME_TYPES,
                "date_modified DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The instanceof test is false for null, so a null result is ignored.
        if (data != null && data instanceof Cursor)
            showImages((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void showImages(Cursor cursor) {
        // A null or closed cursor is ignored.
        if (cursor == null || cursor.isClosed())
            return;
        List<ImageEntry> photoItems = new ArrayList<ImageEntry>();
        // Rows are read from the cursor's current position onward, and each column index is looked
        // up by name on every row.
        while (cursor.moveToNext()) {
            String imagePath = cursor.getString(cursor.getColumnIndex("_data"));
            long imageSize = cursor.getLong(cursor.getColumnIndex("_size"));
            int width = cursor.getInt(cursor.getColumnIndex("width"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));

            ImageEntry item = new ImageEntry();
            item.mPath = imagePath;
            item.mSize = imageSize;
            item.width = width;
            item.height = height;
            photoItems.add(item);
        }

        // An empty result leaves the adapter's current list unchanged.
        if (adapter != null && !photoItems.isEmpty()) {
            adapter.setPhotos(photoItems);
        }
    }

}
