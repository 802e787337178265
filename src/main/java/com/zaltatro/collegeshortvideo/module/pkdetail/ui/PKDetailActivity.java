/*
 * Shows the detail screen of one match. The match entity either comes parcelled in the intent or,
 * when extra_from is 1, is built from extra_school and extra_pk_id and then filled in by an
 * ActivityInfoRequest. The entity is stored in the PkItemState service of PkDetailController2,
 * which receives this activity's lifecycle calls and numbered events; dispatchEvent offers each
 * event to handleEvent first and then to the controller. refreshSchools and loadSchoolList keep
 * SchoolRecordCache filled with this match's school names, keyed by the match id as a string.
 */
package com.zaltatro.collegeshortvideo.module.pkdetail.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.collegeshortvideo.common.BaseUIActivity;
import com.zaltatro.collegeshortvideo.common.facade.Facade;
import com.zaltatro.collegeshortvideo.common.facade.FacadeHost;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.collegeshortvideo.module.pkdetail.state.PkItemState;
import com.zaltatro.collegeshortvideo.module.pkdetail.view.EmptyPkStub;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityDetailRequest;
import com.zaltatro.collegeshortvideo.module.pkdetail.protocol.ActivityInfoRequest;
import com.zaltatro.fanxing.core.analytics.BiController;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.helper.SchoolRecordCache;
import com.zaltatro.fanxing.core.modul.user.entity.SchoolEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.fanxing.core.tracking.event.TrackEvent;
import com.zaltatro.shortvideo.common.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKDetailActivity extends BaseUIActivity implements FacadeHost {
    PkItemState pkModel;
    PKItemEntity pkItem;
    /**
     * Created in onCreate only after the intent checks pass, so it stays null when onCreate
     * returns early.
     */
    PkDetailController2 facade;
    private int from = 0;
    private String school = "";
    /**
     * Match id used for the detail request and as the school cache key; it stays 0 when no id is
     * found.
     */
    private int pkId = 0;
    boolean pendingRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            if (getIntent().hasExtra("extra_from")) {
                from = getIntent().getIntExtra("extra_from", 0);
            }
            if (getIntent().hasExtra("extra_school")) {
                school = getIntent().getStringExtra("extra_school");
            }
            // For from == 1 only the school is known up front; a missing id or an id of 0 ends the
            // screen through showLoadFailure.
            if (isFromSchool()) {
                pkItem = new PKItemEntity();
                pkItem.school = school;
                if (getIntent().hasExtra("extra_pk_id")) {
                    pkId = getIntent().getIntExtra("extra_pk_id", 0);
                    if (pkId != 0) {
                        loadPkDetail();
                    } else {
                        showLoadFailure();
                    }

                } else {
                    showLoadFailure();

                }
            } else {
                if (getIntent().hasExtra("extra_key_object")) {
                    pkItem = getIntent().getParcelableExtra("extra_key_object");
                    // The match id is read from the parcelled entity so later school list requests
                    // can use it.
                    pkId = pkItem.getActivity_id();
                }
                // Returning here keeps the view and controller setup below from running without an
                // entity.
                if (pkItem == null) {
                    showLoadFailure();
                    return;
                }
            }
        }

        setContentView(R.layout.pl);
        StatusBarUtils.setup(this);

        facade = new PkDetailController2(this);
        BiController.getInstance().dispatch(TrackEvent.event13981);
        pkModel = facade.getService(PkItemState.class);
        // The state gets the entity before facade.onCreate2() and before event 4 is dispatched. In
        // the from == 1 path, loadPkDetail sets the entity again later and repeats event 4.
        pkModel.setEntity(pkItem);
        // Tells the state whether the screen was opened through the from == 1 path.
        pkModel.setFromMsgCenter(isFromSchool());
        facade.onCreate2();
        // 加载视图
        facade.dispatchViewEvent(findView(R.id.b0l));
        facade.dispatchEvent(4, new Bundle());

    }

    /**
     * Shows a short toast and finishes the activity; every load failure uses it except a network
     * error in loadPkDetail.
     */
    private void showLoadFailure() {
        ToastUtils.makeToast(this, "获取比赛信息失败", Toast.LENGTH_SHORT);
        finish();
    }

    private boolean isFromSchool() {
        return from == 1;
    }


    /**
     * Only event 11 is acted on, reading a boolean from extra_key_boolean to toggle sliding. It
     * always returns false, so dispatchEvent passes every event, 11 included, on to the controller
     * as well.
     */
    private boolean handleEvent(int event, Bundle args) {
        switch (event) {
            case 11:
                boolean state = args.getBoolean("extra_key_boolean");
                setSlidingEnabled(state);
                break;
        }
        return false;
    }


    @Override
    protected String getPageName() {
        return "比赛详情";
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Event 8 is sent on every focus change, whether focus is gained or lost.
        facade.dispatchEvent(8, new Bundle());
    }

    @Override
    protected void onResume() {
        super.onResume();
        facade.onResume2();
    }


    @Override
    protected void onPause() {
        super.onPause();
        facade.onPause2();
    }

    @Override
    protected void onDestroy() {
        // facade is null when onCreate returned before creating it.
        if (facade != null) {
            facade.onDestroy2();
        }
        super.onDestroy();
    }

    @Override
    public Facade getFacade() {
        return facade;
    }

    @Override
    public void dispatchEvent(int event, Bundle args) {
        if (!handleEvent(event, args)) {
            facade.dispatchEvent(event, args);
        }
    }
    /**
     * With force false the list is always fetched again; with force true it is fetched only when
     * the cache has no entry for this match. For example, with pkId 25 and force true, a request
     * goes out only if getSchoolsByAid("25") returns null.
     */
    public void refreshSchools(boolean force) {
        if(force == false) {
            loadSchoolList();
        } else {
            List<SchoolEntity> schoolEntities = SchoolRecordCache.getInstance().getSchoolsByAid(Integer.toString(pkId));
            if(schoolEntities == null) { // 请求自己
                loadSchoolList();
            }
        }
    }
    /**
     * 拉取本赛事的学校列表并写入缓存
     */
    private void loadSchoolList() {

        ActivityDetailRequest protocol = new ActivityDetailRequest(this);
        // Network errors and failures are ignored, so the cache stays as it was.
        protocol.requestActivityDetail(Integer.toString(pkId), new HttpProtocol.RawStringCallback() {


            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(Integer i, String msg) {

            }

            @Override
            public void onSuccess(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                    // The reply must have status 1 and a data array of school name strings; blank
                    // names are skipped.
                    if (json.optInt("status") == 1) {
                        JSONArray array = json.getJSONArray("data");
                        if (array != null) {
                            int count = array.length();
                            if (count > 0) {
                                List<SchoolEntity> dataList = new ArrayList<SchoolEntity>(
                                        count);
                                for (int index = 0; index < count; index++) {
                                    String item = array.getString(index);
                                    if (!TextUtils.isEmpty(item)) {
                                        SchoolEntity school = new SchoolEntity();
                                        school.school = item;
                                        dataList.add(school);
                                    }
                                }

                                // The cache is written only when at least one name is left, so an
                                // all-blank list leaves any earlier entry in place.
                                if (dataList.size() > 0) {
                                    SchoolRecordCache.getInstance().putSchoolsByAid(Integer.toString(pkId), dataList);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        );
    }


    /**
     * Fetches the match by pkId and copies its fields onto the pkItem built in onCreate, which
     * keeps the school taken from the intent.
     */
    private void loadPkDetail() {
        ActivityInfoRequest protocol = new ActivityInfoRequest(this);
        protocol.requestActivityInfo(pkId, new HttpProtocol.RawStringCallback() {

            @Override
            public void onSuccess(String result) {
                JSONObject resultObject = null;
                try {
                    resultObject = new JSONObject(result);
                    JSONObject dataObject = resultObject.optJSONObject("data");
                    // A reply without a data object finishes the screen.
                    if (dataObject != null) {
                        pkItem.setActivity_id(dataObject.optInt("activity_id"));
                        pkItem.setActivity_name(dataObject.optString("activity_name"));
                        pkItem.setActivity_desc(dataObject.optString("activity_desc"));
                        pkItem.setActivity_rules(dataObject.optString("activity_rules"));
                        pkItem.setActivity_img(dataObject.optString("activity_img"));
                        pkItem.setActivity_status(dataObject.optInt("activity_status"));
                        pkItem.setActivity_rules_color(dataObject.optString("rules_font_color"));
                        pkItem.setStart_time(dataObject.optString("start_time"));
                        pkItem.setEnd_time(dataObject.optString("end_time"));
                        pkItem.backgroud_color = dataObject.optString("background_color");
                        pkItem.label_color = dataObject.optString("label_color");
                    } else {
                        showLoadFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadFailure();
                }
                // The state and controller are read when the reply arrives, and event 4 is sent
                // again with the filled-in entity, as onCreate did with the bare one. This step
                // runs after the parse even when showLoadFailure was called above.
                pkModel = facade.getService(PkItemState.class);
                if (pkModel != null) {
                    pkModel.setEntity(pkItem);
                    facade.dispatchEvent(4, new Bundle());
                }
            }

            @Override
            public void onNetworkError() {
                // A network error shows its own message but also ends the screen.
                ToastUtils.makeToast(PKDetailActivity.this, "网络繁忙，请稍后重试", Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                showLoadFailure();
            }
        });
    }

    /**
     * Receiving an EmptyPkStub opens the join-match dialog.
     */
    public void onEventMainThread(EmptyPkStub stub) {
        showJoinMatchDialog();


    }


}
