/*
 * Loads the signed-in user's profile into the session: any JSON cached under the user id is
 * applied at once, then a fresh copy is fetched, applied and cached. Once the fetch succeeds, the
 * label categories and then the invite code are loaded, and only after the invite request finishes
 * is the school check scheduled. A separate one-shot location request runs alongside; it stores
 * the coordinates in the session and then submits registration. The static loading flag, the
 * session and the cache (keyed by the decimal user id) are shared across these steps.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow.cache;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.model.ActiveState;
import com.zaltatro.collegeshortvideo.module.homepage.model.UserStatus;
import com.zaltatro.collegeshortvideo.module.homepage.helper.DeferredTaskQueue;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.LabelCategoryProtocol;
import com.zaltatro.collegeshortvideo.module.homepage.protocol2.SpreadSchoolProtocol;
import com.zaltatro.common.utils.JsonCache;
import com.zaltatro.fanxing.common.helper.LocationHelper;
import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.common.base.AppNavigator;
import com.zaltatro.fanxing.core.modul.liveroom.hepler.LocationTask;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoChangedEvent;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.user.InvitedCodeProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserInfoProtocol;
import com.zaltatro.fanxing.core.protocol.user.UserRegisterProtocol;
import com.zaltatro.shortvideo.common.helper.PrefsStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfoLoader {

    /**
     * Set true just before the profile request starts and cleared in that request's onFinish, so
     * it reflects only the most recent request.
     */
    private static boolean loading = false;

    public static boolean isLoading() {
        return UserInfoLoader.loading;
    }

    /**
     * Reads the cache only, without any network; if nothing is cached, applyUserInfo gets null and
     * changes nothing.
     */
    public static void applyCachedUserInfo(long kugouId) {
        JsonCache loader = JsonCache.get(FxApplication.appContext);
        JSONObject uObject = loader.getAsJSONObject(Long.toString(kugouId));
        applyUserInfo(uObject);
    }

    /**
     * Any cached data is applied synchronously, while the server fetch and the location request
     * both finish later on their callbacks.
     */
    public static void loadUserInfo(final Context context, final long kugouId) {

        final JsonCache mAcache = JsonCache.get(context);
        JSONObject cache = mAcache.getAsJSONObject(String.valueOf(kugouId));
        // The cached copy fills the session before the network replies, and onObject overwrites it
        // with fresh values.
        if (null != cache) {
            applyUserInfo(cache);
        }

        loading = true;
        UserInfoProtocol protocol = new UserInfoProtocol(context);
        protocol.fetchUserInfo(1, kugouId, 2, new HttpProtocol.JsonObjectCallback() {

            @Override
            public void onFail(Integer code, String msg) {

            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFinish() {
                loading = false;
            }

            @Override
            public void onObject(JSONObject object) {
                applyUserInfo(object);
                // The change event fires only when a school is known after applying, so listeners
                // never see it for a profile without a school.
                if (!TextUtils.isEmpty(UserSession.getSchool()))
                    EventBus.getDefault().post(new UserInfoChangedEvent());

                mAcache.put(String.valueOf(kugouId), object);

                // Categories must be loaded before checkSchoolVerified runs, because that check
                // reads LabelCategoryProtocol.getCategories().
                LabelCategoryProtocol.loadCategories(context, new LabelCategoryProtocol.LabelListCallback() {
                    @Override
                    public void onLoaded() {
                        InvitedCodeProtocol protocol = new InvitedCodeProtocol(context);
                        protocol.fetchInviteInfo(new HttpProtocol.RawStringCallback() {
                            @Override
                            public void onNetworkError() {

                            }

                            @Override
                            public void onSuccess(String raw) {
                                try {
                                    JSONObject object = new JSONObject(raw);
                                    // optString yields an empty string when "data" is absent, so
                                    // the stored code is then empty rather than null.
                                    String code = object.optString("data");
                                    UserSession.setInvitedCode(code);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFail(Integer code, String msg) {
                            }

                            @Override
                            public void onFinish() {
                                // Placed in onFinish so the school check runs whether the invite
                                // request succeeded or failed.
                                checkSchoolVerified(context, kugouId);
                            }
                        });
                    }
                });
            }
        });

        // The listener is added before startLocation so that a result delivered quickly is not
        // lost.
        LocationHelper.getInstance().addListener(locationListener);
        LocationHelper.getInstance().startLocation((Activity) null);
    }

    /**
     * Each callback removes this listener after handling it, so one registration produces one
     * refresh.
     */
    private static LocationTask.LocationListener locationListener = new LocationTask.LocationListener() {

        @Override
        public void onLocation(LocationTask.LocationInfo locationInfo, int operation) {
            refreshLocation();
            LocationHelper.getInstance().removeListener(locationListener);

        }

        @Override
        public void onError(int errorCode) {
            // On error the helper's currently held coordinates are still stored and sent.
            refreshLocation();
            LocationHelper.getInstance().removeListener(locationListener);
        }
    };

    /**
     * Coordinates are saved as decimal strings before register is called, with the application
     * context instead of a caller's context.
     */
    private static void refreshLocation() {
        UserSession.setLatitude(Double.toString(LocationHelper.getInstance().getLatitude()));
        UserSession.setLongitude(Double.toString(LocationHelper.getInstance().getLongitude()));

        UserRegisterProtocol protocol = new UserRegisterProtocol(FxApplication.appContext);
        protocol.register(new HttpProtocol.ResponseCallback() {

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(Integer code, String msg) {

            }
        });
    }

    /**
     * Only keys present in the JSON overwrite session values, and missing keys leave earlier
     * values in place; school, gender and labels are skipped when there is no current user, while
     * the other fields are stored either way.
     */
    public static void applyUserInfo(JSONObject userInfo) {
        if (userInfo != null) {
            if (userInfo.has("master_status")) {
                UserSession.setMasterStatus(userInfo.optInt("master_status"));
            }
            if (userInfo.has("certification_status")) {
                UserSession.setStudentStatus(userInfo.optInt("certification_status"));
            }

            if (userInfo.has("school") && UserSession.getCurrentUser() != null) {
                UserSession.getCurrentUser().setUserSchool(userInfo.optString("school"));
                UserSession.setSchool(userInfo.optString("school"));
            }

            if (userInfo.has("grade")) {
                UserSession.setGrade(userInfo.optString("grade"));
            }

            if (userInfo.has("profession")) {
                UserSession.setProfession(userInfo.optString("profession"));
            }

            if (userInfo.has("gender") && UserSession.getCurrentUser() != null) {
                UserSession.getCurrentUser().setSex(userInfo.optInt("gender"));
            }
            // The label list is replaced as a whole; if the third of five labels fails to parse,
            // the loop stops and the list holds just the first two.
            if (userInfo.has("label") && UserSession.getCurrentUser() != null) {
                JSONArray labels = userInfo.optJSONArray("label");
                List<UserLabelEntity> entities = new ArrayList<>();
                try {
                    for (int i = 0; i < labels.length(); i++) {
                        entities.add(UserLabelEntity.parse(labels.getJSONObject(i)));
                    }
                } catch (Exception e) {
                }
                UserSession.getCurrentUser().setUserLabels(entities);
            }
        }
    }

    /**
     * 首次检查时资料不完整则打开补全资料页，否则10秒后查询学校状态并广播结果
     */
    public static void checkSchoolVerified(final Context context, final long kugouId) {
        // The check is posted to DeferredTaskQueue, so it runs when that queue executes it rather
        // than inline.
        DeferredTaskQueue.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Skips everything if the session's user has changed since the request was made.
                if (UserSession.getKugouId() == kugouId) {
                    // With no current user the school becomes "", and the short-circuit on isEmpty
                    // then keeps getUserLabels from being called on null.
                    final String school = UserSession.getCurrentUser() == null ? "" : UserSession.getCurrentUser().getUserSchool();
                    if (TextUtils.isEmpty(school) || UserSession.getCurrentUser().getUserLabels().isEmpty()) {
                        Set<String> loginUserIds = new HashSet<>();
                        // The persisted set records ids that have already been sent to the
                        // completion page, so the page opens at most once per id on this device.
                        loginUserIds = PrefsStore.getStringSet("user_login_list", loginUserIds);
                        // Missing labels count only when categories exist to pick from; for
                        // example, school "X" with no labels and no categories skips the page and
                        // goes on to the timer.
                        if (!loginUserIds.contains(String.valueOf(kugouId)) &&
                                (TextUtils.isEmpty(school) || (UserSession.getCurrentUser().getUserLabels().isEmpty() && !LabelCategoryProtocol.getCategories().isEmpty()))) {
                            loginUserIds.add(String.valueOf(kugouId));
                            PrefsStore.putStringSet("user_login_list", loginUserIds);
                            AppNavigator.openCompleteUserInfo(context, null);
                            return;
                        }
                    }
                    // After a 10-second delay the spread query runs for this id and school, and
                    // every Boolean it emits posts both events.
                    Observable.timer(10, TimeUnit.SECONDS).flatMap(new Func1<Long, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Long aLong) {
                            return SpreadSchoolProtocol.shouldShowSpread(kugouId, school);
                        }
                    }).subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean b) {
                            onResult(b);
                        }

                        public void onResult(Boolean shouldShow) {
                            EventBus.getDefault().post(new UserStatus(kugouId, shouldShow));
                            EventBus.getDefault().post(new ActiveState(shouldShow));
                        }
                    });
                }
            }
        });
    }
}
