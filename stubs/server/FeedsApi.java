// Part of the stand-in for the app's server (StandIn): the home and discovery feeds, topics, collections, ranks, PK, landmarks, search.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
        topics();
        collections();
        ranksAndPk();
        college();
        search();
        momentLists();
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
            return Reply.json(StandIn.object("code", 0, "status", 1, "data", list));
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
        // RecommendProtocol and VideoPageProtocol (the 关注 tab's users to follow): users whose videos are recommended,
        // whom the viewer doesn't follow
        StandIn.Handler recommended = call -> {
            long viewer = standIn.viewer(call);
            List<Long> ids = new ArrayList<Long>();
            for (JsonObject video : videos(row -> row.has("recommend") && row.get("recommend").getAsInt() == 1)) {
                long author = video.get("userid").getAsLong();
                if (!ids.contains(author) && author != viewer && !follows(store(), viewer, author)) {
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
        // FollowListProtocol (the 推荐 moments' card of users to follow): {"label_name","user_list"}, the users whom the
        // viewer doesn't follow who carry the first of the viewer's labels that others carry
        standIn.on("/label/rec/user", call -> {
            long viewer = standIn.viewer(call);
            JsonObject me = store().find("users", "userid", viewer);
            for (JsonElement label : labels(me)) {
                JsonArray users = new JsonArray();
                for (JsonObject row : rows("users", row -> row != me && !follows(store(), viewer, row.get("userid").getAsLong())
                        && labels(row).contains(label))) {
                    users.add(user(store(), row, call, viewer));
                }
                if (users.size() > 0) {
                    return Reply.status(StandIn.object("label_name", text(label.getAsJsonObject(), "label_name"), "user_list", users));
                }
            }
            return Reply.status(StandIn.object("label_name", "", "user_list", new JsonArray()));
        });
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
        // SpreadSchoolProtocol: the cash red-packet activity (spread.json, an object; the sample has none, so it is closed)
        standIn.on("/activity/spread_school_v2", call -> {
            JsonObject spread = store().object("spread");
            return Reply.status(StandIn.object("school_list", spread.has("school_list") ? spread.get("school_list") : new JsonArray(),
                    "is_open", spread.has("is_open") ? text(spread, "is_open") : "0", "start_time", text(spread, "start_time"),
                    "end_time", text(spread, "end_time"), "desc", text(spread, "desc")));
        });
        // SignInfoProtocol: {"status":1,"show_type","data":{count, signState, start_date, end_date}}, the signed-in user's days
        // signed in the red-packet activity; while it runs for the user's school (open, or in its school_list), the day's
        // first request signs the day (the run's "signs"), and show_type 1 has the app show them
        standIn.on("/sign_info/get", call -> {
            JsonObject user = ProfileApi.signedIn(standIn, call);
            JsonObject spread = store().object("spread");
            if (user == null || text(spread, "start_time").isEmpty()) {
                return Reply.fail(user == null ? 1100005 : 20006, user == null ? "请重新登录" : "活动不存在");
            }
            String now = java.time.LocalDateTime.now().toString().replace('T', ' ');
            String today = now.substring(0, 10);
            String start = text(spread, "start_time").substring(0, 10);
            String end = text(spread, "end_time").substring(0, 10);
            boolean runs = now.compareTo(text(spread, "start_time")) >= 0 && now.compareTo(text(spread, "end_time")) <= 0
                    && ("1".equals(text(spread, "is_open")) || (spread.has("school_list")
                    && spread.getAsJsonArray("school_list").contains(new JsonPrimitive(text(user, "school")))));
            long id = user.get("userid").getAsLong();
            if (runs && store().where("signs", "userid", id).stream().noneMatch(sign -> today.equals(text(sign, "day")))) {
                store().list("signs").add(StandIn.object("userid", id, "day", today));
            }
            int count = 0;
            boolean signedToday = false;
            for (JsonObject sign : store().where("signs", "userid", id)) {
                count += text(sign, "day").compareTo(start) >= 0 && text(sign, "day").compareTo(end) <= 0 ? 1 : 0;
                signedToday |= today.equals(text(sign, "day"));
            }
            return Reply.json(StandIn.object("status", 1, "errcode", 0, "show_type", runs ? 1 : 0, "data", StandIn.object(
                    "count", count, "signState", signedToday ? 1 : 0, "start_date", start, "end_date", end)));
        });
        // SplashHandler: {"status":1,"data":<the splash, or null: none>}
        standIn.on("/config/splash", call -> Reply.json(StandIn.object("code", 0, "status", 1,
                "data", store().object("config").has("splash") ? store().object("config").get("splash") : JsonNull.INSTANCE)));
        // ShortVideoConfig's record entry switches
        standIn.on("/video/record/entry", call -> StandIn.object("enable", true, "enableWhitelist", false));
    }

    /**
     * Topics: a topic's videos (hot or latest), its head, the hot topics with their first videos, a school's topics;
     * the publish page's latest topics and its picker's topics.
     */
    private void topics() {
        // TopicListRequest: {"status":1,"data":[videos],"info":the topic}; data_type 1 the most liked first, 2 the newest
        standIn.on("/topic/list_video", call -> {
            long viewer = standIn.viewer(call);
            JsonObject topic = store().find("topics", "topic_id", call.param("topic_id", ""));
            if (topic == null) {
                return Reply.fail(20006, "话题不存在");
            }
            String school = call.param("school", "");
            List<JsonObject> rows = videos(row -> topic.get("topic_id").getAsString().equals(text(row, "topic_id"))
                    && (school.isEmpty() || school.equals(schoolOf(row))));
            if (call.number("data_type", 1) == 1) {
                rows.sort(Comparator.comparingInt((JsonObject row) -> likes(row)).reversed());
            }
            return Reply.json(StandIn.object("status", 1, "errcode", 0, "data", list(page(rows, call, "page", PAGE), call, viewer),
                    "info", topic(topic, call, viewer)));
        });
        // TopicDetailRequest (the topic collection's head)
        standIn.on("/topic/detail", call -> {
            JsonObject topic = store().find("topics", "topic_id", call.param("topic_id", ""));
            if (topic == null) {
                return Reply.fail(20006, "话题不存在");
            }
            JsonObject author = store().find("users", "userid", text(topic, "userid"));
            return StandIn.object("topic_id", topic.get("topic_id").getAsString(), "title", text(topic, "title"),
                    "originator", author == null ? "" : text(author, "nickname"), "kugou_id", author == null ? 0 : author.get("userid").getAsLong(),
                    "participants", participants(topic), "mark", text(topic, "desc"), "link", "", "img", call.fileUrl(text(topic, "cover")));
        });
        // The hot topics (the 推荐 feed's topic section, 热门话题), and a school's topics (the college page): [{info, list: [videos]}]
        StandIn.Handler topicsWithVideos = call -> {
            long viewer = standIn.viewer(call);
            String school = call.param("school", "");
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject topic : rows("topics", row -> true)) {
                List<JsonObject> videos = videos(row -> topic.get("topic_id").getAsString().equals(text(row, "topic_id"))
                        && (school.isEmpty() || school.equals(schoolOf(row))));
                if (!videos.isEmpty()) {
                    topics.add(StandIn.object("info", topic(topic, call, viewer), "list", list(videos, call, viewer)));
                }
            }
            topics.sort(Comparator.comparingInt((JsonObject topic) -> topic.getAsJsonArray("list").size()).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject topic : page(topics, call, "page", PAGE)) {
                answer.add(topic);
            }
            return answer;
        };
        standIn.on("/topic/list_recommend_all", topicsWithVideos);
        standIn.on("/topic/list_recommend", topicsWithVideos);
        // TopicListProtocol (VideoTopicListActivity): {hasNext, list: [{id, title, mark, participants, videos}]}, the videos as OpusInfo's fields
        standIn.on("/mfx-shortvideo/topic/list/page", call -> {
            long viewer = standIn.viewer(call);
            List<JsonObject> topics = rows("topics", row -> true);
            JsonArray list = new JsonArray();
            for (JsonObject topic : page(topics, call, "page", PAGE)) {
                JsonArray videos = new JsonArray();
                for (JsonObject row : videos(row -> topic.get("topic_id").getAsString().equals(text(row, "topic_id")))) {
                    videos.add(opus(video(store(), row, call, viewer)));
                }
                list.add(StandIn.object("id", topic.get("topic_id").getAsString(), "title", text(topic, "title"),
                        "mark", text(topic, "desc"), "participants", participants(topic), "videos", videos));
            }
            return StandIn.object("hasNext", call.number("page", 1) * PAGE < topics.size(), "list", list);
        });
        // TopicItemsProtocol (the publish page's latest topics): [{id, title, mark, audios: [{audio_id, hash}]}], those with the song sent
        standIn.on("/topic/items", call -> {
            String audio = call.param("audioId", "");
            JsonArray list = new JsonArray();
            for (JsonObject topic : rows("topics", row -> true)) {
                JsonArray audios = new JsonArray();
                boolean withSong = audio.isEmpty();
                for (JsonObject video : videos(row -> text(topic, "topic_id").equals(text(row, "topic_id")))) {
                    JsonObject song = store().find("songs", "audio_id", text(video, "audio_id"));
                    JsonObject info = song == null ? null : StandIn.object("audio_id", song.get("audio_id").getAsInt(), "hash", text(song, "hash"));
                    if (info != null && !audios.contains(info)) {
                        audios.add(info);
                        withSong |= text(song, "audio_id").equals(audio);
                    }
                }
                if (withSong) {
                    list.add(StandIn.object("id", text(topic, "topic_id"), "title", text(topic, "title"), "mark", text(topic, "desc"), "audios", audios));
                }
            }
            return list;
        });
        // SchoolHotTopicRequest (the topic picker): [topics] as TopicEntity reads them, the most used (at the school sent) first
        standIn.on("/topic/list", call -> {
            long viewer = standIn.viewer(call);
            String school = call.param("school", "");
            List<JsonObject> topics = rows("topics", row -> true);
            topics.sort(Comparator.comparingInt((JsonObject topic) -> videos(row -> text(topic, "topic_id").equals(text(row, "topic_id"))
                    && (school.isEmpty() || school.equals(schoolOf(row)))).size()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject topic : page(topics, call, "page", PAGE)) {
                list.add(topic(topic, call, viewer));
            }
            return list;
        });
        // TopicSearchProtocol (the publish page's topic picker): the topics whose title holds the word
        standIn.on("/topic/search", call -> {
            String word = call.param("kw", "");
            JsonArray list = new JsonArray();
            for (JsonObject topic : rows("topics", row -> !word.isEmpty() && text(row, "title").contains(word))) {
                list.add(topic(topic, call, standIn.viewer(call)));
            }
            return list;
        });
    }

    /** Collections: the videos made with a song (hot, newest), a video's costars, the category pages. */
    private void collections() {
        // AudioListProtocol: [videos] made with the song
        standIn.on("/video/audio/hot", call -> {
            List<JsonObject> rows = videos(row -> call.param("audio_id", "").equals(text(row, "audio_id")));
            rows.sort(Comparator.comparingInt((JsonObject row) -> likes(row)).reversed());
            return list(page(rows, call, "page", PAGE), call, standIn.viewer(call));
        });
        standIn.on("/video/audio/new", call -> list(page(videos(row -> call.param("audio_id", "").equals(text(row, "audio_id"))),
                call, "page", PAGE), call, standIn.viewer(call)));
        // CostarListRequest: [videos] made together with the video (their costar_id)
        standIn.on("/video/with/costar", call -> list(page(videos(row -> call.param("audio_id", "").equals(text(row, "costar_id"))),
                call, "page", PAGE), call, standIn.viewer(call)));
        // The categories (CategoryCache): a category is a topic; [{id, name, ico}]
        standIn.on("/video/catalogs", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject topic : rows("topics", row -> true)) {
                list.add(StandIn.object("id", topic.get("topic_id").getAsInt(), "name", text(topic, "title"), "ico", call.fileUrl(text(topic, "cover"))));
            }
            return list;
        });
        // The category pages' lists (CategorySubDelegate): {hasNext, list: [OpusInfo's fields]}
        standIn.on("/video/catalog/list", call -> opusPage(videos(row -> call.param("cid", "").equals(text(row, "topic_id"))), call));
        standIn.on("/video/latest", call -> opusPage(videos(row -> true), call));
        standIn.on("/video/daily", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : videos(row -> row.has("recommend") && row.get("recommend").getAsInt() == 1)) {
                list.add(opus(video(store(), row, call, standIn.viewer(call))));
            }
            return list;
        });
    }

    /** Ranks and PK: the boys' and girls' ranks of a school, entering a work; a PK's detail, schools, works, rank, votes. */
    private void ranksAndPk() {
        // RankListProtocol: {"status":1,"data":[rank videos],"info":the rank}; gender 1 the boys, 0 the girls, by votes
        standIn.on("/boys/girls/rank/list", call -> {
            String school = call.param("school", "");
            int sex = call.number("gender", 0) == 1 ? 1 : 0;
            List<JsonObject> rows = videos(row -> row.has("god_gender") && row.get("god_gender").getAsInt() == call.number("gender", 0)
                    && school.equals(schoolOf(row)) && sexOf(row) == sex);
            rows.sort(Comparator.comparingInt((JsonObject row) -> godVotes(row)).reversed());
            JsonArray data = new JsonArray();
            int rank = (int) ((call.number("page", 1) - 1) * PAGE);
            for (JsonObject row : page(rows, call, "page", PAGE)) {
                JsonObject video = video(store(), row, call, standIn.viewer(call));
                video.addProperty("god_votes", godVotes(row));
                video.addProperty("ranking", String.valueOf(++rank));
                data.add(video);
            }
            // info: the rank of the period asked (type 0 this week, 1 this month, 3 last week, 4 last month) and the
            // viewer's standing in it; one may enter who is of the school and the rank's sex
            long type = call.number("type", 0);
            long viewer = standIn.viewer(call);
            JsonObject me = store().find("users", "userid", viewer);
            int mine = -1;
            for (int i = 0; i < rows.size() && mine < 0; i++) {
                mine = text(rows.get(i), "userid").equals(String.valueOf(viewer)) ? i : -1;
            }
            boolean canEnter = me != null && mine < 0 && school.equals(text(me, "school")) && text(me, "sex").equals(String.valueOf(sex));
            JsonObject info = StandIn.object("can_save", canEnter ? 1 : 0, "tips", canEnter ? "" : "本校同学才能报名，每人一个作品",
                    "is_match", mine >= 0 ? 1 : 0, "ranking", String.valueOf(mine + 1), "god_votes", mine >= 0 ? godVotes(rows.get(mine)) : 0,
                    "nickname", me == null ? "" : text(me, "nickname"), "pic", me == null ? "" : call.fileUrl(text(me, "pic")),
                    "rules", "每周按票数排名", "rules_desc", "本校同学上传作品参加，票数最多者上榜", "rank_time", type == 1 ? "本月" : type == 3 ? "上周" : type == 4 ? "上月" : "本周");
            return Reply.json(StandIn.object("status", 1, "errcode", 0, "data", data, "info", info, "data_count", rows.size()));
        });
        // RankVoteProtocol (BGRankOpusActivity): the signed-in user enters a work of theirs in the school's rank
        standIn.on("/god/video/save", call -> {
            long viewer = standIn.viewer(call);
            JsonObject video = store().find("videos", "video_id", call.param("video_id", ""));
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (video == null || video.get("userid").getAsLong() != viewer) {
                return Reply.fail(20007, "只能用自己的作品报名");
            }
            video.addProperty("god_video", 1);
            video.addProperty("god_gender", call.number("gender", 0));
            return JsonNull.INSTANCE;
        });
        // ActivityInfoRequest: {"data": the PK}
        standIn.on("/pk/detail", call -> {
            JsonObject pk = store().find("pk", "activity_id", call.param("activity_id", ""));
            return pk == null ? Reply.fail(20006, "活动不存在") : pk(pk, call);
        });
        // ActivityDetailRequest: {"status":1,"data":[the schools of the PK's works]}
        standIn.on("/pk/school/list", call -> {
            JsonArray schools = new JsonArray();
            for (JsonObject row : store().where("videos", "activity_id", call.param("activity_id", ""))) {
                if (!schools.contains(new JsonPrimitive(schoolOf(row)))) {
                    schools.add(schoolOf(row));
                }
            }
            return Reply.json(StandIn.object("code", 0, "status", 1, "data", schools));
        });
        // IsApplyRequest: the music league's sign-up, which the stand-in holds none of
        standIn.on("/pk/apply", call -> StandIn.object("is_apply", false, "jump_url", "", "alert", ""));
        // VideoListRequest: a PK's works, newest first (opus) or by votes (rank), of a city or school
        StandIn.Handler pkWorks = call -> {
            String city = call.param("city", "");
            String school = call.param("school", "");
            List<JsonObject> rows = videos(row -> call.param("activity_id", "").equals(text(row, "activity_id"))
                    && (city.isEmpty() || city.equals(cityOf(row))) && (school.isEmpty() || school.equals(schoolOf(row))));
            if (call.path.endsWith("rank/list")) {
                rows.sort(Comparator.comparingInt((JsonObject row) -> votes(row)).reversed());
            }
            List<JsonObject> entered = videos(row -> call.param("activity_id", "").equals(text(row, "activity_id")));
            JsonArray list = new JsonArray();
            int rank = (int) ((call.number("page", 1) - 1) * PAGE);
            for (JsonObject row : page(rows, call, "page", PAGE)) {
                JsonObject video = video(store(), row, call, standIn.viewer(call));
                video.addProperty("ranking", String.valueOf(++rank));
                video.addProperty("numbers", entered.size() - entered.indexOf(row));
                list.add(video);
            }
            return list;
        };
        standIn.on("/pk/opus/list", pkWorks);
        standIn.on("/pk/rank/list", pkWorks);
        // VideoInfoRequest (the player's PK line): a work's PK, its place by votes among the PK's works, its votes
        standIn.on("/pk/video/info", call -> {
            JsonObject video = store().find("videos", "video_id", call.param("video_id", ""));
            JsonObject pk = video == null ? null : store().find("pk", "activity_id", text(video, "activity_id"));
            if (pk == null) {
                return Reply.fail(20006, "活动不存在");
            }
            List<JsonObject> rows = videos(row -> text(pk, "activity_id").equals(text(row, "activity_id")));
            rows.sort(Comparator.comparingInt((JsonObject row) -> votes(row)).reversed());
            return StandIn.object("activity_id", pk.get("activity_id"), "activity_name", text(pk, "activity_name"),
                    "ranking", String.valueOf(rows.indexOf(video) + 1), "votes", votes(video));
        });
        // ActivityVideoEnrollRequest (the PK lists' vote): each user has VOTES_A_DAY votes a day in a PK, while it runs;
        // data: the votes left today
        standIn.on("/pk/opus/vote", call -> {
            long viewer = standIn.viewer(call);
            String id = call.param("video_id", "");
            JsonObject video = store().find("videos", "video_id", id);
            JsonObject pk = store().find("pk", "activity_id", call.param("activity_id", ""));
            String now = java.time.LocalDateTime.now().toString().replace('T', ' ');
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (pk == null || video == null || !text(pk, "activity_id").equals(text(video, "activity_id"))) {
                return Reply.fail(20008, "作品不在这个PK里");
            } else if (now.compareTo(text(pk, "start_time")) < 0) {
                return Reply.fail(55002, "比赛未开始");
            } else if (now.compareTo(text(pk, "end_time")) > 0) {
                return Reply.fail(55003, "比赛已结束");
            }
            String today = now.substring(0, 10);
            int used = 0;
            for (JsonObject vote : store().where("pk_votes", "userid", viewer)) {
                if (today.equals(text(vote, "day")) && text(pk, "activity_id").equals(text(vote, "activity_id"))) {
                    used++;
                }
            }
            if (used >= VOTES_A_DAY) {
                return Reply.fail(55006, "今日没有剩余票数");
            }
            store().list("pk_votes").add(StandIn.object("video_id", id, "activity_id", text(pk, "activity_id"), "userid", viewer, "day", today));
            return VOTES_A_DAY - used - 1;
        });
        // VideoListRequest (the works to choose from for a PK or a rank): a user's public videos, newest first, after the video_id
        standIn.on("/v1/user/video/list/public", call -> {
            List<JsonObject> rows = videos(row -> text(row, "userid").equals(call.param("userid", "")));
            int from = 0;
            for (int i = 0; i < rows.size() && !call.param("video_id", "").isEmpty(); i++) {
                if (call.param("video_id").equals(text(rows.get(i), "video_id"))) {
                    from = i + 1;
                }
            }
            return list(rows.subList(from, Math.min(rows.size(), from + PAGE)), call, standIn.viewer(call));
        });
        // ActivityVideoSubmitRequest (PKOpusActivity): the signed-in user enters a work of theirs in the PK
        standIn.on("/pk/video/publish", call -> {
            long viewer = standIn.viewer(call);
            JsonObject video = store().find("videos", "video_id", call.param("video_id", ""));
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (video == null || video.get("userid").getAsLong() != viewer) {
                return Reply.fail(20007, "只能用自己的作品参加");
            } else if (store().find("pk", "activity_id", call.param("activity_id", "")) == null) {
                return Reply.fail(20006, "活动不存在");
            }
            video.addProperty("activity_id", Long.parseLong(call.param("activity_id")));
            video.addProperty("is_pk", 1);
            return JsonNull.INSTANCE;
        });
    }

    /** A school's page (CollegeVideoActivity): its brand, top users, landmarks; a landmark's detail and videos, adding and editing one. */
    private void college() {
        // CollegeDetailRequest: {banner, school_badge, school, school_desc}; 20006 for a school the data lacks
        standIn.on("/college/brand", call -> {
            JsonObject school = store().find("schools", "school_name", call.param("school", ""));
            return school == null ? Reply.fail(20006, "暂无此高校") : StandIn.object("banner", call.fileUrl(text(school, "logo")),
                    "school_badge", call.fileUrl(text(school, "logo")), "school", text(school, "school_name"), "school_desc", text(school, "desc"));
        });
        // SchoolTypeRequest: {"status":1,"boy":[users],"girl":[users]}, the school's users by their videos' likes
        standIn.on("/college/rank", call -> {
            String school = call.param("school", "");
            if (store().find("schools", "school_name", school) == null) {
                return Reply.json(StandIn.object("code", 0, "status", 0, "error_code", 20006, "error_msg", "暂无此高校"));
            }
            List<JsonObject> users = rows("users", row -> school.equals(text(row, "school")));
            users.sort(Comparator.comparingInt((JsonObject row) -> {
                int sum = 0;
                for (JsonObject video : store().where("videos", "userid", row.get("userid").getAsString())) {
                    sum += likes(video);
                }
                return sum;
            }).reversed());
            JsonArray boys = new JsonArray();
            JsonArray girls = new JsonArray();
            for (JsonObject user : users) {
                (text(user, "sex").equals("1") ? boys : girls).add(StandIn.object("userid", user.get("userid").getAsLong(),
                        "nickname", text(user, "nickname"), "pic", call.fileUrl(text(user, "pic"))));
            }
            return Reply.json(StandIn.object("code", 0, "status", 1, "boy", boys, "girl", girls));
        });
        // SchoolRequest: [landmarks] of the school
        standIn.on("/college/landmark", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject row : rows("landmarks", row -> call.param("school", "").equals(text(row, "school")))) {
                list.add(landmark(row, call));
            }
            return list;
        });
        // LandmarkDetailRequest: the landmark
        standIn.on("/college/landmark_detail", call -> {
            JsonObject row = store().find("landmarks", "landmark_id", call.param("landmark_id", ""));
            return row == null ? Reply.fail(20006, "地标不存在") : landmark(row, call);
        });
        // LandmarkPageRequest: [videos] shot at the landmark, newest first
        standIn.on("/college/landmark_video_list", call -> list(page(videos(row -> call.param("landmark_id", "").equals(text(row, "landmark_id"))),
                call, "page", PAGE), call, standIn.viewer(call)));
        // SchoolLandmarkSubmit: a new landmark of the school, by the signed-in user; data: its id
        standIn.on("/college/landmark_add", call -> {
            long viewer = standIn.viewer(call);
            if (viewer == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (call.param("landmark_name", "").isEmpty()) {
                return Reply.fail(20011, "地标名称不能为空");
            }
            long id = 0;
            for (JsonObject row : rows("landmarks", row -> true)) {
                id = Math.max(id, row.get("landmark_id").getAsLong());
            }
            store().list("landmarks").add(StandIn.object("landmark_id", id + 1, "school", call.param("school", ""),
                    "landmark_name", call.param("landmark_name"), "landmark_desc", call.param("landmark_desc", ""),
                    "landmark_pic", call.param("landmark_pic", ""), "userid", viewer, "type", 0));
            return String.valueOf(id + 1);
        });
        // LandmarkUploadRequest: the landmark's new name, description and picture; {"status":1,"data":its id}
        standIn.on("/college/landmark_update", call -> {
            JsonObject row = store().find("landmarks", "landmark_id", call.param("landmark_id", ""));
            if (standIn.viewer(call) == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (row == null) {
                return Reply.fail(20006, "地标不存在");
            }
            for (String field : new String[]{"landmark_name", "landmark_desc", "landmark_pic"}) {
                if (!call.param(field, "").isEmpty()) {
                    row.addProperty(field, call.param(field));
                }
            }
            return Reply.status(text(row, "landmark_id"));
        });
    }

    /** Search: songs by name or singer (SVSearchActivity), people by city, school and gender (the discovery's matcher). */
    private void search() {
        // SearchRequest: {hasNext, list: [songs]}; an empty word finds nothing
        standIn.on("/audio/search", call -> {
            String word = call.param("keyword", "");
            List<JsonObject> rows = rows("songs", row -> !word.isEmpty()
                    && (text(row, "audio_name").contains(word) || text(row, "author_name").contains(word)));
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows, call, "page", PAGE)) {
                list.add(StandIn.object("audio_id", text(row, "audio_id"), "audio_name", text(row, "audio_name"),
                        "singer_name", text(row, "author_name"), "nickname", text(row, "author_name"),
                        "cover", call.fileUrl(text(row, "cover")), "audio_img", call.fileUrl(text(row, "cover")),
                        "audio_timelength", row.get("timelength").getAsInt() * 1000, "duration", text(row, "timelength"),
                        "filename", text(row, "hash"), "status", 1));
            }
            return StandIn.object("hasNext", call.number("page", 1) * PAGE < rows.size(), "list", list);
        });
        // UserSearchRequest (the discovery's people matcher): the users of the city, school and gender asked (1 boys,
        // 0 girls), of the body's entry year (grade; 2013 stands for that year and before) and carrying each of its
        // labels (label_list), but the viewer; {"status":1,"data":[users]}. The app encodes the city once more than the form does.
        standIn.on("/search/user", call -> {
            long viewer = standIn.viewer(call);
            String city = java.net.URLDecoder.decode(call.param("city", ""), "UTF-8");
            String school = call.param("school", "");
            String gender = call.param("gender", "");
            String sex = gender.equals("1") || gender.equals("0") ? gender : "";
            String grade = call.param("grade", "");
            JsonArray labels = JsonParser.parseString(call.param("label_list", "[]")).getAsJsonArray();
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows("users", row -> row.get("userid").getAsLong() != viewer
                    && (city.isEmpty() || city.equals(text(row, "city"))) && (school.isEmpty() || school.equals(text(row, "school")))
                    && (sex.isEmpty() || sex.equals(text(row, "sex")))
                    && (grade.isEmpty() || grade.equals(text(row, "grade")) || grade.equals("2013") && !text(row, "grade").isEmpty() && text(row, "grade").compareTo(grade) < 0)
                    && carries(row, labels)), call, "page", PAGE)) {
                JsonObject user = user(store(), row, call, viewer);
                user.addProperty("gender", text(row, "sex").equals("1") ? 1 : 0);
                user.addProperty("area_name", text(row, "city"));
                list.add(user);
            }
            return Reply.json(StandIn.object("code", 0, "status", 1, "data", list));
        });
    }

    /** The moment lists of the PK tab (the wishes) and of a school's page, in MomentsApi's moment form. */
    private void momentLists() {
        // PageListProtocol (the PK tab below its headers): the wishes, newest first, by page
        standIn.on("/activity/daily/list", call -> page(wishMoments(call, user -> true), call, "page", PAGE));
        // CollegeListProtocol (the PK tab's filter, or the located city): the wishes of a school, city or wish label
        standIn.on("/activity/daily/search", call -> {
            String school = call.param("school", "");
            String city = call.param("city", "");
            String label = call.param("label_id", "");
            return page(wishMoments(call, wish -> (school.isEmpty() || school.equals(wish[0]))
                    && (city.isEmpty() || city.equals(wish[1])) && (label.isEmpty() || label.equals(wish[2]))), call, "page", PAGE);
        });
        // SchoolSubmitProtocol (a school's page): its videos and its users' dailies, newest first, after the moment media_id
        standIn.on("/school/daily", call -> {
            long viewer = standIn.viewer(call);
            String school = call.param("school", "");
            List<JsonObject> moments = new ArrayList<JsonObject>();
            for (JsonObject video : videos(row -> school.equals(schoolOf(row)))) {
                moments.add(MomentsApi.video(store(), video, call, viewer));
            }
            for (JsonObject daily : rows("dailies", row -> text(row, "daily_status").equals("1"))) {
                JsonObject author = store().find("users", "userid", text(daily, "userid"));
                if (author != null && school.equals(text(author, "school"))) {
                    moments.add(MomentsApi.daily(store(), daily, call, viewer));
                }
            }
            moments.sort(Comparator.comparing((JsonObject moment) -> text(moment, "add_time")).reversed());
            String after = call.param("media_id", "");
            int from = 0;
            for (int i = 0; i < moments.size() && !after.isEmpty(); i++) {
                JsonObject media = moments.get(i).has("d_video") ? moments.get(i).getAsJsonObject("d_video") : moments.get(i).getAsJsonObject("d_daily");
                if (after.equals(text(media, "video_id")) || after.equals(text(media, "daily_id"))) {
                    from = i + 1;
                }
            }
            JsonArray list = new JsonArray();
            moments.subList(from, Math.min(from + PAGE, moments.size())).forEach(list::add);
            return list;
        });
    }

    /**
     * The wishes as moments, newest first: a video's wish (wishes.json) as the video's moment with the wish, a
     * daily with a wish label as the daily's. The test gets {school, city, label_id} of each.
     */
    List<JsonObject> wishMoments(Call call, Predicate<String[]> test) {
        long viewer = standIn.viewer(call);
        List<JsonObject> moments = new ArrayList<JsonObject>();
        for (JsonObject wish : rows("wishes", row -> true)) {
            JsonObject video = store().find("videos", "video_id", text(wish, "media_id"));
            JsonObject author = store().find("users", "userid", text(wish, "userid"));
            if (video != null && author != null && test.test(new String[]{text(author, "school"), text(author, "city"), text(wish, "label_id")})) {
                JsonObject moment = MomentsApi.video(store(), video, call, viewer);
                moment.add("d_wish", WishesApi.wish(store(), wish, viewer));
                moment.addProperty("add_time", text(wish, "add_time"));
                moments.add(moment);
            }
        }
        for (JsonObject daily : rows("dailies", row -> !text(row, "label_id").isEmpty() && text(row, "daily_status").equals("1"))) {
            JsonObject author = store().find("users", "userid", text(daily, "userid"));
            if (author != null && test.test(new String[]{text(author, "school"), text(author, "city"), text(daily, "label_id")})) {
                moments.add(MomentsApi.daily(store(), daily, call, viewer));
            }
        }
        moments.sort(Comparator.comparing((JsonObject moment) -> text(moment, "add_time")).reversed());
        return moments;
    }

    /** Each PK vote a user has a day. */
    static final int VOTES_A_DAY = 5;

    /** A field of a row as text, "" when missing. */
    static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The videos as the lists read them. */
    JsonArray list(List<JsonObject> rows, Call call, long viewer) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(video(store(), row, call, viewer));
        }
        return list;
    }

    /** {hasNext, list} of the videos in OpusInfo's own field names, the form that Gson fills OpusInfo from. */
    JsonObject opusPage(List<JsonObject> rows, Call call) {
        JsonArray list = new JsonArray();
        for (JsonObject row : page(rows, call, "page", (int) call.number("size", PAGE))) {
            list.add(opus(video(store(), row, call, standIn.viewer(call))));
        }
        return StandIn.object("hasNext", call.number("page", 1) * call.number("size", PAGE) < rows.size(), "list", list);
    }

    /** A video of the lists (video(...)) in OpusInfo's field names. */
    static JsonObject opus(JsonObject video) {
        String[][] names = {{"video_id", "id"}, {"video_title", "title"}, {"video_desc", "video_desc"}, {"video_hash", "filename"},
            {"video_bss_img", "list_cover"}, {"video_timelength", "video_duration"}, {"add_time", "add_time"}, {"userid", "user_id"},
            {"userid", "kugou_id"}, {"nickname", "nick_name"}, {"pic", "img"}, {"url", "link"}, {"is_follow", "is_follow"},
            {"love", "is_like"}, {"audio_id", "audio_id"}, {"audio_name", "song"}, {"audio_img", "song_cover"}, {"likes", "likes"},
            {"views", "views"}, {"comment", "comments"}, {"school", "college_name"}, {"topic_id", "topic_id"},
            {"topic_title", "topic_title"}, {"votes", "votes"}};
        JsonObject opus = new JsonObject();
        for (String[] name : names) {
            if (video.has(name[0])) {
                opus.add(name[1], video.get(name[0]));
            }
        }
        opus.addProperty("status", 1);
        return opus;
    }

    /** A topic as TopicEntity reads it, with its starter and videos' count. */
    JsonObject topic(JsonObject row, Call call, long viewer) {
        JsonObject author = store().find("users", "userid", text(row, "userid"));
        return StandIn.object("topic_id", text(row, "topic_id"), "topic_title", text(row, "title"), "topic_desc", text(row, "desc"),
                "topic_total", store().where("videos", "topic_id", text(row, "topic_id")).size(), "topic_type", 0,
                "userid", author == null ? 0 : author.get("userid").getAsLong(), "nickname", author == null ? "" : text(author, "nickname"),
                "pic", call.fileUrl(author == null ? text(row, "cover") : text(author, "pic")),
                "is_attention", author != null && follows(store(), viewer, author.get("userid").getAsLong()) ? 1 : 0);
    }

    /** The users who made videos of a topic. */
    int participants(JsonObject topic) {
        List<String> users = new ArrayList<String>();
        for (JsonObject video : store().where("videos", "topic_id", text(topic, "topic_id"))) {
            if (!users.contains(text(video, "userid"))) {
                users.add(text(video, "userid"));
            }
        }
        return users.size();
    }

    /** A landmark as LandMarkEntity reads it, with its author, its videos' count and the newest one's cover. */
    JsonObject landmark(JsonObject row, Call call) {
        JsonObject landmark = row.deepCopy();
        String pic = text(row, "landmark_pic");
        landmark.addProperty("landmark_pic", pic.isEmpty() || pic.startsWith("http") ? pic : call.fileUrl(pic));
        List<JsonObject> videos = videos(video -> text(row, "landmark_id").equals(text(video, "landmark_id")));
        landmark.addProperty("video_count", videos.size());
        landmark.addProperty("video_pic", videos.isEmpty() ? "" : call.fileUrl(text(videos.get(0), "cover")));
        JsonObject author = store().find("users", "userid", text(row, "userid"));
        landmark.addProperty("nickname", author == null ? "" : text(author, "nickname"));
        return landmark;
    }

    /** The school of a video: its school_id's in schools.json, else its author's. */
    String schoolOf(JsonObject video) {
        JsonObject school = store().find("schools", "school_id", text(video, "school_id"));
        if (school != null) {
            return text(school, "school_name");
        }
        JsonObject author = store().find("users", "userid", text(video, "userid"));
        return author == null ? "" : text(author, "school");
    }

    /** The city of a video's author. */
    String cityOf(JsonObject video) {
        JsonObject author = store().find("users", "userid", text(video, "userid"));
        return author == null ? "" : text(author, "city");
    }

    /** The sex of a video's author (1 male, 0 female; -1 unknown). */
    int sexOf(JsonObject video) {
        JsonObject author = store().find("users", "userid", text(video, "userid"));
        return author == null || !author.has("sex") ? -1 : author.get("sex").getAsInt();
    }

    int likes(JsonObject video) {
        return (video.has("likes") ? video.get("likes").getAsInt() : 0) + store().where("likes", "video_id", text(video, "video_id")).size();
    }

    /** A PK work's votes: the data's and the run's. */
    int votes(JsonObject video) {
        return (video.has("votes") ? video.get("votes").getAsInt() : 0) + store().where("pk_votes", "video_id", text(video, "video_id")).size();
    }

    /** A rank work's votes. */
    static int godVotes(JsonObject video) {
        return video.has("god_votes") ? video.get("god_votes").getAsInt() : 0;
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

    /** A user row's labels ({"label_id","label_type","label_name"}), none for no row. */
    static JsonArray labels(JsonObject user) {
        return user != null && user.has("label") ? user.getAsJsonArray("label") : new JsonArray();
    }

    /** Whether a user row carries each of the labels whose ids (as text) the array holds. */
    static boolean carries(JsonObject user, JsonArray ids) {
        JsonArray own = new JsonArray();
        for (JsonElement label : labels(user)) {
            own.add(text(label.getAsJsonObject(), "label_id"));
        }
        for (JsonElement id : ids) {
            if (!own.contains(id)) {
                return false;
            }
        }
        return true;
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
        video.addProperty("votes", (row.has("votes") ? row.get("votes").getAsInt() : 0) + store.where("pk_votes", "video_id", id).size());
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
