// Part of the stand-in for the app's server (StandIn): the config centre (ConfigFetcher's download,
// ConfigProtocol's switches) and the ack server (AckConfigClient), from the data's config.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public final class ConfigApi {
    public ConfigApi(StandIn standIn) {
        // {"lastid":N,"config":"<hex of the JSON of the changed keys>"}, when the app holds an older lastid
        standIn.on("/mfx_appconf/config_index", call -> {
            JsonObject config = standIn.store().object("config");
            long lastId = config.has("lastid") ? config.get("lastid").getAsLong() : 1;
            JsonObject answer = StandIn.object("lastid", lastId, "config", "");
            if (call.number("lastid", 0) < lastId && config.has("values")) {
                StringBuilder hex = new StringBuilder();
                for (byte b : config.get("values").toString().getBytes(StandardCharsets.UTF_8)) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                answer.addProperty("config", hex.toString());
            }
            return answer;
        });
        standIn.on("/v1/get/config", call -> {
            JsonObject config = standIn.store().object("config");
            return Reply.status(StandIn.object("page_size", String.valueOf(config.has("page_size") ? config.get("page_size").getAsInt() : 12),
                    "save_video_level", config.has("save_video_level") ? config.get("save_video_level").getAsInt() : 1));
        });
        // code 1 with no service or host entries: every address stays as the app names it
        standIn.on("/v1/ack", call -> Reply.json(StandIn.object("code", 1, "isp", 0, "area", 0,
                "data", StandIn.object("service", new JsonArray(), "host", new JsonArray()))));
    }
}
