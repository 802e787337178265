/*
 * Lists the device's local videos in a three-column grid and sends a chosen one on to the clipping
 * screen. onCreate clamps a clip length from config and reads optional extras; the pager's
 * loadData starts LoadVideosTask, which queries MediaStore in the background and posts its results
 * to the handler. A tap checks the duration, shows a loading dialog and starts CheckVideoTask,
 * which validates the file, sets up a frame provider and the shared FrameClipper, then posts back.
 * handleMessage dispatches on what: 2 is scan status, 3 is the scan result, 4 is an error toast, 5
 * opens clipping and 6 replaces one item. The volatile loading and finished flags are shared with
 * the background tasks.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.landmark.entity.LandMarkEntity;
import com.zaltatro.collegeshortvideo.module.rank.entity.BGRankItemEntity;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.fanxing.common.widget.FixGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.list.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.controller.impl.ShortVideoConfig;
import com.zaltatro.fanxing.shortvideo.localvideo.VideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.VideoListAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.FrameClipper;
import com.zaltatro.fanxing.shortvideo.localvideo.helper.impl.FrameClipperImpl;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.media.record.MVController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SVLocalVideoListActivity extends BaseUIActivity {
    private VideoListPager pager;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    private FrameLayout loadingContainer;
    private Handler handler;
    /**
     * Set by LoadVideosTask and cleared when a scan ends. loadData starts no new scan while it is
     * true, so a refresh during a scan does not run a second task.
     */
    private volatile boolean loading = false;
    /**
     * Set in finish(); the scan loop checks it on every row and stops early once the screen is
     * closing.
     */
    private volatile boolean finished = false;

    /**
     * Created on the first tap and reused for every later tap.
     */
    private Dialog progressDialog = null;
    /**
     * Milliseconds, always between 5000 and 30000 after onCreate.
     */
    private int clipDuration;

    private static final String TAG = SVLocalVideoListActivity.class.getName();
    PKItemEntity pkItem;

    private BGRankItemEntity bgRankData;
    private LandMarkEntity landMarkData;// 地标
    private TopicEntity topicData;// 话题

    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.jo);

        // The config value is in seconds. The default 30 gives 30000; a value of 3 gives 3000,
        // which is raised to 5000; a value of 60 gives 60000, which is lowered to 30000.
        clipDuration = ShortVideoConfig.getInstance().getInt("cutVideoDuration", 30) * 1000;
        if (clipDuration < 5000) {
            clipDuration = 5000;
        } else if (clipDuration > 30000) {
            clipDuration = 30000;
        }
        // Every extra is optional. A missing bundle or key leaves the field null, and it is passed
        // on as null to the clipping screen.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getBundleExtra("extra_key_object");
            if (bundle != null && bundle.containsKey("ext_pk_data"))
                pkItem = bundle.getParcelable("ext_pk_data");// 拿到PK数据
            if (bundle != null && bundle.containsKey("ext_bg_rank_data"))
                bgRankData = bundle.getParcelable("ext_bg_rank_data");// 拿到大排行数据

            // 跳转到地标或话题时，自带地标或话题数据
            if (bundle != null && bundle.containsKey("ext_landmark_data"))
                landMarkData = bundle.getParcelable("ext_landmark_data");
            if (bundle != null && bundle.containsKey("ext_topic_data"))
                topicData = bundle.getParcelable("ext_topic_data");

            if (bundle != null && bundle.containsKey("ext_source"))
                source = bundle.getString("ext_source");
        }

        initViews();
    }

    // 以下为扫描工具
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        /**
         * Reads every external video newest first, skips long ones, builds entities with cover
         * URIs, then posts the whole list as one what=3 message followed by the end-of-scan
         * status.
         */
        @Override
        protected Void doInBackground(Void... params) {
            loading = true;

            Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns all columns, and the sort puts the most recently modified
            // videos first.
            Cursor mCursor = getContentResolver().query(mVideoUri, null, null, null, "date_modified desc");

            if ( mCursor != null && mCursor.getCount() > 0) {
                // 扫描状态消息(what=2)，arg1=2 表示开始扫描
                if (handler != null) {
                    // Drops any pending status message, so the handler sees only the latest one;
                    // arg1=2 makes it clear the adapter before results arrive.
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 2, 0).sendToTarget();
                }

                List<SVLocalVideoInfoEntity> videoList = new ArrayList<>();
                // When finish() stops the loop early, the rows collected so far are still posted.
                while (mCursor.moveToNext() && !finished) {

                    // Read with getInt and widened to long; the value is in milliseconds.
                    long durationTime = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    // 去掉大于10分钟的视频
                    if (durationTime > 601000) {
                        continue;
                    }

                    int videoId = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    String pathname = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    if (size < 0) {
                        size = new File(pathname).length() / 1024;
                    }

                    // With no thumbnail row the cover stays "". A thumbnail file that exists
                    // becomes a file URI string, and a path whose file is missing becomes null.
                    String videoCoverPath = queryThumbPath(videoId);
                    if(!TextUtils.isEmpty(videoCoverPath)){
                        boolean isHasThumb = new File(videoCoverPath).exists();
                        if(isHasThumb){
                            Uri uri = Uri.fromFile(new File(videoCoverPath));
                            videoCoverPath = uri == null ? "" : uri.toString();
                            FxLogger.debug(TAG,"thumbPath: "+ videoCoverPath);
                        }else{
                            videoCoverPath = null;
                        }
                    }
                    SVLocalVideoInfoEntity videoEntity = new SVLocalVideoInfoEntity(videoId,
                            pathname, videoCoverPath, durationTime, size);
                    videoList.add(videoEntity);
                }
                if (handler != null) {
                    // Posted even when every row was filtered out; the handler then empties the
                    // adapter.
                    handler.obtainMessage(3, videoList).sendToTarget();
                }
                mCursor.close();

                // arg1=1 表示扫描结束
                if (handler != null) {
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 1, 0).sendToTarget();
                    loading = false;
                }

            } else {
                // No cursor or no rows. The end status is still sent so the pager leaves its
                // loading state and isDataEmpty reports an empty list.
                if (mCursor != null) {
                    mCursor.close();
                }
                if (handler != null) {
                    loading = false;
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 1, 0).sendToTarget();
                }
            }

            return null;
        }

        /**
         * Looks up thumbnails by VIDEO_ID. When several rows match, the last row's DATA wins; with
         * no match or a null cursor it returns "".
         */
        private String queryThumbPath(int videoId) {
            String thumbPath = "";
            String[] projection = {
                    MediaStore.Video.Thumbnails._ID,
                    MediaStore.Video.Thumbnails.DATA
            };
            Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{videoId + ""}, null);

            while (cursor != null && cursor.moveToNext()) {
                cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Thumbnails._ID));
                thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            }

            if (cursor != null) {
                cursor.close();
            }

            return thumbPath;
        }
    }

    /**
     * Checks one entity, params[0]. Each outcome comes back as what=4 with an error code in arg1,
     * or as what=5 carrying the entity.
     */
    class CheckVideoTask extends AsyncTask<SVLocalVideoInfoEntity, Void, Void> {

        @Override
        protected Void doInBackground(SVLocalVideoInfoEntity... params) {
            File file = new File(params[0].videoPath);
            // A missing file is reported as code 11.
            if (!file.exists()) {
                // 文件不存在
                handler.obtainMessage(4, 11, 0).sendToTarget();
                return null;
            }

            // The result is stored on the entity so it travels to the clipping screen in the
            // parcel. Only CHECKTYPE_OK and CHECKTYPE_NOAUDIO go on; any other value is sent as
            // the error code itself.
            int checkType = MVController.checkFormat(params[0].videoPath);
            params[0].videoCheckType = checkType;

            if (checkType == SVLocalVideoInfoEntity.CHECKTYPE_NOAUDIO || checkType == SVLocalVideoInfoEntity.CHECKTYPE_OK) {

                FrameProvider provider = new VideoFrameProvider(params[0].videoPath);
                // prepare() must succeed before getDuration is used; a failure is reported as code
                // 9.
                boolean isPrepared = ((VideoFrameProvider) provider).prepare();
                if (!isPrepared) {
                    // 初始化错误
                    handler.obtainMessage(4,
                            9, 0).sendToTarget();
                    return null;
                }

                // This is the provider's own measured duration, not the MediaStore value that was
                // checked on tap; anything under 4500 ms is reported as code 10.
                long duration = provider.getDuration();
                if (duration < 4500) {
                    //请选择5秒以上的视频
                    handler.obtainMessage(4,
                            10, 0).sendToTarget();
                    return null;
                }

                // (x + i - 1) / i below is an integer ceiling. With clipDuration at or below 15000
                // there are always 10 frames, for example 1500 ms apart when the clip is 15000.
                // With a longer clip, a 9000 ms video gets 2000 ms spacing and ceil(9000/2000) = 5
                // frames.
                int frameCount = 0;
                if (clipDuration <= 15000) {
                    frameCount = 10;
                    provider.setFrameInterval(clipDuration / frameCount);
                } else if (duration >= 4500 && duration < 15000) {
                    provider.setFrameInterval(2000);
                    frameCount = (int) ((duration + provider.getFrameInterval() - 1) / provider.getFrameInterval());
                    duration = (int) duration;
                } else {

                    // A 20000 ms video with a 30000 ms clip gets an interval of
                    // ceil(20000/1000)*100 = 2000 and 10 frames. A video at least as long as the
                    // clip always gets clipDuration/10 spacing, so 10 frames.
                    if (duration < clipDuration) {
                        // The interval comes from the entity's MediaStore duration, while the
                        // frame count below divides the provider's duration.
                        provider.setFrameInterval((long) (Math.ceil(params[0].videoDuration / 1000.0) * 100));  //compute interval,
                        frameCount = (int) ((duration + provider.getFrameInterval() - 1) / provider.getFrameInterval());
                        duration = (int) duration;
                    } else {
                        provider.setFrameInterval(clipDuration / 10); // the time interval of two adjacent frame
                        frameCount = (int) ((clipDuration + provider.getFrameInterval() - 1) / provider.getFrameInterval());  //compute frame count
                        duration = clipDuration;
                    }
                }
                FxLogger.debug("frameCount", frameCount + "");

                // The shared singleton is configured here before what=5 is posted, so it is
                // already set up when the clipping screen is opened.
                FrameClipper manager = FrameClipperImpl.getInstance();
                manager.setPartCount(frameCount);
                manager.setProvider(provider);
                manager.setDelay(-1);

                handler.obtainMessage(5, params[0]).sendToTarget();
            } else {
                handler.obtainMessage(4, checkType, 0).sendToTarget();
            }

            return null;
        }
    }

    /**
     * Cancelling the dialog does not stop the check task. But what=5 opens clipping only while the
     * dialog is still showing, so a cancelled tap never opens the clipping screen.
     */
    private void startClipping(SVLocalVideoInfoEntity entity) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showLoadingDialog(SVLocalVideoListActivity.this, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.cancel();
                    }
                    // Returning false lets the dialog's own back handling run as well.
                    return false;
                }
            });
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        FxLogger.debug(TAG,"video path: "+ entity.toString());
        CheckVideoTask checkVideoTask = new CheckVideoTask();
        checkVideoTask.execute(entity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop: the loading overlay is shown while the screen is stopped and hidden
        // again on return.
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches the request code used to open the clipping screen; a successful result
            // closes this list too.
            case 8699:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // The flag is set only on the first call, while the activity is not yet finishing; it
        // tells a running scan to stop.
        if (!isFinishing()) {
            finished = true;
        }
        super.finish();
    }

    private void initViews() {
        setTitle(R.string.a8d);

        loadingContainer = (FrameLayout) findViewById(R.id.afi);
        loadingContainer.setVisibility(View.GONE);

        pager = new VideoListPager(this);
        pager.setPullRefreshViewId(R.id.y3);
        // The same view id serves as both the pull-refresh view and the normal content view.
        pager.setNormalViewId(R.id.y3);
        pager.onViewEvent(getContentView());

        pager.getStatusView().showFailState("没有可上传的视频");

        recyclerView = (RecyclerView) pager.getTargetView();
        recyclerView.setHasFixedSize(true);
        FixGridLayoutManager mGridLayoutManager = new FixGridLayoutManager(this, 3);
        mGridLayoutManager.setDebugName("SVLocalVideoListActivity");
        recyclerView.setLayoutManager(mGridLayoutManager);

        adapter = new VideoListAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                SVLocalVideoInfoEntity entity = adapter.getItem(position);
                // A null item, or a click refused by ClickDelayHelper, ends the tap without doing
                // anything.
                if (entity == null || !ClickDelayHelper.allowClick()) {
                    return;
                }
                final long videoDuration = entity.videoDuration;
                // 4999 ms shows the toast and 600999 ms starts clipping. Since the scan already
                // dropped videos above 601000, the second branch here catches exactly 601000.
                if (videoDuration < 5000) {
                    ToastUtils.makeToast(SVLocalVideoListActivity.this, "请选择5秒以上的视频", Toast.LENGTH_SHORT);
                } else if (videoDuration >= 601000) {
                    ToastUtils.makeToast(SVLocalVideoListActivity.this, getString(R.string.a6s), Toast.LENGTH_SHORT);
                } else {
                    startClipping(entity);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Created on the main thread before the first refresh, so the scan task finds it non-null,
        // and messages reach handleMessage on the main thread.
        handler = new Handler(this);

        // Leads to loadData, which starts the first scan.
        pager.refresh(true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            //扫描视频
            if (msg.what == 2) {
                if (pager != null) {
                    // arg1 1 ends the scan, 2 starts it, and any other value reports a load error.
                    if (msg.arg1 == 1) {
                        loading = false;
                        pager.onLoadingSuccess(pager.getPageSize(), false, System.currentTimeMillis());
                    } else if (msg.arg1 == 2) {
                        if (adapter != null) {
                            adapter.clear();
                        }
                    } else {
                        loading = false;
                        pager.onLoadError(false, -1, "");
                    }
                }

                //扫描视频结果回调,添加到adapter
            } else if (msg.what == 3) {
                if (msg.obj != null) {
                    // The list replaces the adapter's contents entirely rather than being
                    // appended.
                    List<SVLocalVideoInfoEntity> videoNames = (List<SVLocalVideoInfoEntity>) msg.obj;
                    if (adapter != null) {
                        adapter.clear();
                        adapter.addData(videoNames);
                    }
                    pager.onLoadingSuccess(pager.getPageSize(), false, System.currentTimeMillis());
                }
                //更新某一位置的视频
            } else if (msg.what == 6) {
                if (msg.obj != null) {

                    SVLocalVideoInfoEntity entity = (SVLocalVideoInfoEntity) msg.obj;

                    if (adapter != null) {
                        List<SVLocalVideoInfoEntity> videoList = adapter.getDataList();
                        // arg1 must be a valid index into the adapter's current list.
                        videoList.set(msg.arg1, entity);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.what == 4) {
                // error
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Codes 1 to 3 come from checkFormat; 9, 10 and 11 come from CheckVideoTask. Any
                // other code dismisses the dialog with no toast.
                switch (msg.arg1) {
                    case 1:
                    case 2:
                        ToastUtils.makeToast(SVLocalVideoListActivity.this, "不支持的格式", Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtils.makeToast(SVLocalVideoListActivity.this, "没有音频", Toast.LENGTH_SHORT);
                        break;
                    case 11:
                        ToastUtils.makeToast(SVLocalVideoListActivity.this, "文件不存在", Toast.LENGTH_SHORT);
                        break;
                    case 10:
                        ToastUtils.makeToast(SVLocalVideoListActivity.this, "请选择5秒以上的视频", Toast.LENGTH_SHORT);
                        break;
                    case 9:
                        ToastUtils.makeToast(SVLocalVideoListActivity.this, "初始化错误", Toast.LENGTH_SHORT);
                        break;
                }
                //视频准备完成
            } else if (msg.what == 5) {

                SVLocalVideoInfoEntity item = (SVLocalVideoInfoEntity) msg.obj;

                if (progressDialog != null) {
                    // A ready message that arrives after the dialog was cancelled is ignored.
                    if (progressDialog.isShowing()) {


                        progressDialog.dismiss();

                        Intent intent = SVVideoClippingActivity.newIntent(
                                SVLocalVideoListActivity.this, item, source, pkItem, bgRankData, landMarkData, topicData);
                        startActivityForResult(intent, 8699);
                    }
                }
            }


        }
        return super.handleMessage(msg);
    }

    @Override
    protected String getPageName() {
        return "本地视频";
    }

    public class VideoListPager extends AbsPageDelegate {

        public VideoListPager(Activity activity) {
            super(activity);
        }

        @Override
        protected void loadData(AbsPageDelegate.PageItem page) {
            // Each refresh clears the list and starts a fresh task unless a scan is already
            // running.
            if (!loading) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                new LoadVideosTask().execute();
            }
        }

        @Override
        protected boolean isDataEmpty() {
            // Reports empty when there is no adapter yet or the scan produced no videos.
            return (adapter == null || adapter.getDataList().isEmpty());
        }
    }
}
