/*
 * Converts player info Messages according to arg1 and returns the same Message object, changed in
 * place, or null. Types 0 to 7 have their byte[] obj replaced by a UTF-8 String. Type 8 is a JSON
 * text followed by an 8-byte pts, and only JSON type 6 with a data object survives. Types 9 and 10
 * are inspected but always yield null, as does any other arg1.
 */
package com.zaltatro.common.player.liveplayer.business;

import android.os.Message;

import com.zaltatro.fanxing.core.common.logger.FxLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInfoParser {

    private static final String TAG = "PlayerInfoParser";

    /**
     * Callers get the input Message itself, not a copy, so its obj may already have been replaced
     * by the time they see it.
     */
    public static Message parse(Message message) {
        Message resultMessage = null;

        int infoType = message.arg1;
        if (infoType == 0
                || infoType == 1
                || infoType == 2
                || infoType == 3
                || infoType == 4
                || infoType == 5
                || infoType == 6
                || infoType == 7) {
            resultMessage = message;
            if (null != resultMessage.obj) {
                // obj must be a byte[] here; anything else throws ClassCastException, which is not
                // caught.
                resultMessage.obj = new String( (byte[])resultMessage.obj, Charset.forName("UTF-8"));
            }
        } else if (infoType == 8) {
            resultMessage = parseStreamGeneralMessage(message);
        } else if (infoType == 9) {
            parseLyricSyncInfo(message);
        } else if (infoType == 10) {
            parseScreenShotResult(message);
        }
        return resultMessage;
    }

    private static Message parseStreamGeneralMessage(Message message) {
        Message resultMessage = null;
        if (message != null && message.obj != null) {
            JSONObject jsonObject;
            try {
                byte[] msgData = (byte[])message.obj;
                // Fewer than 8 bytes cannot hold the trailing pts, so null is returned.
                if (msgData.length < 8) {
                    FxLogger.error(TAG, "Stream message is too short.");
                    return resultMessage;
                }
                // The last 8 bytes carry a little-endian pts after the JSON text
                byte[] ptsBytes = Arrays.copyOfRange(msgData, msgData.length - 8, msgData.length);
                // Example: a 50-byte message yields a 42-byte JSON text, and bytes 42 to 49 form
                // the pts.
                String msgString = new String(msgData, 0, msgData.length - 8, Charset.forName("UTF-8"));
                FxLogger.debug(TAG, msgString);
                jsonObject = new JSONObject(msgString);
                if (jsonObject.has("type")) {
                    int type = jsonObject.optInt("type");

                    JSONObject data = jsonObject.optJSONObject("data");

                    byte[] pts = ptsBytes;
                    // Little-endian: the bytes 01 00 00 00 00 00 00 00 read as pts 1.
                    LongBuffer longBuffer = ByteBuffer.wrap(pts)
                            .order(ByteOrder.LITTLE_ENDIAN)
                            .asLongBuffer();
                    long ptsLong = longBuffer.get();

                    if (data == null) {
                        FxLogger.error(TAG, "Data is null.");
                        return resultMessage;
                    }

                    // Types 5 and 4 return null, as does any type other than 6.
                    if (type == 5) {
                        return resultMessage;
                    }

                    if (type == 4) {
                        return resultMessage;
                    }

                    // A missing top-level ts becomes 0 through optLong. The message is reused with
                    // arg2 set to 6 and obj set to the enriched data object in place of the bytes.
                    if (type == 6) {
                        long ts = jsonObject.optLong("ts");
                        data.put("ts", ts);
                        data.put("pts", ptsLong);

                        resultMessage = message;
                        resultMessage.arg2 = type;
                        resultMessage.obj = data;
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and the method returns null.
                e.printStackTrace();
            }
        }
        return resultMessage;
    }

    /**
     * Only logs when a type-1 message lacks a data object; nothing is returned and the message is
     * left unchanged.
     */
    private static void parseLyricSyncInfo(Message message) {
        if (message != null && message.obj != null) {
            JSONObject jsonObject;
            try {
                byte[] syncData = (byte[])message.obj;
                String msgString = new String(syncData, Charset.forName("UTF-8"));
                jsonObject = new JSONObject(msgString);
                if (jsonObject.has("type")) {
                    int type = jsonObject.optInt("type");
                    if (type == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            FxLogger.error(TAG, "Lyric sync info of PC is empty.");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void parseScreenShotResult(Message message) {
        if (message != null && message.obj == null) {
        }
    }
}
