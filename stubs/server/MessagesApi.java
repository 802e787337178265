// Part of the stand-in for the app's server (StandIn): the message centre's lists and unread counts, and the IM's HTTP calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MessagesApi {
    private static final int PAGE = 20;

    public MessagesApi(StandIn standIn) {
        // the IM (ChatApi, on the IM's host through ImServer): a message from the signed-in user, kept and pushed to its user
        standIn.on("/mobile/send", call -> {
            long viewer = standIn.viewer(call);
            String text = call.param("message", "");
            long to = call.number("tuid", 0);
            if (viewer == 0 || viewer != call.number("uid", 0)) {
                return Reply.json(StandIn.object("status", 0, "error", "not signed in"));
            } else if (text.isEmpty() || standIn.store().find("users", "userid", to) == null) {
                return Reply.json(StandIn.object("status", 0, "error", "no message or no such user"));
            }
            JsonObject row = send(standIn, viewer, to, (int) call.number("msgtype", 0), text, call.param("msgid", ""));
            return Reply.json(StandIn.object("status", 1, "id", row.get("id")));
        });
        // what came for the signed-in user and is not acknowledged yet
        standIn.on("/mobile/offline", call -> {
            long viewer = standIn.viewer(call);
            JsonArray list = new JsonArray();
            for (JsonObject row : standIn.store().where("im_messages", "tuid", viewer)) {
                if (!row.get("acked").getAsBoolean()) {
                    list.add(ImServer.entry(row));
                }
            }
            return Reply.json(StandIn.object("status", 1, "list", list));
        });
        // MsgBadgeManager: counts of likes, comments and notices newer than the offsets the app read
        standIn.on("/msg/pull", call -> {
            long viewer = standIn.viewer(call);
            List<JsonObject> likes = toMe(standIn.store(), "likes", viewer);
            List<JsonObject> comments = toMe(standIn.store(), "comments", viewer);
            List<JsonObject> notices = notices(standIn.store(), viewer);
            return StandIn.object("star", counts(likes, call.number("star_offset", 0)),
                    "comment", counts(comments, call.number("comment_offset", 0)),
                    "system", counts(notices, call.number("system_offset", 0)),
                    "guest", guests(standIn.store(), call, viewer));
        });
        // the signed-in user's visitors (ProfileApi keeps a visit, visit()), newest first, 20 a page; the first page shows them all
        standIn.on("/guset/list", call -> {
            long viewer = standIn.viewer(call);
            List<JsonObject> visits = standIn.store().where("visits", "userid", viewer);
            JsonArray page = new JsonArray();
            int from = (int) Math.max(0, call.number("page", 1) - 1) * PAGE;
            for (int i = visits.size() - 1 - from; i >= 0 && page.size() < PAGE; i--) {
                JsonObject visit = visits.get(i);
                visit.addProperty("seen", true);
                JsonObject user = standIn.store().find("users", "userid", visit.get("visitor").getAsLong());
                page.add(StandIn.object("userid", user.get("userid"), "nickname", user.get("nickname"),
                        "pic", call.fileUrl(user.get("pic").getAsString()), "gender", user.get("sex").getAsInt() == 1 ? 1 : 0,
                        "sign", text(user, "sign"), "school", text(user, "school"), "visit_time", visit.get("visit_time"),
                        "master_status", 0, "certification_status", user.has("certification_status") ? user.get("certification_status").getAsInt() : 0));
            }
            return page;
        });
        // likes and comments on the signed-in user's videos, newest first, a page older than offset (0: the newest)
        standIn.on("/video/like/me/list", call -> Reply.status(page(standIn.store(), call,
                toMe(standIn.store(), "likes", standIn.viewer(call)), 1)));
        standIn.on("/video/comment/me/list", call -> Reply.status(page(standIn.store(), call,
                toMe(standIn.store(), "comments", standIn.viewer(call)), 2)));
        // notices (notices.json: userid 0 for everyone)
        standIn.on("/system/message/list", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject notice : older(notices(standIn.store(), standIn.viewer(call)), call.number("offset", 0))) {
                JsonObject item = notice.deepCopy();
                item.addProperty("offset", notice.get("id").getAsInt());
                item.add("body", notice.has("body") ? notice.get("body") : new JsonObject());
                if (notice.has("pic")) {
                    item.addProperty("pics", call.fileUrl(notice.get("pic").getAsString()));
                }
                list.add(item);
            }
            return list;
        });
    }

    /** Keeps an IM message from one user to another and pushes it to the other's open sockets. */
    static JsonObject send(StandIn standIn, long from, long to, int type, String text, String msgid) {
        JsonObject row = StandIn.object("id", String.valueOf(standIn.store().nextId("im_messages")), "uid", from, "tuid", to,
                "msgid", msgid, "msgtype", type, "message", text, "addtime", System.currentTimeMillis(), "acked", false);
        standIn.store().list("im_messages").add(row);
        ImServer.get().deliver(to, row);
        return row;
    }

    /** A signed-in user's look at another's whole page (UserInfoProtocol: viewer_type 0, type 1) is a visit; the latest per visitor stays. */
    static void visit(StandIn standIn, Call call, long user) {
        long viewer = standIn.viewer(call);
        if (viewer != 0 && viewer != user && call.number("viewer_type", 1) == 0 && call.number("type", 2) == 1) {
            for (JsonObject row : standIn.store().where("visits", "userid", user)) {
                if (row.get("visitor").getAsLong() == viewer) {
                    standIn.store().list("visits").remove(row);
                }
            }
            standIn.store().list("visits").add(StandIn.object("userid", user, "visitor", viewer, "visit_time", MomentsApi.now(), "seen", false));
        }
    }

    /** {"has_new", "content"}: whether visitors came that the visitor list has not shown, and as the message centre reads them. */
    private static JsonObject guests(Store store, Call call, long user) {
        JsonArray visitors = new JsonArray();
        for (JsonObject visit : store.where("visits", "userid", user)) {
            if (!visit.get("seen").getAsBoolean()) {
                JsonObject visitor = store.find("users", "userid", visit.get("visitor").getAsLong());
                visitors.add(StandIn.object("userid", visitor.get("userid"), "pic", call.fileUrl(visitor.get("pic").getAsString())));
            }
        }
        return StandIn.object("has_new", visitors.size() > 0 ? 1 : 0,
                "content", StandIn.object("data_count", visitors.size(), "data", visitors).toString());
    }

    /** The rows of a table (likes, comments) that others made on the user's videos, each with its id. */
    static List<JsonObject> toMe(Store store, String table, long user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement element : store.list(table)) {
            JsonObject row = element.getAsJsonObject();
            JsonObject video = store.find("videos", "video_id", row.get("video_id").getAsString());
            if (video != null && video.get("userid").getAsLong() == user && row.get("userid").getAsLong() != user) {
                if (!row.has("id")) {
                    row.addProperty("id", store.nextId(table));
                }
                if (!row.has("timestamp")) {
                    row.addProperty("timestamp", System.currentTimeMillis() / 1000);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<JsonObject> notices(Store store, long user) {
        List<JsonObject> rows = new ArrayList<JsonObject>(store.where("notices", "userid", 0));
        if (user != 0) {
            rows.addAll(store.where("notices", "userid", user));
        }
        return rows;
    }

    /** {"count": rows newer than offset, "offset": the newest row's}. */
    private static JsonObject counts(List<JsonObject> rows, long offset) {
        int count = 0;
        long newest = 0;
        for (JsonObject row : rows) {
            long id = row.get("id").getAsLong();
            count += id > offset ? 1 : 0;
            newest = Math.max(newest, id);
        }
        return StandIn.object("count", count, "offset", newest);
    }

    /** A page of rows, newest first, older than offset (0: from the newest). */
    private static List<JsonObject> older(List<JsonObject> rows, long offset) {
        List<JsonObject> page = new ArrayList<JsonObject>();
        for (int i = rows.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            if (offset <= 0 || rows.get(i).get("id").getAsLong() < offset) {
                page.add(rows.get(i));
            }
        }
        page.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return page;
    }

    /** The message centre's items (LikeMeUserEntity) of likes (type 1) or comments (type 2). */
    private static JsonArray page(Store store, Call call, List<JsonObject> rows, int type) {
        JsonArray items = new JsonArray();
        for (JsonObject row : older(rows, call.number("offset", 0))) {
            JsonObject video = store.find("videos", "video_id", row.get("video_id").getAsString());
            JsonObject user = store.find("users", "userid", row.get("userid").getAsLong());
            JsonObject item = StandIn.object("offset", row.get("id"), "timestamp", row.get("timestamp"), "msg_type", type,
                    "userid", row.get("userid").getAsString(), "video_id", video.get("video_id").getAsString(),
                    "video_title", video.get("video_title").getAsString(), "video_img", call.fileUrl(video.get("cover").getAsString()));
            if (user != null) {
                item.addProperty("nickname", user.get("nickname").getAsString());
                item.addProperty("pic", call.fileUrl(user.get("pic").getAsString()));
            }
            if (type == 2) {
                item.addProperty("comment_id", row.get("id").getAsString());
                item.addProperty("comment_content", text(row, "content", "comment_content"));
                item.addProperty("comment_time", row.get("timestamp").getAsString());
            }
            items.add(item);
        }
        return items;
    }

    private static String text(JsonObject row, String... names) {
        for (String name : names) {
            if (row.has(name)) {
                return row.get(name).getAsString();
            }
        }
        return "";
    }
}
