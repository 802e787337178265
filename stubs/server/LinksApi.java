// Part of the stand-in for the app's server (StandIn): what the links into the app call that no other
// area answers. The statistics log that EventReporter and LiveEventReporter post each event to (a
// signature line, then the event's JSON), as the clicks of the links and notifications that open the
// app report them: each event is kept in "reports". The songs linked to a topic (a topics.json row's
// "audio_ids"), which the recorder that a record link opens asks for.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class LinksApi {
    public LinksApi(StandIn standIn) {
        standIn.on("/klv", call -> {
            String text = call.text();
            JsonObject event = JsonParser.parseString(text.substring(text.indexOf('\n') + 1)).getAsJsonObject();
            standIn.store().list("reports").add(event);
            return event;
        });
        // [{"audio_id":N,"hash":".."}]
        standIn.on("/mfx-shortvideo/topic/audios", call -> {
            JsonObject topic = standIn.store().find("topics", "topic_id", call.param("topic_id", ""));
            if (topic == null) {
                return Reply.fail(1, "话题不存在");
            }
            JsonArray audios = new JsonArray();
            for (JsonElement id : topic.has("audio_ids") ? topic.getAsJsonArray("audio_ids") : new JsonArray()) {
                JsonObject song = standIn.store().find("songs", "audio_id", id.getAsString());
                if (song != null) {
                    audios.add(StandIn.object("audio_id", song.get("audio_id").getAsInt(), "hash", song.get("hash").getAsString()));
                }
            }
            return audios;
        });
    }
}
