/*
 * Shows a bottom share panel for a short video or a campaign page, and passes the chosen channel a
 * Bundle with the share data. A tap on the attached root view opens the panel. The grid of channel
 * items comes from a TaskManager and is built once. Choosing an item checks the network and
 * reports statistics. A short link is then taken from shareUrl, the disk cache or an HTTP call on
 * a background thread, and on the main thread a Bundle is built for the item's version code and
 * handed to Task.restoreState. Share results come back as EventBus ShareEvents. A controller acts
 * on them only when the last recorded sharing page type equals its own pageType.
 */
package com.zaltatro.collegeshortvideo.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.event.RealSharePageEvent;
import com.zaltatro.collegeshortvideo.common.event.ShowShareEvent;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.module.player.entity.OpusInfo;
import com.zaltatro.collegeshortvideo.module.player.state.PlayerCache;
import com.zaltatro.fanxing.common.share.ShareChannelFactory;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.common.guard.ClickDelayHelper;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.http.RequestParamsCompat;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.fanxing.core.common.share.ShareBuilder;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.DiskCache;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.statistics.StatEvents;
import com.zaltatro.fanxing.modul.mobilelive.follow.dialog.BaseDialog;
import com.zaltatro.shortvideo.common.event.EventMessage;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.shortvideo.common.util.Md5Util;
import com.zaltatro.shortvideo.core.task.Task;
import com.zaltatro.shortvideo.core.task.TaskManager;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ShareController extends BaseDialog implements View.OnClickListener{
    private static final String TAG = ShareController.class.getSimpleName();
    private String videoId;
    private String collegeName;
    private String audioId;
    private String nickName;
    private String title;
    private String topic;
    private String imagePath;
    /**
     * Starts empty, not null. Most channels use it as the share description unless shareWithBitmap
     * replaces it.
     */
    private String description = "";
    private String shareUrl;
    private String activityId;

    /**
     * Used only inside fetchShareLink, for the blocking short-link request made on the Rx
     * background thread.
     */
    private final OkHttpClient httpClient = new OkHttpClient();
    private Dialog loadingDialog = null;
    /**
     * Zero means "not measured yet"; showShareDialog fills this and popupHeight on first use.
     */
    private int screenWidth = 0;
    private int popupHeight = 0;
    /**
     * Selects URL building, statistics names, grid contents and title rules: 0 is the video player
     * page, 6 needs a preset shareUrl, 7 builds a campaign link, and 5 shares the player's title
     * rules.
     */
    private int pageType;
    private TaskManager itemProvider;
    private View shareView;
    private View rootView;
    private View reportView;
    private final float dialogHeightDp = 230f;
    /**
     * Null until bindPlayer runs; every reader checks for null and falls back to empty statistics
     * values or the short channel list.
     */
    private PlayerCache playerData;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public TaskManager getItemProvider() {
        return itemProvider;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareUrl(String shareUrl) {
        // The link is stored percent-decoded. Any non-empty value makes fetchShareLink skip
        // building and shortening a URL.
        this.shareUrl = Uri.decode(shareUrl);
    }

    private boolean showTipOffs=false;

    public void setShowTipOffs(boolean showTipOffs){
        this.showTipOffs=showTipOffs;
        if(reportView==null)
            return;
    }

    @Override
    public void attachView(View view) {
        // The panel is attached to the child with this id rather than to the passed view, so a
        // click on that child opens the share dialog through onClick.
        rootView = view.findViewById(R.id.agm);
        super.attachView(rootView);
        rootView.setOnClickListener(this);
    }


    /**
     * Inflates one channel cell, using the Task's id as the icon resource and its name as the
     * label. It adds the cell with a fixed width and 5dp side margins, so each cell takes
     * itemWidth plus 10dp.
     */
    private void addShareItem(GridLayout gridLayout,int itemWidth,Task item){

        // Inflating with the grid as parent but attachToRoot false gives the right layout type;
        // addView with custom margins then attaches it.
        View itemView=activity.getLayoutInflater().inflate(R.layout.en,gridLayout,false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareItemSelected(item);
            }
        });
        ImageView imageView=(ImageView)itemView.findViewById(R.id.y6);
        TextView textView=(TextView)itemView.findViewById(R.id.y7);
        imageView.setImageResource(item.getId());
        textView.setText(item.getName());
        int margin=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,activity.getResources().getDisplayMetrics());
        ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        margins.leftMargin=margin;
        margins.rightMargin=margin;
        gridLayout.addView(itemView,margins);
    }

    public ShareController(Activity activity,int pageType){
        super(activity);
        this.pageType=pageType;
        // The channel catalogue is fixed for this controller's lifetime; createDialogView draws
        // its items from it.
        itemProvider=new ShareChannelFactory(getActivity());
    }


    /**
     * Throttled by ClickDelayHelper so a quick double tap cannot start two shares. With no network
     * it only shows a toast.
     */
    public void onShareItemSelected(Task item){
        if(ClickDelayHelper.allowClick()){
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.makeText(activity, activity.getResources().getString(R.string.vw));
            } else {
                String videoId = "";
                String statisticsFrom = "";
                // Without a bound player the events are reported with empty video id and source
                // strings.
                if (playerData != null) {
                    videoId = playerData.getVideoId();
                    statisticsFrom = "" + playerData.getStatisticsFrom();

                }
                if (pageType == 0) {
                    StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_share_click", videoId, statisticsFrom);
                    StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_share_show", videoId, statisticsFrom);
                } else {
                    StatEvents.reportEvent(activity.getApplicationContext(), "fx3_short_video_topic_share_click");
                    StatEvents.reportEvent(activity.getApplicationContext(), "fx3_short_video_topic_share_show");
                }
                // Version 10 is the copy-link channel; it gets an extra event on top of the click
                // and show events above.
                if (item.getVersion() == 10) {
                    StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_share_copylink", videoId, statisticsFrom);
                }
                startShare(item);
            }
        }

    }


    private Subscription subscription;
    /**
     * Unsubscribes any pending link lookup so its late result cannot start a share for an earlier
     * tap.
     */
    private void cancelSubscription(){
        if(subscription!=null){
            subscription.unsubscribe();
            subscription=null;
        }
    }


    /**
     * Resolves the share link off the main thread and then runs performShare on the main thread.
     * Failures become a sentinel value, so the subscriber only sees onNext.
     */
    private void startShare(Task item){

        // Version 13 shares by video id alone and shows no loading dialog; all other versions
        // block the UI while the link is fetched.
        if(item.getVersion()!=13){
            showLoadingDialog();
            // Dismissing the loading dialog, including by the user, cancels the lookup, so a
            // backed-out share never reaches performShare.
            this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelSubscription();
                }
            });
        }

        // Runs after the dismiss listener is set, so an older lookup from an earlier tap is
        // dropped before the new one starts.
        cancelSubscription();
        subscription=Observable.create(new Observable.OnSubscribe(){
            @Override
            public void call(Object o) {
                fetchShareLink((Subscriber<? super String>)o);
            }

            public void fetchShareLink(Subscriber<? super String> subscriber) {
                // A link that is already known is passed on unchanged, with no network or cache
                // access. Once one share succeeds, later shares from this controller reuse the
                // stored link until setShareUrl replaces it (a feed clears it for each card).
                if(!TextUtils.isEmpty(shareUrl)){
                    subscriber.onNext(shareUrl);
                    subscriber.onCompleted();
                }else {
                    String originUrl = buildShareUrl();
                    String shareLinkReqUrl = requestShortLink(originUrl);
                    // The key is the MD5 of the full request URL, so two shares of the same
                    // original URL reuse one cached short link.
                    String cacheKey = Md5Util.md5(shareLinkReqUrl);
                    DiskCache.Entry cacheEntry = HttpProtocol.getCache(cacheKey);
                    String shareLink;
                    if (cacheEntry != null && !TextUtils.isEmpty(cacheEntry.data)) {
                        shareLink = cacheEntry.data;
                        subscriber.onNext(shareLink);
                        subscriber.onCompleted();
                    } else {
                        Request request = new Request.Builder().url(shareLinkReqUrl).get().build();
                        try {
                            Response response = httpClient.newCall(request).execute();
                            // Any failure here goes to the catch below and becomes onError: an IO
                            // error, bad JSON, or a missing status or data field.
                            String responseStr = response.body().string();
                            DebugLog.debugTag(TAG, "短链接请求结果 from net :" + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            int status = jsonObject.getInt("status");
                            shareLink = jsonObject.getString("data");
                            // Only status 1 counts as success and is cached. Other statuses throw
                            // into the catch, so failed links are never cached.
                            if (status == 1) {
                                saveToCache(cacheKey, shareLink);
                                subscriber.onNext(shareLink);
                                subscriber.onCompleted();
                            } else {
                                throw new IllegalStateException("short link requestCurrentUser failed");
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }
                }
            }

            private void saveToCache(String cacheKey, String shareLink) {
                HttpProtocol.saveCache(cacheKey, shareLink);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1() {
            @Override
            public Object call(Object o) {
                return toErrorUrl((Throwable)o);
            }

            public String toErrorUrl(Throwable throwable) {
                Log.e(TAG, "acquire share link failed", throwable);
                return "error_url";
            }
        }).doOnTerminate(new Action0(){
            @Override
            public void call(){
                dismissLoadingDialog();
                dismissShareDialog();
            }
        }).subscribe(new Action1(){
            @Override
            public void call(Object o) {
                showShareLink((String)o);
            }

            public void showShareLink(String result) {
                if ("error_url".equals(result)) {
                    ToastUtils.makeToast(getActivity(), "获取分享链接失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Keeping the resolved link makes later shares from this controller skip the
                    // lookup; performShare and shareWithBitmap read it from this field.
                    shareUrl=result;
                    performShare(item);
                }
            }
        });
    }



    /**
     * Builds the long URL that is shortened. For pageType 0, videoId "42" and collegeName "A B" it
     * appends "?vid=42&college_name=A%20B". Page 6 only checks that shareUrl is set, and every
     * other type but 0 and 7 returns an empty string.
     */
    public String buildShareUrl(){
        StringBuilder sb=new StringBuilder();

        switch (pageType){
            case 0:
                sb.append("https://web.videoshare.example/share/1822/share.html").append("?vid=").append(videoId);
                if(!TextUtils.isEmpty(collegeName)){
                    sb.append("&college_name=").append(Uri.encode(collegeName));
                }
                break;
            case 6:
                if(TextUtils.isEmpty(shareUrl)){
                    throw new IllegalStateException("when share url, must set target share url firstly");
                }
                break;
            case 7:
                sb.append("https://web.videoshare.example/share/1822match/index.html").append("?activity_id=").append(activityId);
                if(!TextUtils.isEmpty(collegeName)){
                    sb.append("&school=").append(Uri.encode(collegeName));
                }
                 break;
            default:

                break;
        }
        return sb.toString();
    }


    private String requestShortLink(String shareUrl){
        //构建短链接规则
        String md5Key = Md5Util.md5("SHARE_SALT_PLACEHOLDER" + Md5Util.md5(shareUrl));
        RequestParamsCompat requestParams = new RequestParamsCompat();
        requestParams.put("cmid", 5);
        requestParams.put("md5", md5Key);
        requestParams.put("url", Uri.encode(shareUrl.replaceAll(" ", "")));
        return "http://t.videoshare.example/app/?" + requestParams.toString();
    }


    /**
     * Reports a forward to the video report endpoint. The token is sent as an empty string when
     * the session has none, and the channel code comes from getChannelCode.
     */
    private String buildForwardReportUrl(Task item){
        RequestParamsCompat params=new RequestParamsCompat();
        params.put("appid", 2899);
        params.put("version", AndroidUtils.getVersionCode((Context)getActivity()));
        params.put("userid", UserSession.getUserId());
        params.put("token", UserSession.getToken() != null ? UserSession.getToken() : "");
        params.put("channel", getChannelCode(item));
        params.put("video_id", videoId);
        return "https://report.videoshare.example/v1/report/video/forward?"+params.toString();

    }

    /**
     * Maps a Task version to the report's channel code, e.g. version 3 gives "1" and version 10
     * gives "6". Any version not listed, such as 12 or 13, reports "0".
     */
    private String getChannelCode(Task item){
        String code;
        switch (item.getVersion()){
            case 1:code="3";break;
            case 2:code="4";break;
            case 3:code="1";break;
            case 4:code="2";break;
            case 5:code="5";break;
            case 10:code="6";break;
            default:code="0";break;
        }
        return code;
    }

    public boolean isShareShowing() {
        return isDialogShowing();
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Size is measured once: popupHeight is 230dp in pixels, e.g. 460px at density 2. The content
     * view is built only on the first call, so the channel list is fixed by whatever playerData
     * held then.
     */
    public void showShareDialog(){
        if (this.popupHeight == 0 || this.screenWidth == 0) {
            this.screenWidth = AndroidUtils.getScreenWidth(activity);
            this.popupHeight = AndroidUtils.dpToPx(activity, dialogHeightDp);
        }
        if (this.shareView == null)
            createDialogView(this.screenWidth, this.popupHeight);
        Dialog shareDialog=showDialog(this.screenWidth, this.popupHeight, true);
        shareDialog.show();
    }


    @Override
    public void onEventMainThread(EventMessage msg) {
        if (msg.what != EventMessage.LOGIN_SUCCESS && msg.what == EventMessage.LOGOUT) {
        }
    }


    private void createDialogView(int screenWidth, int popupHeight){
        shareView=activity.getLayoutInflater().inflate(R.layout.kc, null);
        // This view only closes the panel.
        shareView.findViewById(R.id.a3_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        reportView=shareView.findViewById(R.id.aj_);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Opens the report screen for the current videoId; -1 is passed unchanged to
                // AppNavigator.
                AppNavigator.openUserReport(getActivity(), videoId, -1);
            }
        });
        GridLayout gridLayout=(GridLayout)shareView.findViewById(R.id.a39);
        // Divides the screen evenly by the grid's column count, e.g. 1080px over 4 columns gives
        // 270px per item before margins.
        int itemWidth= screenWidth/gridLayout.getColumnCount();
        if(itemProvider!=null){
            List<Task> taskList;
            if(pageType==0){
                // The full catalogue is offered on the player page only when the bound opus has a
                // mark link; otherwise a fixed id list is used, and its order is the grid order.
                if(playerData==null||playerData.getOpusInfo()==null||TextUtils.isEmpty(playerData.getOpusInfo().getMarkLink())){

                    taskList=itemProvider.getItemsByIds(3, 4, 5, 1, 2, 10, 13);

                }else {
                    taskList=itemProvider.getAll();
                }

            }else {
                // Non-player pages always get the same fixed list as the player page without a
                // mark link.
                taskList=itemProvider.getItemsByIds(3, 4, 5, 1, 2, 10, 13);

            }
            for(Task item:taskList){
                addShareItem(gridLayout,itemWidth,item);
            }
        }

    }

    /**
     * Reuses an existing hidden dialog. If there is none, or the current one is already showing, a
     * new one is created from the resource string.
     */
    private void showLoadingDialog() {
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
            return;
        }
        this.loadingDialog = DialogUtils.createTipsDialogFromRes(this.activity, R.string.p3);
    }

    private void dismissLoadingDialog(){
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes the share panel itself, as opposed to the loading dialog.
     */
    public void dismissShareDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected View createContentView(){
        return this.shareView;
    }

    /**
     * On the player page it first sends the forward report without waiting: the result is only
     * logged, and a failure does not stop the share. It then builds the Bundle according to the
     * item's version.
     */
    private void performShare(Task item){
        FxLogger.debug("Share","分享第一步");
        switch(pageType){
            case 0:
                String url=buildForwardReportUrl(item);
                HttpHelper.getUrl(url, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if(DebugLog.isDebug())
                            Log.w(TAG,"upload share info failed",throwable);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        DebugLog.infoTag(TAG, "upload share info success with response " + responseString);

                    }
                });
                break;
            default:break;
        }

        // Version 13 needs only the video id, version 10 only the resolved link, and version 12
        // downloads the marked video; every other version waits for the cover image.
        if(item.getVersion()==13){
            Bundle bundle= ShareBuilder.create().setVideoId(videoId).getBundle();
            dispatchShare(item,bundle);
        }else if (item.getVersion()==10){
            Bundle bundle= ShareBuilder.create().setUrl(shareUrl).getBundle();
            dispatchShare(item,bundle);
        }else if(item.getVersion()==12){
            // With no bound player the download channel does nothing and shows no message.
            if (playerData != null) {
                if(!playerData.isDownloadLocked()){

                    OpusInfo spiderInfo = playerData.getOpusInfo();
                    if (spiderInfo != null && !TextUtils.isEmpty(spiderInfo.getMarkLink())) {
                        Bundle data = new Bundle();
                        data.putString("extra_key_VIDEO_LINK", spiderInfo.getMarkLink());

                        // Saves to DCIM/Camera when it exists; otherwise to a shortvideo/Camera
                        // folder, whose existence is not checked here.
                        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                        File file = new File(dir);
                        if(!file.exists()){
                            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera";
                        }
                        data.putString("extra_key_VIDEO_DOWNLOAD_DIR", dir);
                        dispatchShare(item, data);
                    } else {
                        ToastUtils.makeToast(activity, activity.getResources().getString(R.string.aby), Toast.LENGTH_SHORT);
                    }

                }else {
                    ToastUtils.makeToast(activity, activity.getResources().getString(R.string.ac0), Toast.LENGTH_SHORT);
                }
            }

        } else{
            // The share continues in the load callback; if the cover fails to load, only a toast
            // is shown and no share is made.
            getImageLoader().loadImage(imagePath, new ImageLoadListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    shareWithBitmap(item,loadedImage);

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, String failReason) {
                    ToastUtils.makeText(activity, "获取封面图片失败");
                }
            });
        }
    }

    /**
     * Builds title and description for image-based channels. It falls back to a bundled drawable
     * when the bitmap is null or recycled, so the channel always gets an image.
     */
    private void shareWithBitmap(Task item, Bitmap bitmap){
        FxLogger.debug("Share","分享第二步");
        if(bitmap==null||bitmap.isRecycled()){
            bitmap=BitmapFactory.decodeResource(activity.getResources(), R.drawable.a8q);
        }
        String pengyouquanTitle;
        String wxShareTitle;
        //标题更换逻辑。（随机选择标题模板）
        if (pageType == 0|| pageType==5) {
            // With no topic, one of the nine templates is picked at random and filled with title;
            // with a topic, the fixed format takes topic then title.
            if (TextUtils.isEmpty(topic)) {
                Random random = new Random();
                int index = random.nextInt(topicTitleResIds.length);
                wxShareTitle = activity.getResources().getString(topicTitleResIds[index], title);

            } else {
                wxShareTitle = activity.getResources().getString(topicFormatResId, topic, title);
            }
            // Version 4 gets the fixed brand text and the author's nickname appended to the title.
            if (item.getVersion() == 4) {
                wxShareTitle +="1822校园视频 @"+nickName;
            }
        } else {
            wxShareTitle = title;
        }

        pengyouquanTitle=description;

        // Versions 4 and 5 use the title as the description as well.
        if (item.getVersion() == 4 || item.getVersion() == 5) {
            pengyouquanTitle = wxShareTitle;
        }

        // On player pages version 3 describes the author: nickName "N" and collegeName "C" give "N
        // · C". With an empty nickName the result starts with " · ", and with both empty it is an
        // empty string.
        if(( pageType == 0|| pageType==5)&& item.getVersion() == 3){
            StringBuilder sb = new StringBuilder();
            if(!TextUtils.isEmpty(nickName))
                sb.append(nickName);
            if(!TextUtils.isEmpty(collegeName))
                sb.append(" · ").append(collegeName);
            pengyouquanTitle = sb.toString();
        }

        ShareBuilder shareBuilder=ShareBuilder.create().setTitle(wxShareTitle)
                .setDesc(pengyouquanTitle).setUrl(shareUrl).setImgUrl(imagePath).setImage(bitmap);
        Bundle bundle=shareBuilder.getBundle();
        dispatchShare(item,bundle);
    }

    /**
     * Records this page type and broadcasts it before handing the Bundle to the channel. Each
     * controller on the bus then knows which page started the share, so only the matching one acts
     * on the later ShareEvent.
     */
    private void dispatchShare(Task item,Bundle bundle){
        FxLogger.debug("Share","分享第三步");
        sharePageType=pageType;
        EventBus.getDefault().post(new RealSharePageEvent(pageType));
        item.restoreState(bundle);
    }


    private int sharePageType;

    /**
     * Receives the broadcast from any controller, including this one, so sharePageType always
     * holds the page type of the latest share.
     */
    public void onEventMainThread(RealSharePageEvent event){
        if(event!=null){
            sharePageType=event.pageType;
        }
    }

    public void onEventMainThread(ShowShareEvent event){
        showShareDialog();
    }


    /**
     * Ignored unless the latest share came from this page type. Status 0 is treated as success and
     * counted; other statuses only close the loading dialog.
     */
    public void onEventMainThread(ShareEvent event){
        if(event!=null&&sharePageType==pageType){
            dismissLoadingDialog();
            if(event.status==0){//succes
                if(pageType == 0 )
                    de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.fanxing.shortvideo.event.ShortVideoEvent(videoId,2));

                String videoId="";
                String statisitcsFrom = "";
                if(playerData!=null){
                    videoId=playerData.getVideoId();
                    statisitcsFrom = "" + playerData.getStatisticsFrom();

                }
                if(pageType == 0 ){
                    StatEvents.reportEventWithTwoValues(activity.getApplicationContext(), "fx3_short_video_play_share_success", videoId, statisitcsFrom);
                }else{
                    StatEvents.reportEvent(activity.getApplicationContext(), "fx3_short_video_topic_share_success");
                }
            }
        }
    }

    /**
     * Nine title templates; each is formatted with the title as its only argument.
     */
    private int[] topicTitleResIds = new int[]{R.string.ade, R.string.adf, R.string.adg, R.string.adh, R.string.adi, R.string.adj,
            R.string.adk, R.string.adl, R.string.adm};

    /**
     * Format used when a topic is set; it takes the topic and then the title.
     */
    private int topicFormatResId = R.string.add;

    private Handler handler=new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        showShareDialog();
        if(v.getId() == R.id.agm){
            BiController.getInstance().dispatch(TrackEvent.event13482);
        }
    }

    /**
     * Must run before the first showShareDialog for the grid to offer the full catalogue when the
     * opus has a mark link. Statistics and the download channel read the same cache.
     */
    public void bindPlayer(Facade facade) {
        playerData = facade.getService(PlayerCache.class);
    }
}
