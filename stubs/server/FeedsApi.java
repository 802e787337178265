// Part of the stand-in for the app's server (StandIn): the home and discovery feeds, topics, collections, ranks, PK, landmarks, search.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class FeedsApi {
    public FeedsApi(StandIn standIn) {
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
