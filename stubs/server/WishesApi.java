// Part of the stand-in for the app's server (StandIn): wishes and their applications.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A wish is a daily post with a label (wish_types.json; label_type 1 a wish with a reward, 2 a
 * two-choice vote) or the wish of a video (wishes.json). Joining a wish (活动报名) is a row of
 * wish_joins, a note (小纸条) to a video's wish a row of scrips, which its owner can pass: the
 * applicant then gets the wish card in the IM.
 */
public final class WishesApi {
    public WishesApi(StandIn standIn) {
        standIn.on("/wish/type_v2", call -> standIn.store().list("wish_types"));
        // a wish for the video just published (UploadTask)
        standIn.on("/wish/save", call -> {
            long viewer = standIn.viewer(call);
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            }
            JsonObject type = standIn.store().find("wish_types", "label_id", call.param("label_id", ""));
            JsonObject wish = StandIn.object("media_id", call.param("media_id", ""), "media_type", call.param("media_type", "1"),
                    "userid", viewer, "label_id", call.param("label_id", ""), "label_type", call.number("label_type", 1),
                    "wish_title", call.param("title", ""), "add_time", MomentsApi.now());
            if (type != null) {
                wish.add("label_name", type.get("label_name"));
                wish.add("label_color", type.get("label_color"));
                wish.add("action_name", type.get("action_name"));
            }
            standIn.store().list("wishes").add(wish);
            return "";
        });
        // the wish of a video (the player's wish panel)
        standIn.on("/media/info", call -> {
            JsonObject wish = standIn.store().find("wishes", "media_id", call.param("media_id", ""));
            return wish == null ? Reply.fail(62003, "没有心愿") : wish(standIn.store(), wish, standIn.viewer(call));
        });
        standIn.on("/wish/vote", call -> {
            long viewer = standIn.viewer(call);
            String media = call.param("media_id", "");
            JsonObject wish = standIn.store().find("wishes", "media_id", media);
            JsonObject daily = standIn.store().find("dailies", "daily_id", media);
            if (viewer == 0 || wish == null && daily == null) {
                return Reply.fail(62003, "没有心愿");
            }
            if (voted(standIn.store(), media, viewer) < 0) {
                standIn.store().list("wish_votes").add(StandIn.object("media_id", media, "userid", viewer, "index", call.number("index", 0)));
            }
            return choices(standIn.store(), wish != null ? wish : daily, media);
        });
        // notes (小纸条) to a video's wish: send one, the wish's list, one applicant's, pass one
        standIn.on("/scrip/save", call -> {
            long viewer = standIn.viewer(call);
            String media = call.param("media_id", "");
            JsonObject wish = standIn.store().find("wishes", "media_id", media);
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (wish == null || wish.get("userid").getAsLong() != call.number("target_userid", 0)) {
                return Reply.fail(62003, "没有找到该心愿");
            } else if (scrip(standIn.store(), media, viewer) != null) {
                return Reply.fail(62002, "重复发送");
            }
            standIn.store().list("scrips").add(StandIn.object("media_id", media, "userid", viewer,
                    "apply_content", call.param("content", ""), "apply_status", 0));
            return "";
        });
        standIn.on("/wish/scrip", call -> {
            JsonArray page = new JsonArray();
            List<JsonObject> scrips = standIn.store().where("scrips", "media_id", call.param("media_id", ""));
            int from = (int) Math.max(0, call.number("page", 1) - 1) * 20;
            for (int i = from; i < scrips.size() && i < from + 20; i++) {
                page.add(applicant(standIn.store(), scrips.get(i), call));
            }
            return page;
        });
        standIn.on("/wish/scrip/simple", call -> {
            JsonObject scrip = scrip(standIn.store(), call.param("media_id", ""), call.number("apply_userid", 0));
            return scrip == null ? Reply.fail(62007, "没有小纸条") : applicant(standIn.store(), scrip, call);
        });
        standIn.on("/scrip/pass", call -> {
            long viewer = standIn.viewer(call);
            String media = call.param("media_id", "");
            JsonObject wish = standIn.store().find("wishes", "media_id", media);
            JsonObject scrip = scrip(standIn.store(), media, call.number("apply_userid", 0));
            if (wish == null || scrip == null || wish.get("userid").getAsLong() != viewer) {
                return Reply.fail(62007, "没有小纸条");
            }
            scrip.addProperty("apply_status", 1);
            JsonObject video = standIn.store().find("videos", "video_id", media);
            JsonObject card = StandIn.object("media_id", media, "media_type", wish.get("media_type"), "wish_title", wish.get("wish_title"),
                    "label_name", wish.has("label_name") ? wish.get("label_name").getAsString() : "",
                    "label_color", wish.has("label_color") ? wish.get("label_color").getAsString() : "",
                    "img_url", video == null ? "" : call.fileUrl(video.get("cover").getAsString()));
            MessagesApi.send(standIn, viewer, scrip.get("userid").getAsLong(), 6, card.toString(), "pass-" + media + "-" + scrip.get("userid"));
            return "";
        });
        // joining a daily wish (活动报名) and its owner's list of who joined
        standIn.on("/activity/daily/join", call -> {
            long viewer = standIn.viewer(call);
            String media = call.param("media_id", "");
            if (viewer == 0 || standIn.store().find("dailies", "daily_id", media) == null
                    && standIn.store().find("videos", "video_id", media) == null) {
                return Reply.fail(62003, "没有找到该心愿");
            }
            if (joined(standIn.store(), media, viewer) == null) {
                standIn.store().list("wish_joins").add(StandIn.object("media_id", media, "userid", viewer));
            }
            return Reply.status("");
        });
        standIn.on("/activity/daily/join_list", call -> {
            long viewer = standIn.viewer(call);
            JsonArray users = new JsonArray();
            for (JsonObject join : standIn.store().where("wish_joins", "media_id", call.param("media_id", ""))) {
                long userid = join.get("userid").getAsLong();
                JsonObject user = standIn.store().find("users", "userid", userid);
                users.add(StandIn.object("userid", userid, "nickname", user.get("nickname"), "school", user.get("school"),
                        "pic", call.fileUrl(user.get("pic").getAsString()), "gender", user.get("sex").getAsInt() == 1 ? 1 : 0,
                        "sign", user.get("sign"), "is_attention", FeedsApi.follows(standIn.store(), viewer, userid) ? 1 : 0));
            }
            return users;
        });
    }

    /** The wish of a daily or video, as MomentParser.parseWish reads it. */
    static JsonObject wish(Store store, JsonObject row, long viewer) {
        String media = row.has("daily_id") ? row.get("daily_id").getAsString() : row.get("media_id").getAsString();
        JsonObject type = store.find("wish_types", "label_id", row.has("label_id") ? row.get("label_id").getAsString() : "");
        int labelType = row.has("label_type") ? row.get("label_type").getAsInt() : type != null ? type.get("label_type").getAsInt()
                : row.has("choice") && row.getAsJsonArray("choice").size() > 0 ? 2 : 1;
        JsonObject wish = StandIn.object("wish_title", row.has("wish_title") ? row.get("wish_title") : row.get("daily_title"),
                "label_id", row.has("label_id") ? row.get("label_id").getAsString() : "", "label_type", labelType, "content", row.has("daily_content") ? row.get("daily_content").getAsString() : "",
                "reward", row.has("reward") ? row.get("reward").getAsString() : "",
                "join_count", store.where("wish_joins", "media_id", media).size() + store.where("scrips", "media_id", media).size(),
                "is_action", joined(store, media, viewer) != null || scrip(store, media, viewer) != null ? 1 : 0,
                "is_choice", voted(store, media, viewer) >= 0 ? 1 : 0, "choice_index", voted(store, media, viewer),
                "choice", choices(store, row, media));
        for (String field : new String[]{"label_name", "label_color", "action_name"}) {
            wish.addProperty(field, row.has(field) ? row.get(field).getAsString() : type != null ? type.get(field).getAsString() : "");
        }
        return wish;
    }

    /** The choices of a vote, each with its votes (index from 0). */
    private static JsonArray choices(Store store, JsonObject row, String media) {
        JsonArray choices = new JsonArray();
        if (row.has("choice")) {
            int index = 0;
            for (JsonElement title : row.getAsJsonArray("choice")) {
                int votes = 0;
                for (JsonObject vote : store.where("wish_votes", "media_id", media)) {
                    votes += vote.get("index").getAsInt() == index ? 1 : 0;
                }
                choices.add(StandIn.object("index", index++, "title", title, "vote_count", votes));
            }
        }
        return choices;
    }

    /** The index the user voted for, or -1. */
    private static int voted(Store store, String media, long user) {
        for (JsonObject vote : store.where("wish_votes", "media_id", media)) {
            if (vote.get("userid").getAsLong() == user) {
                return vote.get("index").getAsInt();
            }
        }
        return -1;
    }

    private static JsonObject joined(Store store, String media, long user) {
        for (JsonObject join : store.where("wish_joins", "media_id", media)) {
            if (join.get("userid").getAsLong() == user) {
                return join;
            }
        }
        return null;
    }

    private static JsonObject scrip(Store store, String media, long user) {
        for (JsonObject scrip : store.where("scrips", "media_id", media)) {
            if (scrip.get("userid").getAsLong() == user) {
                return scrip;
            }
        }
        return null;
    }

    /** A note with its applicant, as ScripEntity reads it. */
    private static JsonObject applicant(Store store, JsonObject scrip, Call call) {
        JsonObject user = store.find("users", "userid", scrip.get("userid").getAsLong());
        return StandIn.object("userid", scrip.get("userid"), "nickname", user.get("nickname"), "pic", call.fileUrl(user.get("pic").getAsString()),
                "gender", user.get("sex").getAsInt() == 1 ? 1 : 0, "school", user.get("school"), "master_status", 0,
                "apply_content", scrip.get("apply_content"), "apply_status", scrip.get("apply_status"));
    }
}
