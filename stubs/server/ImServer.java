// Stand-in for the IM's server (online.chat-service.example), which can't be had here. On the IM's
// address of the run's own (StandIn.imAddress, port 80, and 443 with the stand-in's TLS) it takes
// the app's WebSocket (ImSocketClient) on the served Java-WebSocket library, and hands the IM's
// HTTP calls (ChatApi's) on to the stand-in's HTTP server, where MessagesApi answers them. A socket
// signs its user in by the uid and token of its query. A message sent to a user (MessagesApi's
// /mobile/send) is pushed at once to that user's sockets, or kept until the user connects; it stays
// kept until the app acknowledges it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshakeBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class ImServer {
    private static ImServer running;

    private final StandIn standIn;
    /** The open sockets of each signed-in user. */
    private final Map<Long, List<WebSocket>> sockets = new ConcurrentHashMap<Long, List<WebSocket>>();

    private ImServer(StandIn standIn) {
        this.standIn = standIn;
    }

    static synchronized void start(StandIn standIn, SSLContext tls) throws IOException {
        final ServerSocket plain = new ServerSocket();
        plain.bind(new InetSocketAddress(InetAddress.getByName(standIn.imAddress()), 80), 64);
        final ServerSocket secure = tls.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getByName(standIn.imAddress()));
        running = new ImServer(standIn);
        for (final ServerSocket server : new ServerSocket[]{plain, secure}) {
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        daemon(() -> running.serve(socket), "stand-in-im");
                    } catch (IOException e) {
                        // go on with the next
                    }
                }
            }, "stand-in-im");
            accept.setDaemon(true);
            accept.start();
        }
    }

    public static synchronized ImServer get() {
        return running;
    }

    private static void daemon(Runnable work, String name) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(16384);
            String head = head(in).toLowerCase(Locale.ROOT);
            in.reset();
            if (head.contains("\nupgrade: websocket")) {
                webSocket(s, in);
            } else {
                forward(s, in);
            }
        } catch (IOException e) {
            // the app went away
        }
    }

    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.length() < 16000 && (c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString();
    }

    /** An HTTP call: on to the stand-in's HTTP server, its answer back. */
    private void forward(Socket socket, final InputStream in) throws IOException {
        try (Socket server = new Socket(standIn.address(), 80)) {
            final OutputStream up = server.getOutputStream();
            daemon(() -> {
                try {
                    in.transferTo(up);
                } catch (IOException e) {
                    // either side closed
                }
            }, "stand-in-im-forward");
            server.getInputStream().transferTo(socket.getOutputStream());
        }
    }

    private void webSocket(Socket socket, InputStream in) throws IOException {
        Connection listener = new Connection(socket);
        WebSocketImpl connection = new WebSocketImpl(listener, Collections.<Draft>singletonList(new Draft_17()));
        byte[] buffer = new byte[8192];
        int read;
        // a close from either side ends with its frame sent: the socket then closes
        while (!connection.isClosed() && !connection.isFlushAndClose() && (read = in.read(buffer)) != -1) {
            connection.decode(ByteBuffer.wrap(buffer, 0, read));
        }
        connection.eot();
        listener.left(connection);
    }

    /**
     * Pushes to each of the user's open sockets one message (a new one), or with null every message
     * kept for the user (once the user connects).
     */
    void deliver(long user, JsonObject only) {
        List<JsonObject> kept = new ArrayList<JsonObject>();
        synchronized (standIn) {
            for (JsonObject row : standIn.store().where("im_messages", "tuid", user)) {
                if (!row.get("acked").getAsBoolean() && (only == null || only == row)) {
                    kept.add(entry(row));
                }
            }
        }
        List<WebSocket> open = sockets.get(user);
        if (kept.isEmpty() || open == null) {
            return;
        }
        JsonArray messages = new JsonArray();
        for (JsonObject message : kept) {
            JsonObject pushed = new JsonObject();
            pushed.add("id", message.get("id"));
            pushed.add("m", message);
            messages.add(pushed);
        }
        String frame = StandIn.object("_t", 2, "uid", user, "messages", messages).toString();
        for (WebSocket socket : open) {
            if (socket.isOpen()) {
                socket.send(frame);
            }
        }
    }

    /**
     * A kept message as the app's parsers read it: the sender, the time, the tag of the two users, the
     * app's own id and the message in the server's types (201 text, 501 wish, 502 big expression).
     */
    static JsonObject entry(JsonObject row) {
        long uid = row.get("uid").getAsLong();
        long tuid = row.get("tuid").getAsLong();
        int type = row.get("msgtype").getAsInt();
        String text = row.get("message").getAsString();
        JsonObject message = type == 0 ? StandIn.object("msgtype", 201, "alert", text)
                : type == 6 ? StandIn.object("msgtype", 501, "content", text)
                : type == 7 ? StandIn.object("msgtype", 502, "alert", text)
                : StandIn.object("msgtype", type, "content", text);
        return StandIn.object("id", row.get("id").getAsString(), "uid", uid, "addtime", row.get("addtime"),
                "tag", "chat:" + Math.min(uid, tuid) + "_" + Math.max(uid, tuid),
                "msgid", row.get("msgid"), "message", message);
    }

    /** The app acknowledged these messages (by the server's id or its own): they are not pushed again. */
    private void acknowledge(long user, JsonArray ids) {
        synchronized (standIn) {
            for (JsonElement id : ids) {
                for (JsonObject row : standIn.store().where("im_messages", "tuid", user)) {
                    if (row.get("id").getAsString().equals(id.getAsString()) || row.get("msgid").getAsString().equals(id.getAsString())) {
                        row.addProperty("acked", true);
                    }
                }
            }
        }
    }

    /** One socket: its handshake signs the user in, its frames are acknowledgements. */
    private final class Connection extends WebSocketAdapter {
        private final Socket socket;
        private long user;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
                throws InvalidDataException {
            String descriptor = request.getResourceDescriptor();
            long uid = 0;
            String token = null;
            for (String pair : descriptor.substring(descriptor.indexOf('?') + 1).split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals("uid") && parts.length > 1) {
                    uid = Long.parseLong(parts[1]);
                } else if (parts[0].equals("token") && parts.length > 1) {
                    token = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
            synchronized (standIn) {
                if (uid == 0 || standIn.store().userOf(token) != uid) {
                    throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not signed in");
                }
            }
            user = uid;
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onWebsocketOpen(WebSocket conn, Handshakedata handshake) {
            sockets.computeIfAbsent(user, u -> new CopyOnWriteArrayList<WebSocket>()).add(conn);
            deliver(user, null);
        }

        @Override
        public void onWebsocketMessage(WebSocket conn, String text) {
            JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
            if (frame.has("ids")) {
                acknowledge(user, frame.getAsJsonArray("ids"));
            }
        }

        @Override
        public void onWebsocketMessage(WebSocket conn, ByteBuffer blob) {
        }

        @Override
        public void onWriteDemand(WebSocket conn) {
            synchronized (socket) {
                try {
                    OutputStream out = socket.getOutputStream();
                    ByteBuffer buffer;
                    while ((buffer = ((WebSocketImpl) conn).outQueue.poll()) != null) {
                        byte[] bytes = new byte[buffer.remaining()];
                        buffer.get(bytes);
                        out.write(bytes);
                    }
                    out.flush();
                } catch (IOException e) {
                    // the app went away
                }
            }
        }

        void left(WebSocket conn) {
            List<WebSocket> open = sockets.get(user);
            if (open != null) {
                open.remove(conn);
            }
        }

        @Override
        public void onWebsocketClose(WebSocket conn, int code, String reason, boolean remote) {
            left(conn);
            synchronized (socket) {
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }

        @Override
        public void onWebsocketClosing(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
        }

        @Override
        public void onWebsocketError(WebSocket conn, Exception ex) {
        }

        @Override
        public InetSocketAddress getLocalSocketAddress(WebSocket conn) {
            return (InetSocketAddress) socket.getLocalSocketAddress();
        }

        @Override
        public InetSocketAddress getRemoteSocketAddress(WebSocket conn) {
            return (InetSocketAddress) socket.getRemoteSocketAddress();
        }
    }
}
