// Part of the stand-in for the app's server (StandIn): the home and discovery feeds, topics, collections, ranks, PK, landmarks, search.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public final class FeedsApi {
    /** Rows a page holds where the app names no page size. */
    static final int PAGE = 10;

    private final StandIn standIn;

    public FeedsApi(StandIn standIn) {
        this.standIn = standIn;
        homeFeeds();
    }

    private Store store() {
        return standIn.store();
    }

    /** The home and discovery pages: PK headers, banners, the follow feed, recommended users, schools, the start's switches. */
    private void homeFeeds() {
        // BannerProtocol: [{url, pic, title, video_count}]
        standIn.on("/pk/banner", call -> {
            JsonArray banners = new JsonArray();
            for (JsonElement row : store().list("banners")) {
                JsonObject banner = row.getAsJsonObject();
                String link = banner.has("link") ? banner.get("link").getAsString() : "";
                banners.add(StandIn.object("url", link.startsWith("/") ? "http://" + call.host + link : link,
                        "pic", call.fileUrl(banner.get("image").getAsString()), "title", banner.get("title").getAsString(),
                        "video_count", banner.has("video_count") ? banner.get("video_count").getAsString() : "0"));
            }
            return banners;
        });
        // FeedProtocol (PKFragment's headers, the college page's PKs by school): [{info: a PK}]
        standIn.on("/pk/list", call -> {
            String school = call.param("school", "");
            JsonArray list = new JsonArray();
            for (JsonObject pk : page(rows("pk", row -> school.isEmpty() || !row.has("school")
                    || row.get("school").getAsString().equals(school)), call, "page", PAGE)) {
                list.add(StandIn.object("info", pk(pk, call)));
            }
            return list;
        });
        // OffsetVideoProtocol (关注): the followed users' videos, newest first, after the offset the app sent
        standIn.on("/video/focus", call -> {
            long viewer = standIn.viewer(call);
            List<JsonObject> rows = videos(row -> follows(store(), viewer, row.get("userid").getAsLong()));
            long after = call.number("offset", 0);
            JsonArray list = new JsonArray();
            for (int i = 0; i < rows.size() && list.size() < PAGE; i++) {
                int offset = rows.size() - i;
                if (after <= 0 || offset < after) {
                    JsonObject video = video(store(), rows.get(i), call, viewer);
                    video.addProperty("offset", offset);
                    list.add(video);
                }
            }
            return list;
        });
        // RecommendProtocol and VideoPageProtocol (the 关注 tab's users to follow): users whose videos are recommended
        StandIn.Handler recommended = call -> {
            long viewer = standIn.viewer(call);
            List<Long> ids = new ArrayList<Long>();
            for (JsonObject video : videos(row -> row.has("recommend") && row.get("recommend").getAsInt() == 1)) {
                long author = video.get("userid").getAsLong();
                if (!ids.contains(author) && author != viewer) {
                    ids.add(author);
                }
            }
            JsonArray users = new JsonArray();
            for (long id : ids) {
                users.add(user(store(), store().find("users", "userid", id), call, viewer));
            }
            return users;
        };
        standIn.on("/recommend/user", recommended);
        standIn.on("/rec/master", recommended);
        // SchoolIdMapModel: {"status":1,"data":[{name, cities:[{name, schools:[{school_name, school_id}]}]}]}
        standIn.on("/college/star/getallschool", call -> {
            JsonArray provinces = new JsonArray();
            for (JsonElement row : store().list("schools")) {
                JsonObject school = row.getAsJsonObject();
                JsonObject province = named(provinces, school.get("province").getAsString(), "cities");
                JsonObject city = named(province.getAsJsonArray("cities"), school.get("city").getAsString(), "schools");
                city.getAsJsonArray("schools").add(StandIn.object("school_name", school.get("school_name").getAsString(),
                        "school_id", school.get("school_id").getAsString()));
            }
            return Reply.json(StandIn.object("code", 0, "status", 1, "data", provinces));
        });
        // SpreadSchoolProtocol: the cash red-packet activity's schools; spread.json holds none, so it stays closed
        standIn.on("/activity/spread_school_v2", call -> {
            JsonObject spread = store().object("spread");
            return Reply.status(StandIn.object("school_list", spread.has("school_list") ? spread.get("school_list") : new JsonArray(),
                    "is_open", spread.has("is_open") ? spread.get("is_open").getAsString() : "0",
                    "start_time", spread.has("start_time") ? spread.get("start_time").getAsString() : "",
                    "end_time", spread.has("end_time") ? spread.get("end_time").getAsString() : "",
                    "desc", spread.has("desc") ? spread.get("desc").getAsString() : ""));
        });
        // SplashHandler: {"status":1,"data":<the splash, or null: none>}
        standIn.on("/config/splash", call -> Reply.json(StandIn.object("code", 0, "status", 1,
                "data", store().object("config").has("splash") ? store().object("config").get("splash") : JsonNull.INSTANCE)));
        // ShortVideoConfig's record entry switches
        standIn.on("/video/record/entry", call -> StandIn.object("enable", true, "enableWhitelist", false));
    }

    /** The rows of a table that the test passes, in the table's order. */
    List<JsonObject> rows(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement row : store().list(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The videos that the test passes, newest first. */
    List<JsonObject> videos(Predicate<JsonObject> test) {
        List<JsonObject> rows = rows("videos", test);
        rows.sort(Comparator.comparing((JsonObject row) -> row.has("add_time") ? row.get("add_time").getAsString() : "").reversed());
        return rows;
    }

    /** The page that the call's page parameter names (from 1), of the size it names or size. */
    static List<JsonObject> page(List<JsonObject> rows, Call call, String pageParam, int size) {
        int pageSize = (int) Math.max(1, call.number("pagesize", call.number("page_size", size)));
        int from = (int) Math.max(0, (call.number(pageParam, 1) - 1) * pageSize);
        return from >= rows.size() ? new ArrayList<JsonObject>() : rows.subList(from, Math.min(rows.size(), from + pageSize));
    }

    /** The entry of the array whose "name" is name, added with an empty array under childKey when missing. */
    private static JsonObject named(JsonArray array, String name, String childKey) {
        for (JsonElement entry : array) {
            if (entry.getAsJsonObject().get("name").getAsString().equals(name)) {
                return entry.getAsJsonObject();
            }
        }
        JsonObject entry = StandIn.object("name", name, childKey, new JsonArray());
        array.add(entry);
        return entry;
    }

    /** A PK activity as PKItemEntity reads it, with its image's address and its works' count. */
    JsonObject pk(JsonObject row, Call call) {
        JsonObject pk = row.deepCopy();
        pk.addProperty("activity_img", call.fileUrl(row.get("activity_img").getAsString()));
        pk.addProperty("video_count", String.valueOf(store().where("videos", "activity_id", row.get("activity_id").getAsString()).size()));
        return pk;
    }

    /** A user as the app's user lists read it (SVMineFansFollowEntity), with the viewer's follow. */
    public static JsonObject user(Store store, JsonObject row, Call call, long viewer) {
        long id = row.get("userid").getAsLong();
        JsonObject user = StandIn.object("userid", id, "kugou_id", id, "nickname", row.get("nickname").getAsString(),
                "pic", call.fileUrl(row.get("pic").getAsString()), "school", row.has("school") ? row.get("school").getAsString() : "",
                "sign", row.has("sign") ? row.get("sign").getAsString() : "", "gender", row.has("sex") ? row.get("sex").getAsInt() : 0,
                "isFollow", follows(store, viewer, id) ? 1 : 0,
                "isMutualAttention", follows(store, viewer, id) && follows(store, id, viewer) ? 1 : 0);
        return user;
    }

    /**
     * A video as the app's lists read it (OpusInfoParser's fields), from its row in videos.json and
     * what the run changed: its author, song and topic, its likes, comments and the viewer's follow.
     */
    public static JsonObject video(Store store, JsonObject row, Call call, long viewer) {
        JsonObject video = row.deepCopy();
        String id = row.get("video_id").getAsString();
        long author = row.get("userid").getAsLong();
        video.addProperty("url", call.fileUrl(row.get("file").getAsString()));
        video.addProperty("video_hash", row.get("file").getAsString());
        video.addProperty("video_bss_img", call.fileUrl(row.get("cover").getAsString()));
        JsonObject user = store.find("users", "userid", author);
        if (user != null) {
            video.addProperty("nickname", user.get("nickname").getAsString());
            video.addProperty("pic", call.fileUrl(user.get("pic").getAsString()));
            video.addProperty("school", user.get("school").getAsString());
        }
        JsonObject song = row.has("audio_id") ? store.find("songs", "audio_id", row.get("audio_id").getAsString()) : null;
        if (song != null) {
            video.addProperty("audio_name", song.get("audio_name").getAsString());
            video.addProperty("audio_img", call.fileUrl(song.get("cover").getAsString()));
        }
        JsonObject topic = row.has("topic_id") ? store.find("topics", "topic_id", row.get("topic_id").getAsString()) : null;
        if (topic != null) {
            video.addProperty("topic_title", topic.get("title").getAsString());
        }
        int likes = store.where("likes", "video_id", id).size();
        video.addProperty("likes", (row.has("likes") ? row.get("likes").getAsInt() : 0) + likes);
        video.addProperty("love", liked(store, viewer, id) ? 1 : 0);
        video.addProperty("comment", store.where("comments", "video_id", id).size());
        video.addProperty("is_follow", follows(store, viewer, author) ? 1 : 0);
        return video;
    }

    static boolean liked(Store store, long user, String videoId) {
        for (JsonObject like : store.where("likes", "video_id", videoId)) {
            if (like.get("userid").getAsLong() == user) {
                return true;
            }
        }
        return false;
    }

    /** Whether user follows other (follows.json: {"userid": user, "follow": other}). */
    public static boolean follows(Store store, long user, long other) {
        for (JsonObject follow : store.where("follows", "userid", user)) {
            JsonElement whom = follow.get("follow");
            if (whom != null && whom.getAsLong() == other) {
                return true;
            }
        }
        return false;
    }
}
