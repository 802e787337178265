// Part of the stand-in for the app's server (StandIn): users' profiles, fans and follows, photos, identity checks.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Profiles are the rows of users.json (userid, nickname, pic, sex, school, birthday, sign...);
 * what the app changes is written to the row, so the next answer shows it. Follows are the shared
 * "follows" table ({"userid","follow"}).
 */
public final class ProfileApi {

    public ProfileApi(StandIn standIn) {
        // LoginUserInfo's fields, for the signed-in user (the call's token)
        standIn.on("/mfanxing/get_login_user_info", call -> {
            Store store = standIn.store();
            JsonObject user = store.find("users", "userid", standIn.viewer(call));
            if (user == null) {
                return Reply.fail(1100005, "请重新登录");
            }
            long id = user.get("userid").getAsLong();
            return StandIn.object("userId", id, "kugouId", id, "userName", AccountApi.text(user, "mobile"),
                    "nickName", AccountApi.text(user, "nickname"), "userLogo", picture(call, user),
                    "userLogoM", picture(call, user), "sex", user.get("sex").getAsInt(),
                    "location", AccountApi.text(user, "city"), "followCount", store.where("follows", "userid", id).size(),
                    "fansCount", store.where("follows", "follow", id).size(), "userSchool", AccountApi.text(user, "school"),
                    "masterStatus", AccountApi.number(user, "master_status"),
                    "studentStatus", AccountApi.number(user, "certification_status"),
                    "userLabels", user.has("label") ? user.get("label") : new JsonArray());
        });
        // ExtUserInfo's fields: the counts of what the user keeps here
        standIn.on("/mfanxing/get_ext_user_info", call -> {
            Store store = standIn.store();
            long id = standIn.viewer(call);
            if (id == 0) {
                return Reply.fail(1100005, "请重新登录");
            }
            return StandIn.object("albumCount", store.where("photos", "userid", id).size(),
                    "imgCount", store.where("photos", "userid", id).size(),
                    "opusCount", store.where("videos", "userid", id).size());
        });
        // a user's page (UserInfoProtocol: kugouId, viewer): the profile and its counts
        standIn.on("/user/home", call -> {
            JsonObject user = standIn.store().find("users", "userid", call.number("kugouId", 0));
            return user == null ? Reply.fail(1100010, "用户不存在") : home(standIn.store(), call, user);
        });
    }

    /** The profile as the user's page reads it (MineHomePresenter.parseHome, UserInfoLoader). */
    static JsonObject home(Store store, Call call, JsonObject user) {
        long id = user.get("userid").getAsLong();
        JsonObject home = new JsonObject();
        for (String field : new String[]{"nickname", "sign", "birthday", "province", "city", "school", "school_id",
                "grade", "college", "profession", "height", "weight", "constellation"}) {
            home.addProperty(field, AccountApi.text(user, field));
        }
        home.addProperty("userid", id);
        home.addProperty("kugouId", id);
        home.addProperty("pic", picture(call, user));
        home.addProperty("gender", user.get("sex").getAsInt());
        home.addProperty("master_status", AccountApi.number(user, "master_status"));
        home.addProperty("certification_status", AccountApi.number(user, "certification_status"));
        home.add("label", user.has("label") ? user.get("label") : new JsonArray());
        home.addProperty("attention", store.where("follows", "userid", id).size());
        home.addProperty("fans", store.where("follows", "follow", id).size());
        home.addProperty("album_photo", store.where("photos", "userid", id).size());
        int likes = 0;
        for (JsonObject video : store.where("videos", "userid", id)) {
            likes += video.has("likes") ? video.get("likes").getAsInt() : 0;
            likes += store.where("likes", "video_id", video.get("video_id").getAsString()).size();
        }
        home.addProperty("likes", likes);
        home.addProperty("video_count", String.valueOf(store.where("videos", "userid", id).size()));
        home.addProperty("like_video_count", String.valueOf(store.where("likes", "userid", id).size()));
        home.addProperty("is_follow", FeedsApi.follows(store, call.number("viewer", 0), id) ? 1 : 0);
        return home;
    }

    /** The address of the user's picture: a file the stand-in serves, or as the row names it. */
    static String picture(Call call, JsonObject user) {
        String pic = AccountApi.text(user, "pic");
        return pic.isEmpty() || pic.startsWith("http") ? pic : call.fileUrl(pic);
    }
}
