/*
 * Serves one local HTML page that wraps a YouTube embed iframe, so the browser can load the video
 * from a loopback address. createUrl starts the server lazily, stores the video id and start
 * offset in shared statics, and returns a URL. The page handler reads those statics when it builds
 * each response, and stop releases the port on disconnect.
 */
package com.weldanex.sinema;

import static com.weldanex.sinema.SinemaClient.LOGGER;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class EmbedServer {

    private static HttpServer server;
    private static volatile String videoId = "";
    private static volatile int    startSeconds;
    private static int port;

    private EmbedServer() { }

    /**
     * Synchronized so concurrent callers start at most one server; binding to port 0 lets the OS
     * pick a free port, and a return value of 0 means starting failed.
     */
    static synchronized int ensureStarted() {
        if (server != null) return port;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            // Every path gets the same page, built per request from whatever videoId and
            // startSeconds hold at that moment.
            server.createContext("/", exchange -> {
                byte[] body = buildPage().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                exchange.getResponseHeaders().add("Cache-Control", "no-store");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) { os.write(body); }
            });
            // A null executor makes handlers run on the server's own dispatch thread.
            server.setExecutor(null);
            server.start();
            port = server.getAddress().getPort();
            LOGGER.info("[Sinema] Yerel gomme sunucusu hazir: http://127.0.0.1:{}/", port);
            return port;
        } catch (Throwable t) {
            LOGGER.error("[Sinema] Yerel gomme sunucusu acilamadi", t);
            server = null;
            return 0;
        }
    }

    static String createUrl(String videoId, int startSeconds) {
        int p = ensureStarted();
        if (p == 0) return null;
        EmbedServer.videoId = videoId;
        // Negative offsets are clamped, so -5 becomes 0.
        EmbedServer.startSeconds = Math.max(0, startSeconds);
        // The timestamp parameter makes each returned URL differ; the handler ignores the query.
        return "http://127.0.0.1:" + p + "/?s=" + System.currentTimeMillis();
    }

    /**
     * After stop, the next createUrl starts a new server on a fresh port.
     */
    static void stop() {
        if (server != null) {
            try { server.stop(0); } catch (Throwable ignored) { }
            server = null;
            port = 0;
        }
    }


    private static String buildPage() {
        String src = "https://www.youtube.com/embed/" + videoId
                + "?autoplay=1"
                + "&start="   + startSeconds
                + "&rel=0&modestbranding=1&fs=0&disablekb=1&iv_load_policy=3&playsinline=1"
                + "&controls=0";
        // Escaped for use inside the src attribute
        src = src.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
             + "<style>html,body{margin:0;padding:0;background:#000;overflow:hidden}"
             + "iframe{border:0;display:block;width:100vw;height:100vh}</style>"
             + "</head><body>"
             + "<iframe src=\"" + src + "\" allow=\"autoplay; encrypted-media\""
             + " allowfullscreen></iframe>"
             + "</body></html>";
    }
}
