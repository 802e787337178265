/*
 * Loads the label categories once and keeps them in a static list that all callers share.
 * loadCategories starts a request only when that list is empty and no request is running; in every
 * other case it reports completion at once. On a response with status 1, the "label" array sets
 * the categories in server order. Each "data" entry is parsed into a label and attached to the
 * first category whose name equals the label's type, and the label takes that category's icon.
 * requestLabels sends the user id and token to the configured label-list endpoint.
 */
package com.zaltatro.collegeshortvideo.module.homepage.protocol2;

import android.content.Context;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.LabelCategoryEntity;
import com.zaltatro.fanxing.core.modul.user.entity.UserLabelEntity;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LabelCategoryProtocol extends HttpProtocol {
    public interface LabelListCallback {
        void onLoaded();
    }

    /**
     * Process-wide cache. Only a successful response fills it, and getCategories hands out this
     * same list rather than a copy, so callers see it fill in place.
     */
    private static final List<LabelCategoryEntity> categories = new ArrayList<>();

    /**
     * Set before the request is sent and cleared in onFinish, so a second loadCategories call made
     * while a request is running does not send a duplicate.
     */
    private static boolean loading = false;

    public static List<LabelCategoryEntity> getCategories() {
        return categories;
    }

    /**
     * The callback may be null. If a request is already running, the callback fires at once while
     * the list may still be empty, so callers must cope with an empty result.
     */
    public static void loadCategories(Context context, final LabelListCallback callback) {
        if (categories.isEmpty()) {
            if (!loading) {
                loading = true;
                LabelCategoryProtocol protocol = new LabelCategoryProtocol(context);
                protocol.requestLabels(new RawStringCallback() {
                    @Override
                    public void onFinish() {
                        // The caller is notified before loading is reset, so a reload requested
                        // from inside onLoaded while the list is still empty is treated as a
                        // request already in progress.
                        if (callback != null) {
                            callback.onLoaded();
                        }
                        loading = false;
                    }

                    @Override
                    public void onSuccess(String jsonString) {
                        try {
                            JSONObject ret = new JSONObject(jsonString);
                            // Any other status leaves the cache empty, so the next loadCategories
                            // call tries the request again.
                            if (ret.optInt("status") == 1) {
                                JSONArray labelArray = ret.optJSONArray("label");
                                // The array is sized from the "label" entries so categories keep
                                // the server's order and index positions.
                                LabelCategoryEntity[] categoryArray =
                                        new LabelCategoryEntity[labelArray.length()];
                                for (int i = 0; i < labelArray.length(); i ++) {
                                    JSONObject json = labelArray.getJSONObject(i);
                                    categoryArray[i] = new LabelCategoryEntity(
                                            json.optString("label_type"),
                                            json.optString("label_type_image"));
                                }

                                JSONArray dataArray = ret.optJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i ++) {
                                    UserLabelEntity label = UserLabelEntity.parse(dataArray.getJSONObject(i));
                                    // A label of type "music" is attached to the category named
                                    // "music" and takes its icon. A label whose type matches no
                                    // category is dropped.
                                    for (LabelCategoryEntity category : categoryArray) {
                                        if (category.getName().equals(label.getType())) {
                                            label.setIcon(category.getIcon());
                                            category.addHobby(label);
                                            break;
                                        }
                                    }
                                }
                                // The whole batch is appended in one step under the list's lock.
                                // The list was empty when the request started, so this fills it
                                // exactly once.
                                synchronized (categories) {
                                    categories.addAll(Arrays.asList(categoryArray));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onNetworkError() {}

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {}
                });
            } else {
                if (callback != null) {
                    callback.onLoaded();
                }
            }
        } else {
            if (callback != null) {
                callback.onLoaded();
            }
        }
    }

    /**
     * Private, so instances are created only by loadCategories.
     */
    private LabelCategoryProtocol(Context context) {
        super(context);
    }

    /**
     * Requests the label list; the response JSON is delivered to the callback.
     */
    public void requestLabels(ResponseCallback callback) {
        // If adding a value throws, the exception is ignored and the request still goes out with
        // whatever was added before it.
        JSONObject args = new JSONObject();

        try {
            args.put("userid", UserSession.getUserId());
            args.put("token", UserSession.getToken());
        } catch (Exception e) {
        }
        super.request(null, args, callback);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoLabelList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
