/*
 * Loads the college's PK activity list with FeedProtocol and parses the raw JSON here rather than
 * in a typed callback. Only a status of 1 with a non-empty data array is considered. Each
 * element's info object is parsed with Gson and kept if it has a positive activity id and a status
 * below 3. Every other outcome, including network errors, ends in the anonymous callback's onFail,
 * which passes the code and message to the view's showError.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import com.google.gson.Gson;
import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.common.CollegePlaceholder;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegePkView;
import com.zaltatro.collegeshortvideo.module.homepage.entity.PKItemEntity;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FeedProtocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<PK活动数据源>
 */
public class PKActivityModel extends BaseCollegeModel<CollegeLoadCallback, CollegePkView> implements CollegeModel{


    public PKActivityModel(CollegeLoadCallback callback, CollegePkView view) {
        super(callback, view);
    }

    @Override
    public int getType(){
        return CollegePlaceholder.PK_TYPE;
    }

    @Override
    public void refresh() {
        FeedProtocol protocol = new FeedProtocol(FxApplication.appContext);
        // Requests page 1 only; loadMore does nothing, so the list is not extended.
        protocol.loadBySchool(1, college, new HttpProtocol.RawStringCallback() {
            @Override
            public void onSuccess(String jsonString) {
                JSONObject rootJsonObject = null;
                // A parse error is logged and leaves rootJsonObject null, which falls through to
                // the no-data branch below.
                try {
                    rootJsonObject = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (rootJsonObject != null) {
                    int status = rootJsonObject.optInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = rootJsonObject.optJSONArray("data");
                        // A missing or empty data array shows the empty view and returns without
                        // calling onFail.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            if(view != null) {
                                view.showEmpty();
                            }
                            return;
                        }
                        int len = jsonArray.length();
                        Gson gson = new Gson();
                        List<PKItemEntity> datas = new ArrayList<PKItemEntity>(len);
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Elements without an info object are skipped.
                                jsonObject = jsonObject.optJSONObject("info");
                                if (jsonObject == null) {
                                    continue;
                                }

                                PKItemEntity itemEntity = gson.fromJson(jsonObject.toString(), PKItemEntity.class);
                                // Example: an item with id 12 and status 2 is kept, while id 0 or
                                // status 3 drops it.
                                if (itemEntity.getActivity_id() > 0 && itemEntity.getActivity_status() < 3)
                                    datas.add(itemEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // If every element was filtered out, the view gets the same no-data error
                        // as a bad status.
                        if(datas.size()>0){
                            view.showPkItems(datas);
                        }else{
                            onFail(200, "没有数据");
                        }
                    } else {
                        onFail(200, "没有数据");
                    }
                } else {
                    onFail(200, "没有数据");
                }
            }

            @Override
            public void onNetworkError() {
                // Network failures are folded into onFail with code 404 and a fixed message.
                onFail(404, "网络错误");
            }

            @Override
            public void onFail(Integer code, String msg) {
                view.showError(code, msg);
            }
        });
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void setCollege(String collegeName) {
        super.setCollege(collegeName);
        // Clears to the empty view on a college change, before any new data arrives.
        view.showEmpty();
    }
}
