/*
 * Loads the college ranking lists through SchoolTypeRequest with type 1 and fills two slots of the
 * top-users view. The raw JSON response is parsed here. Status 1 carries a boy array and a girl
 * array, and each is converted to TopUser objects with Gson and numbered by position. Any other
 * status is routed to onFail with the server's error code. Changing the college clears both slots
 * before the next refresh.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.entity.TopUser;
import com.zaltatro.collegeshortvideo.module.homepage.college.protocol.SchoolTypeRequest;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeTopUsersView;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideo.common.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<校园榜单>
 */
public class RankModel extends BaseCollegeModel<CollegeLoadCallback, CollegeTopUsersView> implements CollegeModel {

    private HttpProtocol.RawStringCallback rankCallback = new HttpProtocol.RawStringCallback() {
        @Override
        public void onSuccess(String jsonString) {
            if (DebugLog.debug) {
                DebugLog.infoTag("RankModel","jsonString:"+jsonString);
            }
            try {
                JSONObject root = new JSONObject(jsonString);
                // getInt throws when status is missing, which lands in the catch below as a
                // failure with Integer.MIN_VALUE.
                if (root.getInt("status") == 1) {
                    List<TopUser> girls = parseUsers(root.optJSONArray("girl"));
                    List<TopUser> boys = parseUsers(root.optJSONArray("boy"));

                    // Boys fill the first list and girls the second. An empty list clears its slot.
                    if (boys.size() > 0) {
                        assignRanking(boys);
                        view.showFirst(boys);
                    } else {
                        view.clearFirst();
                    }

                    if (girls.size() > 0) {
                        assignRanking(girls);
                        view.showSecond(girls);
                    } else {
                        view.clearSecond();
                    }
                } else {
                    // Reads error_code and error_msg strictly; if either is absent, the
                    // JSONException path reports the failure instead.
                    int code = root.getInt("error_code");
                    onFail(code, root.getString("error_msg"));
                    if (code == 20006) {// 暂无此高校
                        showEmpty();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailure(getType(), Integer.MIN_VALUE);
            }
        }

        // Overwrites any ranking the server sent with a 1-based position, so the third user gets
        // 3; it is used for both lists.
        private void assignRanking(List<TopUser> boys) {
            for (int i = 0; i < boys.size(); i++) {
                TopUser user = boys.get(i);
                user.ranking = 1 + i;
            }
        }

        // Returns an empty list, not null, for a missing or empty array. Elements that are not
        // JSON objects are logged and skipped, so later users move up one position.
        public List<TopUser> parseUsers(JSONArray jArray) {
            List<TopUser> users = new ArrayList<>();
            if (jArray == null || jArray.length() <= 0) return users;
            Gson gson = new Gson();
            for (int i = 0, size = jArray.length(); i < size; i++) {
                try {
                    TopUser User = gson.fromJson(jArray.getJSONObject(i).toString(), TopUser.class);
                    users.add(User);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return users;
        }

        @Override
        public void onNetworkError() {
            callback.onFailure(getType(), Integer.MIN_VALUE);
        }

        @Override
        public void onFail(Integer code, String msg) {
            // Every failure is reported to the load callback; only the no-college code also clears
            // both lists.
            callback.onFailure(getType(), code);
            if (code == 20006) {// 暂无此高校
                showEmpty();
            }
        }
    };

    public RankModel(CollegeLoadCallback callback, CollegeTopUsersView view) {
        super(callback, view);
    }

    @Override
    public int getType(){
        return CollegePlaceholder.RANK_TYPE;
    }

    @Override
    public void refresh() {
        SchoolTypeRequest protocol = new SchoolTypeRequest(FxApplication.appContext);
        // Sends 1 as the fixed type value.
        protocol.requestSchoolByType(college,1,rankCallback);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void setCollege(String collegeName) {
        super.setCollege(collegeName);
        // Clears both lists so the previous college's users are not shown under the new name.
        showEmpty();
    }

    private void showEmpty() {
        view.clearFirst();
        view.clearSecond();
    }
}
