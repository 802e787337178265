// Part of the stand-in for the app's server (StandIn): the gift animations' list, version and files.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class GiftsApi {
    public GiftsApi(StandIn standIn) {
        // BigGiftVersionV2ProtocolImpl: the big gifts' packages newer than the version the app holds
        // (gifts.json), with the newest version of them all
        standIn.on("/mfanxing/bigGiftVersion_v2", call -> {
            long held = call.number("giftVersion", 0);
            long maxVersion = 0;
            JsonArray list = new JsonArray();
            for (JsonElement row : standIn.store().list("gifts")) {
                JsonObject gift = row.getAsJsonObject();
                long version = gift.get("giftVersion").getAsLong();
                maxVersion = Math.max(maxVersion, version);
                if (version > held) {
                    JsonObject item = gift.deepCopy();
                    item.remove("file");
                    item.addProperty("giftUrl", call.fileUrl(gift.get("file").getAsString()));
                    list.add(item);
                }
            }
            return StandIn.object("maxVersion", maxVersion, "bigGiftList", list);
        });
        // ReportBigGiftGrayProtocolImpl: a gray group's package that the app unpacked
        standIn.on("/mfanxing/reportBigGiftGray", call -> {
            standIn.store().list("gift_gray_reports").add(StandIn.object("grayConditionId", call.param("grayConditionId", ""),
                    "giftVersion", call.number("giftVersion", 0)));
            return new JsonObject();
        });
    }
}
