// Part of the stand-in for the app's server (StandIn): the player's page: play info, likes, comments, shares, follows from the player, the recommended videos it pages on to (its report: SettingsApi).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class PlayerApi {
    private final StandIn standIn;

    public PlayerApi(StandIn standIn) {
        this.standIn = standIn;
        // the videos that video_ids names (a comma between ids), as the lists read them
        standIn.on("/video/play/info", call -> {
            JsonArray videos = new JsonArray();
            for (String id : call.param("video_ids", "").split(",")) {
                JsonObject row = store().find("videos", "video_id", id.trim());
                if (row != null) {
                    videos.add(video(row, call));
                }
            }
            return videos.size() == 0 ? Reply.fail(1170002, "视频不存在") : videos;
        });
        // HomeFeedProtocol (the player's next videos after a feed's one): the recommended videos, newest first, by page
        standIn.on("/video/rec", call -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement row : store().list("videos")) {
                if (row.getAsJsonObject().has("recommend") && row.getAsJsonObject().get("recommend").getAsInt() == 1) {
                    rows.add(row.getAsJsonObject());
                }
            }
            rows.sort(Comparator.comparing((JsonObject row) -> FeedsApi.text(row, "add_time")).reversed());
            JsonArray videos = new JsonArray();
            for (JsonObject row : FeedsApi.page(rows, call, "page", FeedsApi.PAGE)) {
                videos.add(video(row, call));
            }
            return videos;
        });
        standIn.on("/video/fav", call -> like(call, true));
        standIn.on("/video/unfav", call -> like(call, false));
        // the videos shot after this one (a "follow_id" naming it)
        standIn.on("/video/follow/list", call -> {
            JsonArray videos = new JsonArray();
            for (JsonObject row : store().where("videos", "follow_id", call.param("video_id", ""))) {
                videos.add(video(row, call));
            }
            return Reply.json(StandIn.object("code", 0, "status", 1, "follow_total", videos.size(), "data", videos));
        });
        standIn.on("/video/play/trace", call -> {
            store().list("plays").add(StandIn.object("userid", standIn.viewer(call), "data", call.param("data", "")));
            return new JsonObject();
        });
        standIn.on("/video/comment/list", this::comments);
        standIn.on("/video/comment/add", call -> addComment(call, null));
        // tid: the comment answered (pid: the one that it answers)
        standIn.on("/video/comment/reply", call -> addComment(call, store().find("comments", "id", call.param("tid", ""))));
        standIn.on("/video/comment/like", call -> {
            long user = standIn.viewer(call);
            String id = call.param("tid", "");
            if (user == 0 || store().find("comments", "id", id) == null) {
                return answer("err_code", user == 0 ? 10000 : 10013);
            }
            boolean liked = removeMine(store().where("comment_likes", "comment_id", id), "comment_likes", user);
            if (!liked) {
                store().list("comment_likes").add(StandIn.object("userid", user, "comment_id", id));
            }
            return answer("err_code", 0, "islike", liked ? 0 : 1);
        });
        // one's own comment, or any comment on one's own video
        standIn.on("/video/comment/delete", call -> {
            long user = standIn.viewer(call);
            JsonObject comment = store().find("comments", "id", call.param("tid", ""));
            JsonObject video = comment == null ? null : store().find("videos", "video_id", comment.get("video_id").getAsString());
            if (user == 0 || comment == null || (comment.get("userid").getAsLong() != user
                    && (video == null || video.get("userid").getAsLong() != user))) {
                return answer("status", 0, "err_code", user == 0 ? 10000 : 10013);
            }
            store().list("comments").remove(comment);
            return answer("status", 1, "err_code", 0);
        });
        // the comment as the player sent it, for the server's records
        standIn.on("/video/comment/report", call -> {
            store().list("comment_reports").add(StandIn.object("userid", standIn.viewer(call), "video_id", call.param("video_id", ""),
                    "content", call.param("content", ""), "type", call.number("type", 0), "reply_id", call.number("reply_id", 0)));
            return new JsonObject();
        });
        standIn.on("/mfanxing/focus/optFollow", call -> {
            long user = standIn.viewer(call);
            long other = call.number("userId", 0);
            if (user == 0) {
                return Reply.fail(100035036, "请先登录");
            }
            removeMine(store().where("follows", "follow", other), "follows", user);
            if (call.number("type", 0) == 1 && other != user) {
                store().list("follows").add(StandIn.object("userid", user, "follow", other));
            }
            return new JsonObject();
        });
        standIn.on("/mfanxing/focus/isFollow", call -> {
            int follows = FeedsApi.follows(store(), standIn.viewer(call), call.number("userId", 0)) ? 1 : 0;
            return answer("is_attention", follows, "data", StandIn.object("isFollow", follows));
        });
        // the short link of a shared page: kept, and served as a page that leads to it
        standIn.on("/app/", call -> {
            String url = call.param("url", "");
            JsonObject link = store().find("short_links", "url", url);
            if (link == null) {
                link = StandIn.object("id", store().nextId("short_links"), "url", url);
                store().list("short_links").add(link);
            }
            return Reply.json(StandIn.object("status", 1, "data", "http://" + call.host + "/s/" + link.get("id").getAsLong()));
        });
        standIn.on("/v1/report/video/forward", call -> {
            store().list("forwards").add(StandIn.object("userid", standIn.viewer(call), "video_id", call.param("video_id", ""),
                    "channel", call.param("channel", "")));
            return new JsonObject();
        });
    }

    private Store store() {
        return standIn.store();
    }

    /** A video as the player reads it: the lists' fields, its shares, its costars (the videos made with it) and the address it saves from. */
    private JsonObject video(JsonObject row, Call call) {
        JsonObject video = FeedsApi.video(store(), row, call, standIn.viewer(call));
        video.addProperty("forward", store().where("forwards", "video_id", row.get("video_id").getAsString()).size());
        video.addProperty("heyan_count", store().where("videos", "costar_id", row.get("video_id").getAsString()).size());
        video.addProperty("mark_link", call.fileUrl(row.get("file").getAsString()));
        return video;
    }

    private Object like(Call call, boolean like) {
        long user = standIn.viewer(call);
        String id = call.param("video_id", "");
        JsonObject row = store().find("videos", "video_id", id);
        if (user == 0 || row == null) {
            return Reply.fail(user == 0 ? 100035036 : 1170002, user == 0 ? "请先登录" : "视频不存在");
        }
        removeMine(store().where("likes", "video_id", id), "likes", user);
        if (like) {
            store().list("likes").add(StandIn.object("userid", user, "video_id", id));
        }
        return StandIn.object("likes", video(row, call).get("likes").getAsInt());
    }

    /** Removes the user's rows among these from the table; whether there were any. */
    private boolean removeMine(List<JsonObject> rows, String table, long user) {
        boolean removed = false;
        for (JsonObject row : rows) {
            if (row.get("userid").getAsLong() == user) {
                removed |= store().list(table).remove(row);
            }
        }
        return removed;
    }

    /** The comment calls' answer: read whole, with code 0 and the fields given. */
    private static Reply answer(Object... fields) {
        JsonObject answer = StandIn.object(fields);
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        return Reply.json(answer);
    }

    /** A page of a video's comments, newest first, as SVCommentListResult reads it. */
    private Object comments(Call call) {
        String id = call.param("childrenid", "");
        List<JsonObject> rows = store().where("comments", "video_id", id);
        int page = (int) call.number("page", 1);
        int size = (int) call.number("pagesize", 20);
        JsonArray list = new JsonArray();
        for (int i = rows.size() - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            list.add(comment(rows.get(i), call));
        }
        return answer("status", 1, "childrenid", id, "current_page", page, "count", rows.size(), "list", list);
    }

    private JsonObject comment(JsonObject row, Call call) {
        JsonObject comment = row.deepCopy();
        JsonObject user = store().find("users", "userid", row.get("userid").getAsLong());
        comment.addProperty("user_id", row.get("userid").getAsLong());
        comment.addProperty("special_child_id", row.get("video_id").getAsString());
        if (user != null) {
            comment.addProperty("user_name", user.get("nickname").getAsString());
            comment.addProperty("user_pic", call.fileUrl(user.get("pic").getAsString()));
            comment.addProperty("user_sex", user.get("sex").getAsString());
        }
        List<JsonObject> likes = store().where("comment_likes", "comment_id", row.get("id").getAsString());
        boolean mine = false;
        for (JsonObject like : likes) {
            mine |= like.get("userid").getAsLong() == standIn.viewer(call);
        }
        comment.add("like", StandIn.object("count", likes.size(), "haslike", mine));
        return comment;
    }

    /** A comment on a video (or a moment or confession), or a reply to one of its comments; refused for a guest or empty text. */
    private Object addComment(Call call, JsonObject replied) {
        long user = standIn.viewer(call);
        String video = call.param("childrenid", "");
        String content = call.param("content", "").trim();
        if (user == 0) {
            return answer("err_code", 10000, "status", 0);
        } else if (store().find("videos", "video_id", video) == null && store().find("dailies", "daily_id", video) == null
                && store().find("expressions", "expression_id", video) == null) {
            return answer("err_code", 10013, "status", 0);
        } else if (content.isEmpty()) {
            return answer("err_code", 10003, "status", 0);
        }
        long id = store().nextId("comments");
        JsonObject comment = StandIn.object("id", String.valueOf(id), "video_id", video, "userid", user, "content", content,
                "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "status", 1, "pid", 0,
                "pcontent", "", "puser", "", "puser_id", "");
        if (replied != null) {
            JsonObject author = store().find("users", "userid", replied.get("userid").getAsLong());
            comment.addProperty("pid", replied.get("id").getAsLong());
            comment.addProperty("pcontent", replied.get("content").getAsString());
            comment.addProperty("puser_id", replied.get("userid").getAsString());
            comment.addProperty("puser", author == null ? "" : author.get("nickname").getAsString());
        }
        store().list("comments").add(comment);
        return answer("err_code", 0, "status", 1, "addid", id);
    }
}
