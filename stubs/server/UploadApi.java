// Part of the stand-in for the app's server (StandIn): video and cover uploads, publishing, the user's own works.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class UploadApi {
    private final StandIn standIn;

    public UploadApi(StandIn standIn) {
        this.standIn = standIn;
        uploads();
        publishing();
    }

    private Store store() {
        return standIn.store();
    }

    /**
     * The upload service (SchoolAuthorizer, UploadTask's requests): an authorization for a signed-in
     * user and a file name, kept with the scheme it was asked over; files whole (images) or in parts
     * (videos), kept and served under the x-bss-filename that the answer names.
     */
    private void uploads() {
        // SchoolAuthorizer: {"status":1,"data":{"authorization":...}}, for the token's user
        standIn.on("/v2/authorization", call -> {
            long user = standIn.viewer(call);
            if (user == 0) {
                return Reply.fail(20018, "请先登录");
            }
            String authorization = UUID.randomUUID().toString().replace("-", "");
            store().list("upload_auths").add(StandIn.object("authorization", authorization, "userid", user,
                    "filename", call.param("filename", ""), "bucket", call.param("bucket", ""), "scheme", call.scheme));
            return Reply.status(StandIn.object("authorization", authorization));
        });
        // AudioUploadRequest (multipart initiate): a new upload id, or the kept file of the same name
        standIn.on("/multipart/initiate", call -> {
            JsonObject auth = authorized(call);
            if (auth == null) {
                return refused();
            }
            String name = call.param("filename", "");
            JsonObject done = store().find("upload_files", "filename", name);
            String uploadId = done != null ? "" : UUID.randomUUID().toString();
            if (done == null) {
                store().list("multipart_uploads").add(StandIn.object("upload_id", uploadId, "filename", name,
                        "userid", auth.get("userid").getAsLong(), "parts", new JsonArray()));
            }
            return upload(StandIn.object("upload_id", uploadId, "external_host", "upload.example",
                    "x-bss-filename", done != null ? done.get("file").getAsString() : ""));
        });
        // MultipartUploadRequest: the body is the part
        standIn.on("/multipart/upload", call -> {
            JsonObject upload = store().find("multipart_uploads", "upload_id", call.param("upload_id", ""));
            if (authorized(call) == null || upload == null || call.body.length == 0) {
                return refused();
            }
            int number = (int) call.number("partnumber", 0);
            upload.getAsJsonArray("parts").add(StandIn.object("partnumber", number,
                    "file", store().keep("part", call.body)));
            return upload(StandIn.object("partnumber", number, "Etag", md5(call.body)));
        });
        // MultipartCompleteRequest: the parts joined in order, checked against the md5 that the app sent
        standIn.on("/multipart/complete", call -> {
            JsonObject upload = store().find("multipart_uploads", "upload_id", call.param("upload_id", ""));
            if (authorized(call) == null || upload == null) {
                return refused();
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int number = 1; number <= call.number("partnumber", 0); number++) {
                byte[] part = null;
                for (JsonElement entry : upload.getAsJsonArray("parts")) {
                    if (entry.getAsJsonObject().get("partnumber").getAsInt() == number) {
                        part = store().uploaded(entry.getAsJsonObject().get("file").getAsString());
                    }
                }
                if (part == null) {
                    return Reply.json(StandIn.object("status", 0, "error_code", 40004, "error_msg", "part " + number + " is missing"));
                }
                whole.write(part);
            }
            byte[] bytes = whole.toByteArray();
            if (!md5(bytes).equalsIgnoreCase(call.param("md5", ""))) {
                return Reply.json(StandIn.object("status", 0, "error_code", 40005, "error_msg", "md5 does not match"));
            }
            String file = store().keep(upload.get("filename").getAsString(), bytes);
            store().list("upload_files").add(StandIn.object("filename", upload.get("filename").getAsString(), "file", file));
            return upload(StandIn.object("x-bss-filename", file, "x-bss-hash", md5(bytes),
                    "x-bss-bucket", call.param("bucket", "")));
        });
        // FileUploadRequest (covers), SchoolImageUploadProtocol (pictures): the body is the image, kept under the name
        // that the app chose for it (a hash, by which the album knows its uploads again), or under one of the stand-in's
        standIn.on("/upload", call -> {
            if (authorized(call) == null || call.body.length == 0) {
                return refused();
            }
            String name = call.param("filename", "");
            String file = name.isEmpty() ? store().keep("image", call.body) : store().keepAs(name, call.body);
            return upload(StandIn.object("x-bss-filename", file, "x-bss-bucket", call.param("bucket", "")));
        });
    }

    /** Publishing (publish check, VideoSaveProtocol) and the signed-in user's own works (VideoListRequest). */
    private void publishing() {
        // ShortVideoConfig's publish check: whether the user may publish, and the longest clip in seconds
        standIn.on("/mfx-shortvideo/video/publish/check", call -> {
            JsonObject user = store().find("users", "userid", standIn.viewer(call));
            JsonObject config = store().object("config");
            return StandIn.object("forbidden", user != null && user.has("forbidden") && user.get("forbidden").getAsBoolean(),
                    "inWhitelist", false,
                    "cutVideoDuration", config.has("cut_video_duration") ? config.get("cut_video_duration").getAsInt() : 30);
        });
        // VideoSaveProtocol: the body is the video (PublishMultiShowSvEntity.VideoBean); answers its new id
        standIn.on("/v2/video/save", call -> {
            long user = standIn.viewer(call);
            JsonObject bean = JsonParser.parseString(call.text()).getAsJsonObject();
            String file = text(bean, "video_bss_filename");
            if (user == 0) {
                return Reply.fail(20018, "请先登录");
            }
            if (file.isEmpty() || store().uploaded(file) == null) {
                return Reply.fail(40006, "视频未上传");
            }
            long last = 0;
            for (JsonElement video : store().list("videos")) {
                last = Math.max(last, Long.parseLong(text(video.getAsJsonObject(), "video_id")));
            }
            String id = String.valueOf(last + 1);
            long lengthMs = Math.max(bean.get("video_timelength").getAsLong(), bean.get("duration").getAsLong());
            JsonObject author = store().find("users", "userid", user);
            JsonObject row = StandIn.object("video_id", id, "video_title", text(bean, "video_title"),
                    "video_desc", text(bean, "video_desc"), "userid", user, "file", file,
                    "cover", text(bean, "video_bss_img"), "webp", text(bean, "video_bss_gif"),
                    "video_timelength", Math.max(1, Math.round(lengthMs / 1000.0)),
                    "add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                    "likes", 0, "views", 0, "topic_id", text(bean, "topic_id"), "audio_id", text(bean, "audio_id"),
                    "school_id", author != null && author.has("school_id") ? author.get("school_id").getAsInt() : 0,
                    "landmark_id", bean.has("landmark_id") ? bean.get("landmark_id").getAsInt() : 0,
                    "width", bean.has("width") ? bean.get("width").getAsInt() : 0,
                    "height", bean.has("height") ? bean.get("height").getAsInt() : 0);
            store().list("videos").add(row);
            return Reply.json(StandIn.object("status", 1, "errcode", 0, "data", id, "id", id,
                    "title", text(bean, "video_title")));
        });
        // VideoListRequest (the profile's works tab, one's own): newest first, after the video_id sent
        standIn.on("/v1/user/video/list/private", call -> {
            long user = standIn.viewer(call);
            if (user == 0) {
                return Reply.fail(20018, "请先登录");
            }
            List<JsonObject> rows = store().where("videos", "userid", user);
            rows.sort((a, b) -> text(b, "add_time").compareTo(text(a, "add_time")));
            String after = call.param("video_id", "");
            JsonArray list = new JsonArray();
            boolean started = after.isEmpty();
            for (JsonObject row : rows) {
                if (started && list.size() < FeedsApi.PAGE) {
                    list.add(FeedsApi.video(store(), row, call, user));
                }
                started |= text(row, "video_id").equals(after);
            }
            return list;
        });
    }

    /** The authorization that the call's Authorization header (or parameter) names, or null. */
    private JsonObject authorized(Call call) {
        String authorization = call.headers.containsKey("authorization") ? call.headers.get("authorization")
                : call.param("authorization", "");
        return authorization.isEmpty() ? null : store().find("upload_auths", "authorization", authorization);
    }

    /** The upload service's answer: {"status":1,"error_code":0,"data":data}. */
    private static Reply upload(JsonObject data) {
        return Reply.json(StandIn.object("status", 1, "error_code", 0, "data", data));
    }

    private static Reply refused() {
        return Reply.json(StandIn.object("status", 0, "error_code", 40003, "error_msg", "not authorized"));
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
