/*
 * Loads the latest topics for the selected college, hands them to a CollegeTopicView and reports
 * the outcome to a CollegeLoadCallback. refresh sends a page-1 request, and the JSON array it
 * returns arrives in topicCallback. parseTopic turns each array element into a TopicEntity. In
 * every branch the callback is told first, with getType(), and the view is updated after. refresh
 * reads the inherited college field, and setCollege clears the topics already on screen.
 */
package com.zaltatro.collegeshortvideo.module.homepage.college.model;

import com.zaltatro.collegeshortvideo.FxApplication;
import com.zaltatro.collegeshortvideo.module.homepage.college.view.CollegeTopicView;
import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.topic.entity.TopicEntity;
import com.zaltatro.collegeshortvideo.module.topic.request.SchoolLatestTopicRequest;
import com.zaltatro.fanxing.core.protocol.HttpProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeTopicPresenter extends BaseCollegeModel<CollegeLoadCallback,CollegeTopicView> implements CollegeModel{
    public CollegeTopicPresenter(CollegeLoadCallback callback, CollegeTopicView view) {
        super(callback, view);
    }
    /**
     * Handles every outcome of the topic request by reporting to the callback first and then
     * updating the view.
     */
    private HttpProtocol.JsonArrayCallback topicCallback = new HttpProtocol.JsonArrayCallback() {
        @Override
        public void onArray(JSONArray jsonArray) {
            List<TopicEntity> topics = new ArrayList<TopicEntity>() ;
            // Each element should hold an "info" object and a "list" array. A malformed element is
            // logged and skipped, so one bad entry does not drop the others.
            for(int i =0;i<jsonArray.length();i++){
                try {
                    JSONObject info = jsonArray.getJSONObject(i) ;
                    JSONObject topicInfo = info.optJSONObject("info");
                    JSONArray opusArray = info.optJSONArray("list");
                    TopicEntity topic = parseTopic(topicInfo,opusArray);
                    if(topic!=null){
                        topics.add(topic);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When every element fails to parse or is skipped, the response is handled as empty.
            if(!topics.isEmpty()){
                callback.onSuccess(getType());
                view.showTopics(topics);
            } else {
                onEmpty();
            }
        }

        @Override
        public void onEmpty() {
            callback.onEmpty(getType());
            view.showTopics(Collections.<TopicEntity>emptyList());
            view.showEmpty();
        }

        @Override
        public void onNetworkError() {
            // For the same failure the callback gets Integer.MIN_VALUE, while the view gets -1 and
            // a fixed message.
            callback.onFailure(getType(),Integer.MIN_VALUE);
            view.showError(-1,"network error");
        }
        @Override
        public void onFail(Integer integer, String s) {
            callback.onFailure(getType(),integer);
            view.showError(integer,s);
        }
    };
    @Override
    public void refresh() {
        SchoolLatestTopicRequest protocol = new SchoolLatestTopicRequest(FxApplication.appContext);
        // Asks for page 1 using the inherited college value; the results come back on
        // topicCallback.
        protocol.requestTopics(college,1,topicCallback);
    }

    @Override
    public void loadMore() {

    }

    @Override
    public void setCollege(String college) {
        super.setCollege(college);
        // Removes the topics the previous college left on screen until refresh delivers new ones.
        view.showEmpty();
    }

    @Override
    public int getType() {
        // Fixed value sent with every callback call so the receiver can tell which model reported.
        return 6;
    }

    /**
     * Returns null when either part is missing, and the caller then skips that element. Keys
     * missing inside info do not fail: the opt getters give empty strings or zero. The opus list
     * can still be null or empty, and CollegeTopicViewImpl skips such topics when it renders.
     */
    private static TopicEntity parseTopic(JSONObject topicInfo, JSONArray opusArray) {
        TopicEntity topic = null;
        if(topicInfo!=null&&opusArray!=null){
            topic =  new TopicEntity();
            try {
                topic.setTopic_id(topicInfo.optString("topic_id"));
                topic.setTopic_title(topicInfo.optString("topic_title"));
                topic.setTopic_desc(topicInfo.optString("topic_desc"));
                topic.setTopic_total(topicInfo.optInt("topic_total"));
                topic.setTopic_type(topicInfo.optInt("topic_type"));
                topic.setNickname(topicInfo.optString("nickname"));
                topic.setUserid(topicInfo.optLong("userid"));
                topic.setPic(topicInfo.optString("pic"));
            } catch (Exception e) {
                return null;
            }
            topic.setOpusList(OpusInfoParser.parseOpusArrayNullable(opusArray));
        }
        return topic;
    }

}
