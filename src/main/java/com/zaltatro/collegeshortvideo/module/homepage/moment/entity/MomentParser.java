/*
 * Builds MomentEntity objects from the JSON of a moments feed. parseMoments walks an array and
 * hands each element to parseMoment, which copies the flat fields with opt* fallbacks and then
 * fills each nested section (video, wish, daily, like users and, on request, activity) through its
 * own helper. Every nested section is parsed inside its own try, so a missing or malformed section
 * leaves only that field as the MomentEntity constructor set it while the rest of the moment still
 * parses.
 */
package com.zaltatro.collegeshortvideo.module.homepage.moment.entity;

import android.text.TextUtils;

import com.zaltatro.collegeshortvideo.module.homepage.helper.OpusInfoParser;
import com.zaltatro.collegeshortvideo.module.moment.entity.ImageEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentParser {

    private static final String TAG = MomentParser.class.getSimpleName();

    /**
     * Passes needActivity as false, so moments parsed through this overload never get d_activity
     * filled.
     */
    public static List<MomentEntity> parseMoments(JSONArray json, boolean isMyMoment) {
        return parseMoments(json, isMyMoment, false);
    }

    /**
     * 解析moment信息
     * @param json
     * @param isMyMoment
     * @param needActivity
     * @return
     */
    public static List<MomentEntity> parseMoments(JSONArray json, boolean isMyMoment, boolean needActivity) {
        // A null array gives an empty list. An element that is not a JSON object makes
        // getJSONObject throw and is skipped, so the result can be shorter than the input and its
        // indices need not match: for [obj, "x", obj] the list holds two moments.
        List<MomentEntity> list = new ArrayList<MomentEntity>();

        if (json != null) {

            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject jObject = json.getJSONObject(i);
                    list.add(parseMoment(jObject, isMyMoment, needActivity));
                } catch (Exception e) {
                    // 单条解析错误忽略
                }
            }
        }

        return list;
    }


    /**
     * Fills every field on the entity built with isMyMoment; a null json returns that entity with
     * only its constructor defaults.
     */
    public static MomentEntity parseMoment(JSONObject json, boolean isMyMoment, boolean needActivity) {
        MomentEntity moment = new MomentEntity(isMyMoment);
        if (json != null) {
            // optInt and optString fall back to 0 and "" when a key is absent or cannot be
            // converted, so these fields are never left unset by a missing key.
            moment.type = json.optInt("type");
            moment.userid = json.optInt("userid");
            moment.likes = json.optInt("likes");
            moment.comment = json.optInt("comment");
            moment.is_love = json.optInt("is_love");
            moment.is_attention = json.optInt("is_attention");
            moment.nickname = json.optString("nickname");
            moment.city = json.optString("city");
            moment.school = json.optString("school");
            moment.pic = json.optString("pic");
            // An absent gender becomes 2 instead of the usual 0.
            moment.gender = json.optInt("gender", 2);
            moment.add_time = json.optString("add_time");
            moment.master_status = json.optString("master_status");
            moment.longitude = json.optString("longitude");
            moment.latitude = json.optString("latitude");
            try {
                // getJSONObject throws when d_video is absent or is not an object; the catch then
                // leaves d_video untouched. The same pattern guards d_wish, d_daily and likes_list
                // below.
                moment.d_video = OpusInfoParser.parseOpusInfoNullable(json
                        .getJSONObject("d_video"));
            } catch (Exception e1) {

            }
            // d_wish
            try {
                moment.d_wish = parseWish(json.getJSONObject("d_wish"));
            } catch (Exception e) {
            }
            try {
                moment.d_daily = parseDaily(json.getJSONObject("d_daily"));
            } catch (Exception e) {
            }
            // likes_list
            try {
                moment.likeUsers = parseLikeUsers(json.getJSONArray("likes_list"));
            } catch (Exception e) {
            }

            // The d_activity section is read only when the caller asks for it.
            if (needActivity) {
                try {
                    moment.d_activity = parseActivity(json.getJSONObject("d_activity"));
                } catch (Exception e) {
                }
            }
        }
        return moment;
    }

    private static List<LikeUser> parseLikeUsers(JSONArray jArray) {
        List<LikeUser> list = new ArrayList<LikeUser>();
        // Each entry that is not an object is skipped, and a user whose pic is empty is dropped
        // even when userid is set. For [{"userid":5,"pic":""},{"userid":6,"pic":"a"}] the list
        // holds only user 6.
        if (jArray != null && jArray.length() > 0) {
            for (int i = 0, len = jArray.length(); i < len; i++) {
                try {
                    JSONObject userObj = jArray.optJSONObject(i);
                    if (userObj == null) {
                        continue;
                    }
                    LikeUser likeUser = new LikeUser();
                    likeUser.setPic(userObj.optString("pic"));
                    likeUser.setUserid(userObj.optInt("userid"));
                    if (!TextUtils.isEmpty(likeUser.getPic())) {
                        list.add(likeUser);
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static DailyEntity parseDaily(JSONObject jWish) {
        DailyEntity daily = new DailyEntity();
        daily.daily_id = jWish.optString("daily_id");
        daily.daily_title = jWish.optString("daily_title");
        daily.daily_content = jWish.optString("daily_content");
        daily.daily_status = jWish.optInt("daily_status");

        // picture_file_list is assigned only when the array exists and has at least one entry;
        // otherwise the field keeps its default. A bad entry is skipped, and a missing width or
        // height becomes 0.
        JSONArray jPictures = jWish.optJSONArray("picture_file_list");
        if (jPictures != null && jPictures.length() > 0) {
            List<ImageEntry> pictures = new ArrayList<ImageEntry>();
            for (int i = 0; i < jPictures.length(); i++) {
                try {
                    JSONObject jEntry = jPictures.getJSONObject(i);
                    ImageEntry pic = new ImageEntry();
                    pic.url = jEntry.optString("filename");
                    pic.width = jEntry.optInt("width");
                    pic.height = jEntry.optInt("height");
                    pictures.add(pic);
                } catch (Exception e) {
                }
            }
            daily.picture_file_list = pictures;
        }
        return daily;
    }

    public static WishEntity parseWish(JSONObject jWish) {
        WishEntity wish = new WishEntity();
        wish.wish_title = jWish.optString("wish_title");
        wish.media_type = jWish.optInt("media_type");

        wish.label_id = jWish.optString("label_id");
        wish.label_name = jWish.optString("label_name");
        wish.label_type = jWish.optInt("label_type");
        wish.action_name = jWish.optString("action_name");
        wish.is_action = jWish.optInt("is_action");
        wish.label_color = jWish.optString("label_color");
        wish.reward = jWish.optString("reward");
        wish.join_count = jWish.optInt("join_count");
        wish.is_choice = jWish.optInt("is_choice");
        wish.choice_index = jWish.optInt("choice_index");
        // choices is always a list here, empty when "choice" is absent, so callers can iterate it
        // without a null check.
        wish.choices = new ArrayList<ChoiceEntity>();
        JSONArray jChoices = jWish.optJSONArray("choice");
        // The null check sits in the loop condition, so an absent array runs no iterations. A
        // malformed choice is skipped, so list positions may differ from each choice's index
        // field.
        for (int k = 0; jChoices != null && k < jChoices.length(); k++) {
            try {
                wish.choices.add(parseChoice(jChoices.getJSONObject(k)));
            } catch (Exception e) {

            }
        }
        return wish;
    }

    public static ChoiceEntity parseChoice(JSONObject jChoice) {
        ChoiceEntity choice = new ChoiceEntity();
        choice.index = jChoice.optInt("index");
        choice.title = jChoice.optString("title");
        // The count is read from the "vote_count" key.
        choice.count = jChoice.optInt("vote_count");
        return choice;
    }

    public static ActivityEntity parseActivity(JSONObject jDActivity) {
        ActivityEntity activity = new ActivityEntity();
        activity.recommend_type = jDActivity.optInt("recommend_type");
        return activity;
    }
}
