// Part of the stand-in for the app's server (StandIn): users' profiles, fans and follows, photos, identity checks.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles are the rows of users.json (userid, nickname, pic, sex, school, birthday, sign...);
 * what the app changes is written to the row, so the next answer shows it. Follows are the shared
 * "follows" table ({"userid","follow"}), which PlayerApi's follow answers change.
 */
public final class ProfileApi {
    /** Pictures coming in chunks, by md5 and size, until whole. */
    private final Map<String, byte[]> chunks = new HashMap<String, byte[]>();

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
        // MeInfoRequest (the own profile's header): {"status":1,"data":{"balance"}}, the user's money in fen ("balance" on the row)
        standIn.on("/account/balance", call -> {
            JsonObject user = signedIn(standIn, call);
            return user == null ? Reply.fail(1100005, "请重新登录") : Reply.status(StandIn.object("balance", AccountApi.number(user, "balance")));
        });
        // a user's page (UserInfoProtocol: kugouId, viewer): the profile and its counts
        standIn.on("/user/home", call -> {
            JsonObject user = standIn.store().find("users", "userid", call.number("kugouId", 0));
            MessagesApi.visit(standIn, call, call.number("kugouId", 0));
            return user == null ? Reply.fail(1100010, "用户不存在") : home(standIn.store(), call, user);
        });
        // the signed-in user's own fields (UserInfoUpdateProtocol: the JSON body's names)
        standIn.on("/v1/user/update/info", call -> {
            JsonObject user = signedIn(standIn, call);
            if (user == null) {
                return Reply.fail(1100005, "请重新登录");
            }
            String[][] fields = {{"nickname", "nickname"}, {"gender", "sex"}, {"city", "city"}, {"province", "province"},
                    {"university", "school"}, {"grade", "grade"}, {"college", "college"}, {"middle_school", "middle_school"},
                    {"signature", "sign"}, {"birthday", "birthday"}, {"height", "height"}, {"weight", "weight"}};
            JsonObject sent = call.json();
            for (String[] field : fields) {
                if (sent.has(field[0])) {
                    user.add(field[1], sent.get(field[0]));
                }
            }
            return new JsonObject();
        });
        // the avatar: the picture is the body; it becomes the user's "pic"
        standIn.on("/v1/user/update/photo", call -> {
            JsonObject user = signedIn(standIn, call);
            if (user == null) {
                return Reply.fail(1100005, "请重新登录");
            }
            String name = standIn.store().keep("avatar." + call.param("extendName", "jpg"), call.body);
            user.addProperty("pic", name);
            return StandIn.object("filename", name, "url", call.fileUrl(name));
        });
        // the labels a user may pick (label_types.json, labels.json), and the signed-in user's own
        // ("label" on the row); LabelCategoryProtocol and UserLabelUpdateProtocol read the whole answer
        standIn.on("/label/list", call -> Reply.json(StandIn.object("code", 0, "status", 1,
                "label", standIn.store().list("label_types"), "data", standIn.store().list("labels"))));
        standIn.on("/label/add", call -> {
            JsonObject user = signedIn(standIn, call);
            if (user == null) {
                return Reply.fail(1100005, "请重新登录");
            }
            user.add("label", call.json().has("label") ? call.json().get("label") : new JsonArray());
            return Reply.json(StandIn.object("code", 0, "status", 1, "data", new JsonObject()));
        });
        // where the signed-in user is (UserRegisterProtocol): kept on the row
        standIn.on("/v1/user/register", call -> {
            JsonObject user = signedIn(standIn, call);
            if (user != null && call.params.containsKey("latitude")) {
                user.addProperty("latitude", call.param("latitude"));
                user.addProperty("longitude", call.param("longitude"));
            }
            return new JsonObject();
        });
        // the picture cloud (PhotoUploadProtocol): a picture whole, or in chunks at their offsets;
        // the answer names the file, which /files/ serves
        standIn.on("/v2/stream_upload", call -> Reply.status(StandIn.object("filename",
                standIn.store().keep("picture." + call.param("extendName", "jpg"), call.body))));
        standIn.on("/v2/stream_upload_chunk", call -> {
            String key = call.param("md5", "") + "/" + call.param("total", "");
            byte[] sent = chunks.getOrDefault(key, new byte[0]);
            int offset = (int) call.number("offset", 0);
            byte[] joined = Arrays.copyOf(sent, Math.max(sent.length, offset + call.body.length));
            System.arraycopy(call.body, 0, joined, offset, call.body.length);
            if (joined.length < call.number("total", 0)) {
                chunks.put(key, joined);
                return Reply.status(StandIn.object("offset", joined.length));
            }
            chunks.remove(key);
            return Reply.status(StandIn.object("offset", joined.length,
                    "filename", standIn.store().keep("picture." + call.param("extendName", "jpg"), joined)));
        });
        // the album (PhotoListActivity; the 相册 lists them too, MomentsApi): photos are rows of "photos"
        // ({"id","userid","file"}), their comments rows of "photo_comments"
        standIn.on("/mfx/photo/add", call -> {
            long viewer = standIn.viewer(call);
            String fileId = call.param("fileId", "");
            String file = fileId.substring(fileId.lastIndexOf('/') + 1);
            if (viewer == 0 || standIn.store().uploaded(file) == null) {
                return Reply.fail(viewer == 0 ? 1100005 : 1100011, viewer == 0 ? "请重新登录" : "图片不存在");
            }
            Store store = standIn.store();
            store.list("photos").add(StandIn.object("id", store.nextId("photos"), "userid", viewer,
                    "file", file, "time", System.currentTimeMillis() / 1000));
            return new JsonObject();
        });
        standIn.on("/mfx/photo/list", call -> {
            Store store = standIn.store();
            JsonArray photos = new JsonArray();
            for (JsonObject row : store.where("photos", "userid", call.number("userId", 0))) {
                String url = call.fileUrl(row.get("file").getAsString());
                photos.add(StandIn.object("photoId", row.get("id"), "photoName", row.get("file"), "url", url,
                        "urlThumb", url, "discussCount", store.where("photo_comments", "photoId", row.get("id").getAsLong()).size()));
            }
            return page(photos, call.number("page", 1), call.number("pageSize", 20));
        });
        standIn.on("/mfx/photo/delete", call -> {
            Store store = standIn.store();
            JsonObject photo = store.find("photos", "id", call.number("photoId", 0));
            if (photo == null || photo.get("userid").getAsLong() != standIn.viewer(call)) {
                return Reply.fail(1100012, "只能删除自己的照片");
            }
            store.list("photos").remove(photo);
            return new JsonObject();
        });
        standIn.on("/mfx/photo/comment/list", call -> {
            Store store = standIn.store();
            JsonArray comments = new JsonArray();
            for (JsonObject row : store.where("photo_comments", "photoId", call.number("photoId", 0))) {
                comments.add(comment(store, call, row));
            }
            return page(comments, call.number("page", 1), call.number("pageSize", 20));
        });
        standIn.on("/mfx/photo/comment/add", call -> {
            Store store = standIn.store();
            long viewer = standIn.viewer(call);
            if (viewer == 0) {
                return Reply.fail(1100005, "请重新登录");
            }
            if (store.find("photos", "id", call.number("photoId", 0)) == null) {
                return Reply.fail(1100011, "图片不存在");
            }
            if (call.param("content", "").trim().isEmpty()) {
                return Reply.fail(1100013, "评论不能为空");
            }
            JsonObject row = StandIn.object("id", store.nextId("photo_comments"), "photoId", call.number("photoId", 0),
                    "userid", viewer, "content", call.param("content"), "time", System.currentTimeMillis() / 1000);
            store.list("photo_comments").add(row);
            return comment(store, call, row);
        });
        // identity checks: the kinds of identity (identity_types.json), the real-name form with its
        // pictures' addresses (AuthOtherActivity) and the talent application (DaRenIndentifyActivity),
        // each kept as a row of "identity_checks" for review
        standIn.on("/mfanxing/mobileLive/getUserIdentity", call -> standIn.store().list("identity_types"));
        standIn.on("/mfx/realname/authen/submit", call -> {
            long viewer = standIn.viewer(call);
            if (viewer == 0 || viewer != call.number("kugouId", 0)) {
                return Reply.fail(1100005, "请重新登录");
            }
            JsonObject check = StandIn.object("userid", viewer, "kind", "realname", "status", "review");
            for (String field : new String[]{"type", "realName", "identityNum", "frontPhoto", "backPhoto", "holdingPhoto",
                    "businessPhoto", "phone"}) {
                check.addProperty(field, call.param(field, ""));
            }
            standIn.store().list("identity_checks").add(check);
            return new JsonObject();
        });
        standIn.on("/v1/user/music/master", call -> {
            JsonObject user = signedIn(standIn, call);
            if (user == null) {
                return Reply.fail(1100005, "请重新登录");
            }
            JsonObject form = call.json();
            JsonObject check = StandIn.object("userid", user.get("userid"), "kind", "talent", "status", "review");
            for (String field : new String[]{"true_name", "people_card", "people_card_front_img", "audio_id"}) {
                check.addProperty(field, AccountApi.text(form, field));
            }
            standIn.store().list("identity_checks").add(check);
            return new JsonObject();
        });
        // the student check (在校学生认证), the web page that the profile editor opens: a plain form
        // whose script, on a phone, takes the user's id and token from the app's bridge ("external",
        // superCall 101); the check goes with the student card's picture
        standIn.on("/apps/studentAccount/html/upload.html", call -> {
            String note = "";
            if ("POST".equals(call.method)) {
                long viewer = standIn.viewer(call);
                Call.Upload card = call.files.get("card");
                if (viewer == 0 || viewer != call.number("kugouID", 0)) {
                    note = "请先登录";
                } else if (call.param("realName", "").isEmpty() || call.param("studentNum", "").isEmpty() || card == null) {
                    note = "请填写姓名、学号并上传学生证照片";
                } else {
                    standIn.store().list("identity_checks").add(StandIn.object("userid", viewer, "kind", "student",
                            "status", "review", "realName", call.param("realName"), "studentNum", call.param("studentNum"),
                            "cardPhoto", standIn.store().keep(card.fileName, card.bytes)));
                    note = "已提交，请耐心等待审核";
                }
            }
            return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"UTF-8\"><title>在校学生认证</title></head>"
                    + "<body><p>" + note + "</p><form method=\"post\" enctype=\"multipart/form-data\">"
                    + "<input type=\"hidden\" name=\"kugouID\"><input type=\"hidden\" name=\"token\">"
                    + "<input name=\"realName\" placeholder=\"姓名\"><input name=\"studentNum\" placeholder=\"学号\">"
                    + "<input type=\"file\" name=\"card\" accept=\"image/*\"><button>提交认证</button></form><script>"
                    + "var user = JSON.parse(external.superCall(101)), form = document.forms[0];"
                    + "form.kugouID.value = user.kugouID; form.token.value = user.token;</script></body></html>");
        });
        standIn.on("/v1/fans/list", call -> people(standIn, call, "follow", "userid"));
        standIn.on("/v1/attention/list", call -> people(standIn, call, "userid", "follow"));
    }

    /**
     * A page of 30 of the users whom the "follows" rows with field = the call's userid name in other;
     * each one's "mutual_attention" tells whether that user and the list's user follow each other.
     */
    private static JsonArray people(StandIn standIn, Call call, String field, String other) {
        Store store = standIn.store();
        long id = call.number("userid", 0);
        List<JsonObject> rows = store.where("follows", field, id);
        JsonArray page = new JsonArray();
        int first = (int) (call.number("page", 1) - 1) * 30;
        for (int i = first; i >= 0 && i < rows.size() && i < first + 30; i++) {
            JsonObject user = store.find("users", "userid", rows.get(i).get(other).getAsLong());
            if (user != null) {
                JsonObject entry = FeedsApi.user(store, user, call, id);
                entry.add("mutual_attention", entry.get("isMutualAttention"));
                page.add(entry);
            }
        }
        return page;
    }

    /** {"count","list"} of the page (from 1) of the rows, as the app's CountListCallback reads it. */
    private static JsonObject page(JsonArray rows, long page, long size) {
        JsonArray list = new JsonArray();
        for (long i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            list.add(rows.get((int) i));
        }
        return StandIn.object("count", rows.size(), "list", list);
    }

    /** A photo's comment as PhotoCommentInfo reads it. */
    private static JsonObject comment(Store store, Call call, JsonObject row) {
        JsonObject user = store.find("users", "userid", row.get("userid").getAsLong());
        return StandIn.object("photoDiscussId", row.get("id"), "photoId", row.get("photoId"), "userId", row.get("userid"),
                "nickName", user == null ? "" : AccountApi.text(user, "nickname"),
                "userLogo", user == null ? "" : picture(call, user), "content", row.get("content"), "addTime", row.get("time"));
    }

    /** The row of the call's "userid" when its "token" signs that user in, else null. */
    static JsonObject signedIn(StandIn standIn, Call call) {
        long id = standIn.viewer(call);
        return id != 0 && id == call.number("userid", 0) ? standIn.store().find("users", "userid", id) : null;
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
        // the 相册 tab's count: the pictures that its list shows (MomentsApi's album)
        home.addProperty("album_photo", MomentsApi.album(store, id, call).size());
        // the 动态 tab's count: the user's videos and moments but the deleted (MomentsApi's user moments)
        int dailies = 0;
        for (JsonObject daily : store.where("dailies", "userid", id)) {
            dailies += daily.get("daily_status").getAsInt() != 3 ? 1 : 0;
        }
        home.addProperty("daily_count", store.where("videos", "userid", id).size() + dailies);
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
