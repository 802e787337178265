// Part of the stand-in for the app's server (StandIn): songs, singers, catalogues, lyrics, accompaniments, original music, MVs.
// Songs are songs.json's rows (and the originals that users publish in the run); catalogue tags are
// song_tags.json, singers singers.json (a singer's songs are those under the singer's name), the
// singer catalogues singer_catalogs.json, lyrics lyrics.json (LRC text); likes are kept in song_likes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MusicApi {
    private final StandIn standIn;

    public MusicApi(StandIn standIn) {
        this.standIn = standIn;
        // the song choice: catalogue tags, the recommended list, a tag's list (its search is FeedsApi's)
        standIn.on("/audio/all/tag", call -> {
            JsonArray tags = new JsonArray();
            for (JsonElement tag : store().list("song_tags")) {
                JsonObject row = tag.getAsJsonObject().deepCopy();
                row.remove("audio_ids");
                row.addProperty("ico", call.fileUrl(row.get("ico").getAsString()));
                tags.add(row);
            }
            return Reply.status(tags);
        });
        standIn.on("/audio/recomment/list", call -> Reply.status(songs(page(store().list("songs"), call), call)));
        standIn.on("/query/music/list", call -> {
            JsonObject tag = store().find("song_tags", "tag_id", call.param("tag_id", ""));
            List<JsonElement> rows = new ArrayList<JsonElement>();
            for (JsonElement id : tag == null ? new JsonArray() : tag.getAsJsonArray("audio_ids")) {
                rows.add(store().find("songs", "audio_id", id.getAsString()));
            }
            return Reply.status(songs(page(rows, call), call));
        });
        // a song's details, by id or hash, and as the song's page reads them
        standIn.on("/audio/get", call -> {
            JsonObject row = store().find("songs", "audio_id", call.param("id", ""));
            if (row == null) {
                row = store().find("songs", "hash", call.param("hash", ""));
            }
            return row == null ? Reply.fail(404, "歌曲不存在") : song(row, call);
        });
        standIn.on("/audio/info", call -> {
            JsonObject row = store().find("songs", "audio_id", call.param("audio_id", ""));
            return row == null ? Reply.fail(404, "歌曲不存在") : Reply.status(song(row, call));
        });
        // likes: the viewer's liked songs, newest first, continuing after the audio_id given
        standIn.on("/audio/like", call -> like(call, true));
        standIn.on("/audio/unlike", call -> like(call, false));
        standIn.on("/audio/like/list", call -> {
            List<JsonElement> liked = new ArrayList<JsonElement>();
            for (JsonObject like : store().where("song_likes", "userid", standIn.viewer(call))) {
                liked.add(0, store().find("songs", "audio_id", like.get("audio_id").getAsString()));
            }
            String after = call.param("audio_id", "");
            for (int i = 0; i < liked.size() && !after.isEmpty(); i++) {
                if (after.equals(text(liked.get(i).getAsJsonObject(), "audio_id"))) {
                    liked = liked.subList(i + 1, liked.size());
                    break;
                }
            }
            return Reply.status(songs(liked.subList(0, Math.min(pageSize(), liked.size())), call));
        });
        // the download engine asks where a song's file and accompaniment are: [{"audio_id":..}]
        standIn.on("/v2/audio/play/info", call -> {
            JsonArray infos = new JsonArray();
            for (JsonElement asked : JsonParser.parseString(call.text()).getAsJsonArray()) {
                JsonObject row = store().find("songs", "audio_id", text(asked.getAsJsonObject(), "audio_id"));
                if (row != null) {
                    JsonObject song = song(row, call);
                    infos.add(StandIn.object("audio_url", call.fileUrl(row.get("file").getAsString()),
                            "audio_hash", text(row, "hash"), "audio_timelength", song.get("audio_timelength"),
                            "accompany_url", song.get("accompany_url"), "accompany_hash", song.get("accompany_hash"), "status", 1));
                }
            }
            return infos.size() == 0 ? Reply.fail(404, "歌曲不存在") : Reply.status(infos);
        });
        // a lyric: {"status":1,"content":<the LRC file, Base64>} beside the envelope's code
        standIn.on("/audio/get/lyric", call -> {
            JsonObject lyric = store().find("lyrics", "audio_id", call.param("audio_id", ""));
            JsonObject answer = StandIn.object("code", 0, "status", lyric == null ? 0 : 1);
            if (lyric != null) {
                answer.addProperty("content", Base64.getEncoder().encodeToString(
                        lyric.get("lrc").getAsString().getBytes(StandardCharsets.UTF_8)));
            }
            return Reply.json(answer);
        });
        // singers: the catalogues, a catalogue's singers grouped by index letter, a singer's songs
        standIn.on("/singer/catalog", call -> store().list("singer_catalogs"));
        standIn.on("/singer/catalog/list", call -> {
            Map<String, JsonArray> groups = new TreeMap<String, JsonArray>();
            for (JsonElement element : store().list("singers")) {
                JsonObject singer = element.getAsJsonObject();
                if (text(singer, "area_type").equals(call.param("area_type", ""))
                        && text(singer, "sex_type").equals(call.param("sex_type", ""))) {
                    groups.computeIfAbsent(text(singer, "letter"), letter -> new JsonArray()).add(StandIn.object(
                            "id", singer.get("id"), "name", singer.get("name"), "img", call.fileUrl(text(singer, "img"))));
                }
            }
            JsonArray answer = new JsonArray();
            groups.forEach((letter, singers) -> answer.add(StandIn.object("title", letter, "singers", singers)));
            return answer;
        });
        standIn.on("/singer/audio/list", call -> {
            JsonObject singer = store().find("singers", "id", call.param("singer_id", ""));
            return songs(page(singer == null ? new JsonArray() : store().where("songs", "author_name", text(singer, "name")), call), call);
        });
        // music MVs: the songs that most videos use, each with its count of videos
        standIn.on("/video/music/mv", call -> {
            List<JsonObject> used = new ArrayList<JsonObject>();
            for (JsonElement row : store().list("songs")) {
                int videos = store().where("videos", "audio_id", text(row.getAsJsonObject(), "audio_id")).size();
                if (videos > 0) {
                    used.add(StandIn.object("audio_id", row.getAsJsonObject().get("audio_id").getAsLong(),
                            "song_name", row.getAsJsonObject().get("audio_name"), "author_name", row.getAsJsonObject().get("author_name"),
                            "cover", call.fileUrl(text(row.getAsJsonObject(), "cover")), "videos", videos));
                }
            }
            used.sort((a, b) -> Long.compare(b.get("videos").getAsLong(), a.get("videos").getAsLong()));
            int size = (int) call.number("size", pageSize());
            int from = (int) Math.min(used.size(), (call.number("page", 1) - 1) * size);
            JsonArray list = new JsonArray();
            used.subList(from, Math.min(used.size(), from + size)).forEach(list::add);
            return StandIn.object("count", used.size(), "hasNext", from + size < used.size(), "list", list);
        });
        // original music: a user's published songs, and the publishing of one
        standIn.on("/v1/user/audio/list/private", call -> userSongs(call, standIn.viewer(call)));
        standIn.on("/v1/user/audio/list/public", call -> userSongs(call, call.number("userid", 0)));
        standIn.on("/v1/user/audio/publish", call -> {
            long user = standIn.viewer(call);
            String file = call.param("audio_bss_filename", "");
            if (user == 0) {
                return Reply.fail(1100005, "请先登录");
            } else if (store().uploaded(file) == null) {
                return Reply.fail(400, "音频文件未上传");
            }
            String id = String.valueOf(maxAudioId() + 1);
            JsonObject row = StandIn.object("audio_id", id, "audio_name", call.param("audio_name", ""),
                    "author_name", call.param("singer", ""), "file", file, "cover", call.param("audio_bss_img", ""),
                    "timelength", call.number("audio_timelength", 0) / 1000, "hash", call.param("audio_hash", ""),
                    "userid", user, "audio_source", 1, "arranger", call.param("arranger", ""), "lyricist", call.param("lyricist", ""));
            if (store().uploaded(call.param("accompany_bss_filename", "")) != null) {
                row.addProperty("accompany", call.param("accompany_bss_filename"));
            }
            store().list("songs").add(row);
            return Reply.status(id);
        });
    }

    private Store store() {
        return standIn.store();
    }

    private int pageSize() {
        JsonObject config = store().object("config");
        return config.has("page_size") ? config.get("page_size").getAsInt() : 12;
    }

    /** The rows of the page that the call's "page" (from 1) names. */
    private List<JsonElement> page(Iterable<? extends JsonElement> all, Call call) {
        List<JsonElement> rows = new ArrayList<JsonElement>();
        all.forEach(rows::add);
        int from = (int) Math.min(rows.size(), Math.max(0, call.number("page", 1) - 1) * pageSize());
        return rows.subList(from, Math.min(rows.size(), from + pageSize()));
    }

    private JsonArray songs(Iterable<JsonElement> rows, Call call) {
        JsonArray songs = new JsonArray();
        for (JsonElement row : rows) {
            songs.add(song(row.getAsJsonObject(), call));
        }
        return songs;
    }

    private long maxAudioId() {
        long max = 0;
        for (JsonElement row : store().list("songs")) {
            max = Math.max(max, Long.parseLong(text(row.getAsJsonObject(), "audio_id")));
        }
        return max;
    }

    /**
     * A song as the song lists read it (AudioEntity): its singer, cover, length in ms, accompaniment,
     * likes, the viewer's like, the videos made with it, and the uploader of an original.
     */
    private JsonObject song(JsonObject row, Call call) {
        String id = text(row, "audio_id");
        JsonObject song = StandIn.object("audio_id", id, "audio_name", row.get("audio_name"),
                "singer_name", row.get("author_name"), "audio_img", call.fileUrl(text(row, "cover")),
                "audio_timelength", row.get("timelength").getAsInt() * 1000, "high_start_time", 0, "high_end_time", 0,
                "audio_source", row.has("audio_source") ? row.get("audio_source").getAsInt() : 0, "status", 1,
                "has_singer", true, "has_accompany", row.has("accompany") ? 1 : 0,
                "likes", String.valueOf(store().where("song_likes", "audio_id", id).size()),
                "cites", store().where("videos", "audio_id", id).size(), "is_love", 0);
        JsonObject singer = store().find("singers", "name", text(row, "author_name"));
        if (singer != null) {
            song.addProperty("singer_img", call.fileUrl(text(singer, "img")));
        }
        if (row.has("accompany")) {
            song.addProperty("accompany_url", call.fileUrl(text(row, "accompany")));
            song.addProperty("accompany_hash", text(row, "accompany"));
        }
        long viewer = standIn.viewer(call);
        for (JsonObject like : store().where("song_likes", "audio_id", id)) {
            if (like.get("userid").getAsLong() == viewer) {
                song.addProperty("is_love", 1);
            }
        }
        JsonObject user = row.has("userid") ? store().find("users", "userid", row.get("userid").getAsLong()) : null;
        if (user != null) {
            song.addProperty("userid", row.get("userid").getAsLong());
            song.addProperty("nickname", text(user, "nickname"));
            song.addProperty("school", text(user, "school"));
        }
        return song;
    }

    private Reply like(Call call, boolean like) {
        long user = standIn.viewer(call);
        String id = call.param("audio_id", "");
        if (user == 0) {
            return Reply.fail(1100005, "请先登录");
        } else if (store().find("songs", "audio_id", id) == null) {
            return Reply.fail(404, "歌曲不存在");
        }
        JsonArray likes = store().list("song_likes");
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject row = likes.get(i).getAsJsonObject();
            if (row.get("userid").getAsLong() == user && text(row, "audio_id").equals(id)) {
                likes.remove(i);
            }
        }
        if (like) {
            likes.add(StandIn.object("userid", user, "audio_id", id));
        }
        return Reply.status(new JsonObject());
    }

    /** A user's originals, newest first, continuing after the audio_id given. */
    private JsonArray userSongs(Call call, long user) {
        List<JsonObject> rows = store().where("songs", "userid", user);
        JsonArray songs = new JsonArray();
        boolean after = call.param("audio_id", "").isEmpty();
        for (int i = rows.size() - 1; i >= 0 && songs.size() < pageSize(); i--) {
            if (after) {
                songs.add(song(rows.get(i), call));
            }
            after = after || text(rows.get(i), "audio_id").equals(call.param("audio_id"));
        }
        return songs;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
