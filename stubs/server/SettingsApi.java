// Part of the stand-in for the app's server (StandIn): settings, feedback and reports, updates, hot-fix patches, web pages and downloads.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public final class SettingsApi {
    public SettingsApi(StandIn standIn) {
        // UpgradeProtocol: {"status":1,"data":{newVersion, forceUpdate, url, description}} for the newest
        // version above the app's (updates.json), data null when the app is the newest
        standIn.on("/v1/app/version/upgrade", call -> {
            JsonObject newest = null;
            for (JsonElement row : standIn.store().list("updates")) {
                JsonObject update = row.getAsJsonObject();
                long version = update.get("version").getAsLong();
                if (version > call.number("version", 0) && (newest == null || version > newest.get("version").getAsLong())) {
                    newest = update;
                }
            }
            if (newest == null) {
                return Reply.status(JsonNull.INSTANCE);
            }
            return Reply.status(StandIn.object("newVersion", newest.get("version"), "forceUpdate", newest.get("forceUpdate"),
                    "url", call.fileUrl(newest.get("file").getAsString()), "description", newest.get("description")));
        });
        // FeedbackProtocol and ReportProtocol (the report page, as the player's share sheet or a moment opens it):
        // what the user wrote is kept (feedbacks, reports)
        standIn.on("/user/feedback", call -> keep(standIn, call, "feedbacks", "contact", "content", "imgs", "kugouId", "model", "sysVersion", "appVersion"));
        standIn.on("/video/user/report", call -> keep(standIn, call, "reports", "kugou_id", "video_id", "content", "imgs", "type"));
        // PatchApi: the newest patch of the app's version above the one it holds (patches.json), else data null
        standIn.on("/mfx/hotfix/patch", call -> {
            JsonObject newest = null;
            for (JsonObject patch : standIn.store().where("patches", "appVersion", call.number("appVersion", 0))) {
                long id = patch.get("patchId").getAsLong();
                if (id > call.number("patchId", 0) && (newest == null || id > newest.get("patchId").getAsLong())) {
                    newest = patch;
                }
            }
            if (newest == null) {
                return Reply.status(JsonNull.INSTANCE);
            }
            JsonObject data = newest.deepCopy();
            data.remove("file");
            data.addProperty("downloadUrl", call.fileUrl(newest.get("file").getAsString()));
            return Reply.status(data);
        });
        // the web pages that the app links (pages.json: each address's path and the file under files/ it shows)
        for (JsonElement row : standIn.store().list("pages")) {
            final String file = row.getAsJsonObject().get("file").getAsString();
            standIn.on(row.getAsJsonObject().get("path").getAsString(), call -> standIn.store().serve(file));
        }
    }

    /** Keeps the call's fields as a new row of the table; content is required. */
    private static Object keep(StandIn standIn, Call call, String table, String... fields) {
        if (call.param("content", "").trim().isEmpty()) {
            return Reply.fail(1, "内容不能为空");
        }
        JsonObject row = StandIn.object("id", standIn.store().nextId(table), "userid", standIn.viewer(call));
        for (String field : fields) {
            row.addProperty(field, call.param(field, ""));
        }
        standIn.store().list(table).add(row);
        return StandIn.object("id", row.get("id"));
    }
}
