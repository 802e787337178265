// Part of the stand-in for the app's server (StandIn): moments, expressions and the profile's album (相册).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Moments are the videos (type 1, d_video) and the daily posts with words and pictures (type 2,
 * d_daily; dailies.json, likes in moment_likes). Expressions (表白) are expressions.json, their
 * collects expression_collects. Comments on both are the player's comments of their id.
 */
public final class MomentsApi {
    private static final int PAGE = 10;

    public MomentsApi(StandIn standIn) {
        // the home page's 推荐 moments tab: every recommended video and every published daily, newest first, read as a
        // stream (the app's page counter never goes back to 1): page n is the list's n-th ten, the list read round and round
        standIn.on("/recommend/moment_list", call -> {
            List<JsonObject> moments = new ArrayList<JsonObject>();
            long viewer = standIn.viewer(call);
            for (JsonElement video : standIn.store().list("videos")) {
                if (video.getAsJsonObject().has("recommend") && video.getAsJsonObject().get("recommend").getAsInt() == 1) {
                    moments.add(video(standIn.store(), video.getAsJsonObject(), call, viewer));
                }
            }
            for (JsonObject daily : standIn.store().where("dailies", "daily_status", 1)) {
                moments.add(daily(standIn.store(), daily, call, viewer));
            }
            sort(moments);
            long from = Math.max(0, call.number("page", 1) - 1) * PAGE;
            List<JsonObject> page = new ArrayList<JsonObject>();
            for (int i = 0; i < Math.min(PAGE, moments.size()); i++) {
                page.add(moments.get((int) ((from + i) % moments.size())));
            }
            sort(page);
            return array(page);
        });
        // MediaViewHistoryProtocol: the 推荐 moments shown, by "k" (the user's or the device's id and the day), kept in media_views
        standIn.on("/media_view_history/add", call -> {
            for (JsonElement id : call.json().has("media_list") ? call.json().getAsJsonArray("media_list") : new JsonArray()) {
                standIn.store().list("media_views").add(StandIn.object("k", call.param("k", ""), "media_id", id.getAsString()));
            }
            return new JsonObject();
        });
        // a user's moments (the profile's 动态): own (private_v2, all but the deleted, status 3) or another's (public_v2, the
        // published), after the moment media_id
        StandIn.Handler userMoments = call -> {
            long viewer = standIn.viewer(call);
            long user = call.number("userid", 0);
            List<JsonObject> moments = new ArrayList<JsonObject>();
            for (JsonObject video : standIn.store().where("videos", "userid", user)) {
                moments.add(video(standIn.store(), video, call, viewer));
            }
            for (JsonObject daily : standIn.store().where("dailies", "userid", user)) {
                if (daily.get("daily_status").getAsInt() != 3 && (viewer == user || daily.get("daily_status").getAsInt() == 1)) {
                    moments.add(daily(standIn.store(), daily, call, viewer));
                }
            }
            sort(moments);
            String after = call.param("media_id", "");
            int from = 0;
            for (int i = 0; i < moments.size() && !after.isEmpty(); i++) {
                if (after.equals(id(moments.get(i)))) {
                    from = i + 1;
                }
            }
            return array(moments.subList(from, Math.min(from + PAGE, moments.size())));
        };
        standIn.on("/moment/private_v2", userMoments);
        standIn.on("/moment/public_v2", userMoments);
        // a user's album (the profile's 相册), in one page; the pictures uploaded for it (ImageUploadJob: their names in
        // "photo_list") join the signed-in user's, as rows of photos
        standIn.on("/photo/album", call -> {
            if (!call.json().has("photo_list")) {
                return Reply.status(call.number("photo_id", 0) <= 0 ? album(standIn.store(), call.number("userid", 0), call) : new JsonArray());
            }
            long viewer = standIn.viewer(call);
            for (JsonElement name : call.json().getAsJsonArray("photo_list")) {
                if (viewer == 0 || standIn.store().uploaded(name.getAsString()) == null) {
                    return Reply.fail(viewer == 0 ? 1100005 : 1100011, viewer == 0 ? "请重新登录" : "图片不存在");
                }
                standIn.store().list("photos").add(StandIn.object("id", standIn.store().nextId("photos"), "userid", viewer,
                        "file", name.getAsString(), "time", System.currentTimeMillis() / 1000));
            }
            return Reply.status("");
        });
        // a picture taken out of the signed-in user's album (PhotoInfoRequest, by its photo_id): one added to it leaves
        // photos, a daily's is kept in album_removed (its moment keeps it)
        standIn.on("/album/photo/delete", call -> {
            long id = call.number("photo_id", 0);
            JsonObject row = standIn.store().find(id % 100 == 0 ? "photos" : "dailies", "id", id / 100);
            if (row == null || row.get("userid").getAsLong() != standIn.viewer(call)) {
                return Reply.fail(1100012, "只能删除自己的照片");
            } else if (id % 100 == 0) {
                standIn.store().list("photos").remove(row);
            } else {
                standIn.store().list("album_removed").add(StandIn.object("photo_id", id));
            }
            return Reply.status("");
        });
        // publishing a daily (PublishRequester): words and the pictures uploaded before
        standIn.on("/v2/daily/save", call -> {
            long viewer = standIn.viewer(call);
            JsonObject sent = call.json();
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (text(sent, "daily_title").isEmpty() && text(sent, "daily_content").isEmpty()
                    && (!sent.has("picture_file_list") || sent.getAsJsonArray("picture_file_list").size() == 0)) {
                return Reply.fail(100, "内容为空");
            }
            JsonObject daily = sent.deepCopy();
            daily.addProperty("daily_id", "d" + standIn.store().nextId("dailies"));
            daily.addProperty("id", standIn.store().nextId("dailies"));
            daily.addProperty("userid", viewer);
            daily.addProperty("daily_status", 1);
            daily.addProperty("add_time", now());
            standIn.store().list("dailies").add(daily);
            return Reply.status(StandIn.object("daily_id", daily.get("daily_id"), "daily_status", 1));
        });
        standIn.on("/daily/detail", call -> {
            JsonObject daily = standIn.store().find("dailies", "daily_id", call.param("media_id", ""));
            if (daily == null || daily.get("daily_status").getAsInt() != 1) {
                return Reply.json(StandIn.object("status", 0, "errcode", 0, "data", new JsonObject()));
            }
            // DailyDetailProtocol names its viewer by userid, with no token
            return Reply.status(daily(standIn.store(), daily, call, call.number("userid", 0)));
        });
        standIn.on("/moment/like", call -> {
            long viewer = standIn.viewer(call);
            String id = call.param("daily_id", "");
            if (viewer == 0 || standIn.store().find("dailies", "daily_id", id) == null) {
                return Reply.fail(1100005, "请先登录");
            }
            if (!mark(standIn.store(), "moment_likes", "daily_id", id, viewer)) {
                standIn.store().list("moment_likes").add(StandIn.object("daily_id", id, "userid", viewer));
            }
            return StandIn.object("likes", standIn.store().where("moment_likes", "daily_id", id).size());
        });
        standIn.on("/moment/unlike", call -> {
            String id = call.param("daily_id", "");
            standIn.store().list("moment_likes").remove(row(standIn.store(), "moment_likes", "daily_id", id, standIn.viewer(call)));
            return StandIn.object("likes", standIn.store().where("moment_likes", "daily_id", id).size());
        });
        standIn.on("/moment/delete", call -> {
            JsonObject daily = standIn.store().find("dailies", "daily_id", call.param("daily_id", ""));
            if (daily == null || daily.get("userid").getAsLong() != standIn.viewer(call)) {
                return Reply.json(StandIn.object("status", 0, "errcode", 0, "data", ""));
            }
            daily.addProperty("daily_status", 3);
            return Reply.status(StandIn.object("daily_id", daily.get("daily_id")));
        });

        // expressions (表白): the recommended list by page, the own list after an id, one by id, publish, delete, collect
        standIn.on("/expression/list_recommend", call -> {
            List<JsonObject> rows = new ArrayList<JsonObject>(standIn.store().where("expressions", "expression_status", 1));
            int from = (int) Math.max(0, call.number("page", 1) - 1) * PAGE;
            return Reply.status(expressions(standIn.store(), rows, from, call, standIn.viewer(call)));
        });
        standIn.on("/expression/list_private", call -> {
            long viewer = standIn.viewer(call);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject row : standIn.store().where("expressions", "userid", viewer)) {
                if (row.get("expression_status").getAsInt() == 1) {
                    rows.add(row);
                }
            }
            String after = call.param("expression_id", "");
            int from = 0;
            for (int i = 0; i < rows.size() && !after.isEmpty(); i++) {
                from = rows.get(rows.size() - 1 - i).get("expression_id").getAsString().equals(after) ? i + 1 : from;
            }
            return Reply.status(expressions(standIn.store(), rows, from, call, viewer));
        });
        standIn.on("/expression/detail", call -> {
            JsonObject row = standIn.store().find("expressions", "expression_id", call.param("expression_id", ""));
            if (row == null) {
                return Reply.json(StandIn.object("status", 0, "errcode", 0));
            }
            return Reply.status(expression(standIn.store(), row, call, standIn.viewer(call)));
        });
        standIn.on("/v1/expression/save", call -> {
            long viewer = standIn.viewer(call);
            JsonObject sent = call.json();
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (text(sent, "expression_content").isEmpty()) {
                return Reply.fail(100, "内容为空");
            }
            JsonObject row = sent.deepCopy();
            row.addProperty("expression_id", String.valueOf(300 + standIn.store().nextId("expressions")));
            row.addProperty("id", standIn.store().nextId("expressions"));
            row.addProperty("userid", viewer);
            row.addProperty("expression_status", 1);
            row.addProperty("add_time", now());
            standIn.store().list("expressions").add(row);
            return Reply.status(StandIn.object("expression_id", row.get("expression_id"), "expression_status", 1));
        });
        standIn.on("/expression/delete", call -> {
            JsonObject row = standIn.store().find("expressions", "expression_id", call.param("expression_id", ""));
            if (row == null || row.get("userid").getAsLong() != standIn.viewer(call)) {
                return Reply.json(StandIn.object("status", 0, "errcode", 0));
            }
            row.addProperty("expression_status", 3);
            return Reply.status("");
        });
        standIn.on("/v1/collect/expression/add", call -> {
            long viewer = standIn.viewer(call);
            String id = call.param("expression_id", "");
            if (viewer == 0 || standIn.store().find("expressions", "expression_id", id) == null) {
                return Reply.fail(1100005, "请先登录");
            }
            if (!mark(standIn.store(), "expression_collects", "expression_id", id, viewer)) {
                standIn.store().list("expression_collects").add(StandIn.object("expression_id", id, "userid", viewer));
            }
            return "";
        });
        standIn.on("/v1/collect/expression/delete", call -> {
            standIn.store().list("expression_collects").remove(row(standIn.store(), "expression_collects", "expression_id",
                    call.param("expression_id", ""), standIn.viewer(call)));
            return "";
        });
    }

    /**
     * A user's album, newest first: the pictures added to it (photos; photo_id: the row's id times 100) and those of
     * the user's dailies but the deleted (status 3) and those taken out of it (photo_id: the daily's id times 100
     * plus the picture's place in it).
     */
    static JsonArray album(Store store, long user, Call call) {
        List<JsonObject> photos = new ArrayList<JsonObject>();
        for (JsonObject row : store.where("photos", "userid", user)) {
            photos.add(StandIn.object("photo_id", row.get("id").getAsLong() * 100, "photo_url", call.fileUrl(row.get("file").getAsString()),
                    "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(row.get("time").getAsLong() * 1000))));
        }
        for (JsonObject daily : store.where("dailies", "userid", user)) {
            if (daily.get("daily_status").getAsInt() == 3) {
                continue;
            }
            JsonArray pictures = pictures(daily, call);
            for (int i = 0; i < pictures.size(); i++) {
                long id = daily.get("id").getAsLong() * 100 + i + 1;
                if (store.find("album_removed", "photo_id", id) == null) {
                    photos.add(StandIn.object("photo_id", id, "photo_url", pictures.get(i).getAsJsonObject().get("filename"),
                            "add_time", daily.get("add_time")));
                }
            }
        }
        sort(photos);
        return array(photos);
    }

    /** A video as a moment of type 1. */
    static JsonObject video(Store store, JsonObject row, Call call, long viewer) {
        JsonObject video = FeedsApi.video(store, row, call, viewer);
        JsonObject moment = author(store, row.get("userid").getAsLong(), call, viewer);
        moment.addProperty("type", 1);
        moment.addProperty("add_time", row.get("add_time").getAsString());
        moment.add("likes", video.get("likes"));
        moment.add("comment", video.get("comment"));
        moment.add("is_love", video.get("love"));
        moment.add("d_video", video);
        return moment;
    }

    /** A daily post as a moment of type 2, as MomentParser reads it. */
    static JsonObject daily(Store store, JsonObject row, Call call, long viewer) {
        String id = row.get("daily_id").getAsString();
        JsonObject moment = author(store, row.get("userid").getAsLong(), call, viewer);
        moment.addProperty("type", 2);
        moment.addProperty("add_time", row.get("add_time").getAsString());
        List<JsonObject> likes = store.where("moment_likes", "daily_id", id);
        moment.addProperty("likes", likes.size());
        moment.addProperty("comment", comments(store, id));
        moment.addProperty("is_love", mark(store, "moment_likes", "daily_id", id, viewer) ? 1 : 0);
        JsonArray likers = new JsonArray();
        for (JsonObject like : likes) {
            JsonObject user = store.find("users", "userid", like.get("userid").getAsLong());
            likers.add(StandIn.object("userid", like.get("userid"), "pic", call.fileUrl(user.get("pic").getAsString())));
        }
        moment.add("likes_list", likers);
        moment.add("d_daily", StandIn.object("daily_id", id, "daily_title", text(row, "daily_title"),
                "daily_content", text(row, "daily_content"), "daily_status", row.get("daily_status"),
                "picture_file_list", pictures(row, call)));
        if (!text(row, "label_id").isEmpty()) {
            moment.add("d_wish", WishesApi.wish(store, row, viewer));
        }
        return moment;
    }

    /** The author's fields of a moment or expression. */
    private static JsonObject author(Store store, long userid, Call call, long viewer) {
        JsonObject user = store.find("users", "userid", userid);
        JsonObject fields = StandIn.object("userid", userid, "master_status", "0",
                "is_attention", FeedsApi.follows(store, viewer, userid) ? 1 : 0);
        if (user != null) {
            fields.addProperty("nickname", user.get("nickname").getAsString());
            fields.addProperty("pic", call.fileUrl(user.get("pic").getAsString()));
            fields.addProperty("school", user.get("school").getAsString());
            fields.addProperty("city", text(user, "city"));
            fields.addProperty("gender", user.get("sex").getAsInt() == 1 ? 1 : 0);
        }
        return fields;
    }

    private static JsonObject expression(Store store, JsonObject row, Call call, long viewer) {
        String id = row.get("expression_id").getAsString();
        JsonObject expression = author(store, row.get("userid").getAsLong(), call, viewer);
        for (String field : new String[]{"expression_id", "expression_content", "expressed_userid", "expressed_nickname",
                "expression_status", "add_time", "area_name"}) {
            if (row.has(field)) {
                expression.add(field, row.get(field));
            }
        }
        expression.add("picture_file_list", pictures(row, call));
        expression.addProperty("likes", store.where("expression_collects", "expression_id", id).size());
        expression.addProperty("is_love", mark(store, "expression_collects", "expression_id", id, viewer) ? 1 : 0);
        expression.addProperty("comment", comments(store, id));
        return expression;
    }

    /** A page of expressions, newest first, from the index from. */
    private static JsonArray expressions(Store store, List<JsonObject> rows, int from, Call call, long viewer) {
        JsonArray page = new JsonArray();
        for (int i = rows.size() - 1 - from; i >= 0 && page.size() < PAGE; i--) {
            page.add(expression(store, rows.get(i), call, viewer));
        }
        return page;
    }

    /** The pictures of a daily or expression, each at the address the stand-in serves it. */
    private static JsonArray pictures(JsonObject row, Call call) {
        JsonArray pictures = new JsonArray();
        if (row.has("picture_file_list")) {
            for (JsonElement element : row.getAsJsonArray("picture_file_list")) {
                JsonObject picture = element.getAsJsonObject().deepCopy();
                String name = picture.get("filename").getAsString();
                picture.addProperty("filename", name.startsWith("http") ? name : call.fileUrl(name));
                pictures.add(picture);
            }
        }
        return pictures;
    }

    /** The player's comments on a video, daily or expression id. */
    private static int comments(Store store, String id) {
        return store.where("comments", "video_id", id).size() + store.where("comments", "childrenid", id).size();
    }

    /** Whether the user has a row (like, collect) for the id in the table. */
    private static boolean mark(Store store, String table, String field, String id, long user) {
        return row(store, table, field, id, user) != null;
    }

    private static JsonObject row(Store store, String table, String field, String id, long user) {
        for (JsonObject row : store.where(table, field, id)) {
            if (row.get("userid").getAsLong() == user) {
                return row;
            }
        }
        return null;
    }

    private static String id(JsonObject moment) {
        return moment.has("d_video") ? moment.getAsJsonObject("d_video").get("video_id").getAsString()
                : moment.getAsJsonObject("d_daily").get("daily_id").getAsString();
    }

    /** Newest first. */
    private static void sort(List<JsonObject> moments) {
        moments.sort((a, b) -> b.get("add_time").getAsString().compareTo(a.get("add_time").getAsString()));
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
