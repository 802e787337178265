/*
 * Decides whether a school promotion entry should be visible, based on a school list and activity
 * settings loaded from memory, the network or a saved file. getSchoolObservable tries those three
 * sources in that order and takes the first non-empty list. The network path saves the raw
 * response to a file and stores the activity window in preferences, and every successful parse
 * updates the static isOpen and description. shouldShowSpread combines that state with the
 * logged-in user and the current time window.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.http.HttpHelper;
import com.zaltatro.fanxing.core.common.utils.DateUtils;
import com.zaltatro.fanxing.core.protocol.ApiParams;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.base.SdkFacade;
import com.zaltatro.shortvideo.common.helper.PrefsStore;
import com.zaltatro.shortvideo.common.util.AndroidUtils;
import com.zaltatro.shortvideo.common.util.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SpreadSchoolProtocol extends HttpProtocol {

    private static final String logTag = SpreadSchoolProtocol.class.getSimpleName();
    /**
     * Shared list that memorySource emits by reference. It is filled only in getSchoolObservable's
     * map step, under a lock on itself.
     */
    private static List<String> schoolCache = new ArrayList<>();

    /**
     * Each parseSchools call sets this from is_open, so it reflects the last response or file
     * parsed. A result served from memory leaves it unchanged.
     */
    private static boolean isOpen = false;

    private static String description;

    /**
     * Single.just holds this same list object, so memorySource emits whatever the cache holds when
     * it is subscribed. Once the cache is filled, that makes the network and file reads
     * unnecessary.
     */
    private static rx.Single<List<String>> memorySource = rx.Single.just(schoolCache);

    /**
     * This source never signals an error. Failures, network errors and unparseable bodies all emit
     * an empty list, which getSchoolObservable filters out so the file source is tried next.
     */
    private static rx.Single<List<String>> netSource = rx.Single.create(new rx.Single.OnSubscribe() {

        @Override
        public void call(Object o) {
            subscribe((rx.SingleSubscriber<? super List<String>>) o);
        }

        public void subscribe(final rx.SingleSubscriber<? super List<String>> subscriber) {
            DebugLog.infoTag(logTag, "spreadschool protocol requestCurrentUser from net");
            final SpreadSchoolProtocol protocol = new SpreadSchoolProtocol(FxApplication.appContext);
            protocol.requestSpreadSchools(new RawStringCallback() {
                public void onSuccess(String jsonString) {
                    try {
                        // The raw body is written before parsing, so the file holds the last
                        // response even if parsing then fails. The path is the files directory
                        // string with ".spread_school" appended.
                        FileUtils2.writeBytes(FxApplication.appContext.getFilesDir() + ".spread_school",
                                jsonString.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject jobject = new JSONObject(jsonString);
                        subscriber.onSuccess(parseSchools(jobject, true));
                    } catch (Exception e) {
                        subscriber.onSuccess(Collections.<String>emptyList());
                    }
                }

                public void onNetworkError() {
                    DebugLog.errorTag(logTag, "requestCurrentUser failed with error network error");
                    subscriber.onSuccess(Collections.<String>emptyList());
                }

                public void onFail(Integer status, String err) {
                    DebugLog.errorTag(logTag, "requestCurrentUser failed with error:" + err);
                    subscriber.onSuccess(Collections.<String>emptyList());
                }
            });
        }
    });

    /**
     * Reads the file saved by netSource and parses it without the fromNet updates, so preferences
     * keep the last network values. Content that cannot be parsed gives an empty list.
     */
    private static rx.Single<List<String>> localSource = rx.Single.create(new rx.Single.OnSubscribe() {

        @Override
        public void call(Object t) {
            subscribe((rx.SingleSubscriber<? super List<String>>) t);
        }

        public void subscribe(rx.SingleSubscriber<? super List<String>> singleSubscriber) {
            DebugLog.infoTag(logTag, "spreadschool protocol get from local");
            String json = FileUtils2.readFileToString(
                    FxApplication.appContext.getFilesDir() + ".spread_school", "UTF-8");
            try {
                JSONObject jobject = new JSONObject(json);
                singleSubscriber.onSuccess(parseSchools(jobject, false));
            } catch (Exception e) {
                singleSubscriber.onSuccess(Collections.<String>emptyList());
            }
        }
    });

    /**
     * The id argument is compared with the logged-in user's id, and only that user gets the
     * school-list check.
     */
    public static rx.Observable<Boolean> shouldShowSpread(final long kugouId, final String school) {
        return getSchoolObservable()
                .map(new rx.functions.Func1<List<String>, Boolean>() {
                    @Override
                    public Boolean call(List<String> strings) {
                        // For example, with isOpen false, a matching logged-in user, school in the
                        // list and the current time inside the window, the result is true. The
                        // same user outside the window gets false.
                        boolean visible = isOpen;
                        if (UserSession.isLoggedIn() && UserSession.getUserId() == kugouId) {
                            visible = visible || strings.contains(school);
                        }
                        // isOpen is read after getSchoolObservable has emitted, so any network or
                        // file parse in this call has already set it.
                        visible = visible && getActivityStatus() == 0;
                        return visible;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new rx.functions.Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        return false;
                    }
                });
    }


    /**
     * 活动当前的状态
     */
    public static int getActivityStatus() {
        // Returns -1 before the start time, 1 after the end time and 0 in between, inclusive at
        // both ends. For start 1000 and end 2000, a current time of 999 gives -1, 1500 gives 0 and
        // 2001 gives 1. With neither key stored, both default to 0, so any positive current time
        // gives 1.
        long start = PrefsStore.getLong("spread_act_start_time", 0);
        long end = PrefsStore.getLong("spread_act_end_time", 0);
        long current = AndroidUtils.getCurrentTimeMillis();
        if (current < start) {
            return -1;
        } else if (current > end) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The last desc read by parseSchools. It is null until the first parse and an empty string
     * when the parsed JSON has no desc.
     */
    public static String getDescription() {
        return description;
    }

    // 依次取内存、网络、本地文件中第一个非空的学校列表
    public static rx.Observable<List<String>> getSchoolObservable() {
        // concat subscribes to each source only after the previous one completes, and first()
        // unsubscribes once a non-empty list passes the filter. As a result, the network is
        // queried only when memory is empty, and the file is read only when the network gives
        // nothing.
        return rx.Observable.concat(
                memorySource.toObservable(),
                netSource.toObservable(), localSource.toObservable())
                .filter(new rx.functions.Func1<List<String>, Boolean>() {
                    @Override
                    public Boolean call(List<String> strings) {
                        return strings != null && !strings.isEmpty();
                    }
                })
                .first()
                .map(new rx.functions.Func1<List<String>, List<String>>() {
                    @Override
                    public List<String> call(List<String> strings) {
                        synchronized (schoolCache) {
                            // The identity check skips copying when the list came from
                            // memorySource, which is schoolCache itself. A copy is returned so
                            // callers cannot change the cache through it.
                            if (schoolCache != strings && !strings.isEmpty()) {
                                schoolCache.clear();
                                schoolCache.addAll(strings);
                            }
                        }
                        return new ArrayList<>(schoolCache);
                    }
                })
                .onErrorReturn(new rx.functions.Func1<Throwable, List<String>>() {
                    @Override
                    public List<String> call(Throwable throwable) {
                        return Collections.emptyList();
                    }
                });
    }

    private static List<String> parseSchools(JSONObject json, boolean fromNet) throws JSONException {
        // optJSONArray gives null when school_list is absent, so the loop throws, and both callers
        // turn that into an empty list without reaching the isOpen update.
        JSONArray jarry = json.optJSONArray("school_list");
        List<String> schools = new ArrayList<>();
        for (int i = 0; i < jarry.length(); i++) {
            schools.add(jarry.getString(i));
        }
        if (fromNet) {
            long start = DateUtils.parseDateTime(json.optString("start_time"));
            long end = DateUtils.parseDateTime(json.optString("end_time"));
            long serverNow = DateUtils.parseDateTime(json.optString("time_now"));
            // Only network responses update the server time gap and the activity window, so a file
            // read keeps the stored values.
            PrefsStore.setServerTimeGap(serverNow);
            PrefsStore.putLong("spread_act_start_time", start);
            PrefsStore.putLong("spread_act_end_time", end);
            String description = json.optString("desc");
            // An empty desc does not overwrite the stored preference, while the static description
            // below is set even when it is empty.
            if (!TextUtils.isEmpty(description)) {
                PrefsStore.putString("spread_act_desc", description);
            }
        }
        isOpen = TextUtils.equals("1", json.optString("is_open", "0"));
        description = json.optString("desc");
        return schools;
    }

    private SpreadSchoolProtocol(Context context) {
        // Private, so instances are created only by netSource inside this class.
        super(context, true, true);
    }

    public void requestSpreadSchools(ResponseCallback callback) {
        RequestParams params = new RequestParams();
        params.put("appid", ApiParams.APP_ID);
        params.put("version", SdkFacade.getVersionCode());
        String url = ConfigManager.getInstance().getString(getConfigKey());
        setNeedBaseUrl(false);
        ProtocolResponseHandler responseHandler = new ProtocolResponseHandler(null, true, url, callback, this);
        responseHandler.setUseStatusForParse(true);
        // Sends a GET with appid and version as parameters through HttpHelper, not through the
        // superclass request methods.
        HttpHelper.getContextParams(mContext, url, params, responseHandler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoActivitySpreadSchoolV2;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
