/*
 * Stand-in for the mobile router ("box") that the app manages; it is not the real device.
 * StandInBox is a small HTTP server on port 80 of a loopback address (system property
 * standin.host) that speaks one of the two dialects the app's providers use: "huawei" (XML under
 * /api/...) or "alcatel" (JSON under /goform/...). Its answers come from a BoxState held in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts and stops the stand-in box.
 */
public final class StandInBox {

    public static final String HOST_PROPERTY = "standin.host";
    public static final String MODE_HUAWEI = "huawei";
    public static final String MODE_ALCATEL = "alcatel";

    /** The app builds http://gateway/... with no port. */
    private static final int PORT = 80;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final BoxState mState;

    /** Requests being answered, and when the last answer ended. */
    private final AtomicInteger mOpenRequests = new AtomicInteger();
    private volatile long mLastAnswerTime;

    private StandInBox(HttpServer server, ExecutorService executor, BoxState state) {
        mServer = server;
        mExecutor = executor;
        mState = state;
    }

    /** Loopback address the box listens on. */
    public static String host() {
        return System.getProperty(HOST_PROPERTY, "127.0.0.1");
    }

    /** Starts a box of the given mode with an empty SD card in a new temporary folder. */
    public static StandInBox start(String mode) throws IOException {
        return start(mode, Files.createTempDirectory("standin-sdcard").toFile());
    }

    /** Starts a box of the given mode ("huawei" or "alcatel") whose SD card is the given folder. */
    public static StandInBox start(String mode, File sdCardRoot) throws IOException {
        BoxState state = new BoxState(sdCardRoot);
        HttpHandler dialect;
        if (MODE_HUAWEI.equals(mode)) {
            dialect = new HuaweiDialect(state);
        } else if (MODE_ALCATEL.equals(mode)) {
            dialect = new AlcatelDialect(state);
        } else {
            throw new IllegalArgumentException("Unknown box mode " + mode);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(host(), PORT), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        StandInBox box = new StandInBox(server, executor, state);
        server.createContext("/", exchange -> {
            box.mOpenRequests.incrementAndGet();
            try {
                dialect.handle(exchange);
            } finally {
                box.mLastAnswerTime = System.currentTimeMillis();
                box.mOpenRequests.decrementAndGet();
            }
        });
        server.setExecutor(executor);
        server.start();
        return box;
    }

    public BoxState state() {
        return mState;
    }

    /** True when no request is open and none has been answered for the given time. */
    public boolean isQuietFor(long milliseconds) {
        return mOpenRequests.get() == 0 && System.currentTimeMillis() - mLastAnswerTime >= milliseconds;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Runs a box until killed: mode ("huawei" or "alcatel"), then an optional SD card folder. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInBox huawei|alcatel [sd-card-folder]");
            System.exit(2);
        }
        StandInBox box = args.length > 1 ? start(args[0], new File(args[1])) : start(args[0]);
        System.out.println("Stand-in " + args[0] + " box on http://" + host() + ":" + PORT
                + "/, SD card " + box.state().sdCard.root);
    }

    // region HTTP helpers shared by the dialects

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(readBytes(exchange), StandardCharsets.UTF_8);
    }

    static byte[] readBytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        // Answers change with the state, so no client may keep one.
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A non-empty HTML page, as a web server answers for a path it does not have. */
    static void sendNotFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/html", "<!DOCTYPE html><html><head><title>404 Not Found</title></head>"
                + "<body><h1>Not Found</h1></body></html>");
    }

    // endregion
}
