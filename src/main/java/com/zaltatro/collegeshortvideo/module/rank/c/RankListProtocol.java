/*
 * Sends a paged ranking-list request. request2 builds a JSON body from the gender, type and school
 * given at construction plus the session's user id and token, then passes it, under its config
 * key's name, to the inherited request method. For type 3 it adds a seconds timestamp for the
 * Monday of the previous week, and for type 4 one for the first day of the previous month. Both
 * are computed from the device clock at call time.
 */
package com.zaltatro.collegeshortvideo.module.rank.c;

import android.content.Context;
import android.util.Log;

import com.zaltatro.fanxing.core.common.account.UserSession;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxConfigKeys;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.protocol.PagedProtocolRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class RankListProtocol extends HttpProtocol implements PagedProtocolRequest {
    private int gender;
    private int type;
    private String school;

    public RankListProtocol(Context context, int gender, int type, String school) {
        super(context);
        this.gender = gender;
        this.type = type;
        this.school = school;
    }

    /**
     * The body carries page, gender, type and school, the user's id and token, plus a timestamp for types 3 and 4.
     */
    @Override
    public void request2(boolean isRefresh, int page, int pageSize, ResponseCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
            jsonObject.put("gender", gender);
            jsonObject.put("type", type);
            jsonObject.put("school", school);
            jsonObject.put("userid", UserSession.getUserId());
            jsonObject.put("token", UserSession.getToken());
            // Zero means no timestamp. Only types 3 and 4 replace it, so the check below leaves
            // the key out for every other type.
            long timestamp = 0;
            if (type == 3) {
                timestamp = getLastWeekTimestamp();
            } else if (type == 4) {
                timestamp = getLastMonthTimestamp();
            }
            if (timestamp > 0) {
                jsonObject.put("timestamp", timestamp);
            }
        } catch (JSONException e) {
            // A failed put is only printed, so the request still goes out carrying whatever keys
            // were added before the failure.
            e.printStackTrace();
        }
        // The callback is handed on unchanged, so it receives the response through the inherited
        // request handling.
        super.request(getConfigKey().name,jsonObject,callback);
    }

    private long getLastMonthTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Resets the calendar to 00:00:00 of today. Milliseconds are left as they were, but the
        // division by 1000 below drops them.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MARCH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.add(Calendar.MONTH, -1);
        // Going back one month and then forcing day 1 gives midnight on the first of the previous
        // month. From the 31st, add clamps to the last day of a shorter previous month, and
        // setting day 1 still lands on that month's first day.
        calendar.set(Calendar.DATE, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.i("BGRankListProtocol", simpleDateFormat.format(calendar.getTime()) + " time:" + calendar.getTime().getTime() / 1000);
        // Returns seconds since the epoch, not milliseconds.
        return calendar.getTime().getTime() / 1000;
    }

    private long getLastWeekTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MARCH), calendar.get(Calendar.DATE), 0, 0, 0);
        int offset = -7;
        calendar.add(Calendar.DATE, offset);
        // Stepping back 7 days and then setting Monday gives the Monday of the calendar week
        // holding that earlier date, with week boundaries taken from the default locale's first
        // day of week. The time of day stays 00:00:00.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Log.i("BGRankListProtocol", simpleDateFormat.format(calendar.getTime()) + " time:" + calendar.getTime().getTime() / 1000);
        return calendar.getTime().getTime() / 1000;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return FxConfigKeys.shortvideoBoysGirlsRankList;
    }

    @Override
    public int requestMethod() {
        return 2;
    }
}
