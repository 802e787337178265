// Part of the stand-in for the app's server (StandIn): an answer, in the envelopes that the app's
// parsers read, or a file (with byte ranges, for players and resumed downloads).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Reply {
    final int status;
    final String type;
    final byte[] bytes;

    private Reply(int status, String type, byte[] bytes) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
    }

    /** {"code":0,"times":now,"data":data}: HttpProtocol's success. */
    public static Reply ok(Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("times", System.currentTimeMillis());
        envelope.add("data", StandIn.tree(data));
        return json(envelope);
    }

    /** {"status":1,"data":data}: the success of protocols that parse by status. */
    public static Reply status(Object data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", 1);
        envelope.addProperty("errcode", 0);
        envelope.add("data", StandIn.tree(data));
        return json(envelope);
    }

    /** A refusal with the server's code and message, in the fields that the parsers read. */
    public static Reply fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("status", 0);
        envelope.addProperty("errcode", code);
        envelope.addProperty("error_msg", message);
        envelope.addProperty("msg", message);
        envelope.addProperty("error", message);
        return json(envelope);
    }

    public static Reply json(JsonElement whole) {
        return new Reply(200, "application/json; charset=utf-8", whole.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String type, String text) {
        return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String type, byte[] bytes) {
        return new Reply(200, type, bytes);
    }

    static Reply status(int status, String json) {
        return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void write(OutputStream out, Call call) throws IOException {
        int code = status;
        byte[] content = bytes;
        String range = call.headers.get("range");
        String extra = "";
        if (code == 200 && range != null && range.startsWith("bytes=") && !type.startsWith("application/json")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = ends[0].isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(ends[1])) : Integer.parseInt(ends[0]);
            int to = ends[0].isEmpty() || ends[1].isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(ends[1]));
            if (from >= bytes.length) {
                code = 416;
                content = new byte[0];
                extra = "Content-Range: bytes */" + bytes.length + "\r\n";
            } else {
                code = 206;
                content = new byte[to - from + 1];
                System.arraycopy(bytes, from, content, 0, content.length);
                extra = "Content-Range: bytes " + from + "-" + to + "/" + bytes.length + "\r\n";
            }
        }
        String head = "HTTP/1.1 " + code + (code < 300 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\nContent-Length: " + content.length + "\r\n" + extra
                + "Accept-Ranges: bytes\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(call.method)) {
            out.write(content);
        }
        out.flush();
    }
}
