// Stand-in for the app's server, which can't be had here: an HTTP and HTTPS server on a loopback
// address of the run's own, answering the paths that the app's protocols call from a data folder
// (Store) and from what the app sends in the run. Each area of the app adds its answers in a file of
// its own (AREAS below). The setting that points the app at it is the JVM's hosts file
// (jdk.net.hosts.file), which it writes: every host that the app names maps to its address.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    /** Every host that the app's code and config name; all map to the stand-in. */
    static final String[] HOSTS = ("a.example a1.example acshow.media.example activity.app.example activity.example "
            + "activity.service.example activity.studentapp.example activity.vendor.example api.example api.shortvideo.example "
            + "api.videoapp.example app-api.example assets.cdn.example audio-upload.example audio.example "
            + "auth-upload-large.example auth-upload.example bss.example chat1.live.vendor.example chat2.live.vendor.example "
            + "event.app.example feed.shortvideo.example h5.app.example h5.cashpage.example h5.example h5.studentapp.example "
            + "h5.vendor.example image.upload.vendor.example images.cdn.example img.cdn.example live.example "
            + "log.fanxing.example login.user.example lookgz.acme.example m.account-help.example m.account.example "
            + "m.app.example m.live.example mail.example mas.fanxing.example media-cdn.example media.example "
            + "mo.fanxing.example moments.example portal.example reg.user.example report.videoshare.example res.example "
            + "serveraddr.service.vendor.example service.fanxing.example share.example short-url.example "
            + "shortvideo.fanxing.example show.example static.cdn.example t.videoshare.example token.user.acme.example "
            + "topic.app.example update.user.example update.user.service.example upload.example upload.fanxing.example "
            + "upload.video.example userinfo.user.service.example verifycode.service.acme.example "
            + "verifycode.service.example video-api.example video-config.example video.example video.service.example "
            + "web.videoshare.example www2.campusvideo.example").split(" ");
    /** The IM's WebSocket host: it maps to a second address of the run's own (imAddress). */
    public static final String IM_HOST = "online.chat-service.example";

    /** The areas of the app, one file each: each registers its paths in its constructor. */
    private static final String[] AREAS = {
        "server.AccountApi",
        "server.ConfigApi",
        "server.FeedsApi",
        "server.GiftsApi",
        "server.LinksApi",
        "server.MessagesApi",
        "server.MomentsApi",
        "server.MusicApi",
        "server.PlayerApi",
        "server.ProfileApi",
        "server.SettingsApi",
        "server.UploadApi",
        "server.WishesApi",
    };

    private static StandIn running;

    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final File dataDir;
    private final File work = new File(System.getProperty("standin.dir", "target/stand-in"));
    private final boolean log = Boolean.getBoolean("standin.log");
    private Store store;
    private String address;
    private String imAddress;

    /** What a path answers. The result is a Reply, or the data of {"code":0,"data":...}. */
    public interface Handler {
        Object answer(Call call) throws Exception;
    }

    private StandIn(File dataDir) {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
    }

    /**
     * Starts the stand-in once per process, on the data folder that -Dstandin.data names (the sample in
     * stubs/server/data by default), and writes the hosts file that -Djdk.net.hosts.file names.
     */
    public static synchronized StandIn start() {
        if (running == null) {
            StandIn standIn = new StandIn(new File(System.getProperty("standin.data", "stubs/server/data")));
            try {
                standIn.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in: cannot start", e);
            }
            running = standIn;
        }
        return running;
    }

    public static synchronized StandIn get() {
        return running;
    }

    /**
     * Loads the data folder afresh: what earlier runs sent is gone. The hosts file points at this
     * stand-in again: a test host that keeps apps apart (Robolectric's sandboxes, one for each graphics
     * mode) runs a stand-in for each, and the app that starts now talks to its own.
     */
    public synchronized void reset() {
        store = new Store(dataDir);
        try {
            writeHosts();
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot write the hosts file", e);
        }
    }

    public Store store() {
        return store;
    }

    public String address() {
        return address;
    }

    public String imAddress() {
        return imAddress;
    }

    /** The signed-in user that the call's token names, or 0 for a guest. */
    public long viewer(Call call) {
        return store.userOf(call.param("token"));
    }

    /** path: the address's path, e.g. "/mfx/login_by_token". */
    public void on(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            System.out.println("stand-in: two answers for " + path + "; the later one stands");
        }
    }

    private void listen() throws Exception {
        for (String area : AREAS) {
            Class.forName(area).getConstructor(StandIn.class).newInstance(this);
        }
        work.mkdirs();
        SSLContext tls = tlsContext(work);
        Random random = new Random();
        ServerSocket http = null;
        ServerSocket https = null;
        for (int tries = 0; https == null; tries++) {
            String base = "127." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254)) + ".";
            try {
                http = new ServerSocket();
                http.bind(new InetSocketAddress(InetAddress.getByName(base + "1"), 80), 64);
                https = tls.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getByName(base + "1"));
                address = base + "1";
                imAddress = base + "2";
            } catch (IOException busy) {
                if (http != null) {
                    http.close();
                }
                if (tries > 20) {
                    throw busy;
                }
            }
        }
        accept(http, "http");
        accept(https, "https");
        ImServer.start(this, tls);
        File file = writeHosts();
        System.out.println("stand-in: " + address + " (http 80, https 443), data " + dataDir + ", hosts file " + file);
    }

    /** Writes the hosts file whole at once, so that a lookup meanwhile reads the old one or the new one. */
    private File writeHosts() throws IOException {
        StringBuilder hosts = new StringBuilder(address);
        for (String host : HOSTS) {
            hosts.append(' ').append(host);
        }
        hosts.append('\n').append(imAddress).append(' ').append(IM_HOST).append('\n');
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        File file = new File(hostsFile != null ? hostsFile : new File(work, "hosts").getPath());
        file.getParentFile().mkdirs();
        File next = new File(file.getPath() + "." + address);
        write(next, hosts.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    /**
     * A key and certificate for every host, made once by the JDK's keytool; the JVM trusts it for the
     * app's HTTPS calls. The server takes the context of the first provider, as the app's clients do.
     */
    private static SSLContext tlsContext(File work) throws Exception {
        File keys = new File(work, "stand-in.p12");
        File names = new File(work, "stand-in.hosts");
        String san = "dns:" + String.join(",dns:", HOSTS) + ",dns:" + IM_HOST;
        if (!keys.exists() || !names.exists() || !new String(read(names), StandardCharsets.UTF_8).equals(san)) {
            keys.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=" + san, "-keystore", keys.getPath(),
                    "-storetype", "PKCS12", "-storepass", "stand-in", "-keypass", "stand-in")
                    .redirectErrorStream(true).start();
            read(keytool.getInputStream());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            write(names, san.getBytes(StandardCharsets.UTF_8));
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", keys.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void accept(final ServerSocket server, final String scheme) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    workers.execute(() -> serve(socket, scheme));
                } catch (IOException e) {
                    // a failed handshake or accept: go on with the next
                }
            }
        }, "stand-in-" + scheme);
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket socket, String scheme) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Call call = Call.read(in, scheme);
            if (call == null) {
                return;
            }
            Reply reply = answer(call);
            if (log || reply.status == 404) {
                System.out.println("stand-in: " + call.method + " " + scheme + "://" + call.host + call.path
                        + (call.query.isEmpty() ? "" : "?" + call.query) + " -> " + reply.status);
            }
            reply.write(out, call);
        } catch (IOException e) {
            // the app went away before its answer
        }
    }

    private Reply answer(Call call) {
        Handler handler = routes.get(call.path);
        if (handler == null && call.path.startsWith("/files/")) {
            return store.serve(call.path.substring("/files/".length()));
        }
        // the picture cloud's files, at the address that the app makes of their path: /v2/<type>/<name>
        if (handler == null && call.path.startsWith("/v2/") && call.path.indexOf('/', 4) > 0) {
            return store.serve(call.path.substring(call.path.lastIndexOf('/') + 1));
        }
        if (handler == null) {
            return Reply.status(404, "{\"code\":404,\"error_msg\":\"no such path on the stand-in\"}");
        }
        try {
            Object result;
            synchronized (this) {
                result = handler.answer(call);
            }
            return result instanceof Reply ? (Reply) result : Reply.ok(result);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.status(500, "{\"code\":500,\"error_msg\":\"" + e + "\"}");
        }
    }

    static byte[] read(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static byte[] read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return in.readAllBytes();
        }
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static final Gson GSON = new Gson();

    static JsonElement tree(Object value) {
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    /** Runs the stand-in by itself: java server.StandIn [data folder]. Ports 80 and 443 need root. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("standin.data", args[0]);
        }
        System.setProperty("standin.log", "true");
        start();
        System.out.println("stand-in: serving; a JVM started with -Djdk.net.hosts.file=<the hosts file above> reaches it");
        Thread.currentThread().join();
    }

    static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.add(String.valueOf(pairs[i]), tree(pairs[i + 1]));
        }
        return object;
    }
}
