// Part of the stand-in for the app's server (StandIn): the statistics log that EventReporter and
// LiveEventReporter post each event to (a signature line, then the event's JSON), as the clicks of
// the links and notifications that open the app report them; each event is kept in "reports".
package server;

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
    }
}
