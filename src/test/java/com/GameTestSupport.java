package com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the lines that reach the stand-in game (it prints them), waiting for the
 * app's background threads, and a server on 127.0.0.1 that stands for the game's servers
 * through http.proxyHost.
 */
public class GameTestSupport {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int b) {
                original.write(b);
                printed.write(b);
            }
        }, true));
    }

    /** Clears what was printed so far. */
    public static synchronized void clearPrinted() {
        printed.reset();
    }

    public static synchronized String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds, for up to five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static void waitForPrinted(String text) throws InterruptedException {
        waitFor(() -> printed().contains(text));
    }

    /** A server for the game's servers: it keeps each request line with its body and answers with the body given. */
    public static class FakeServer implements AutoCloseable {
        public final List<String> requests = new CopyOnWriteArrayList<>();
        public volatile int status = 200;
        public volatile String answer = "";
        private final HttpServer server;

        public FakeServer() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }

        @Override
        public void close() {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
