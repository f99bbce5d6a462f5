/*
 * Serves a single HTML page from a loopback HTTP server on a system-chosen port, the page
 * embedding a YouTube iframe built from the static video and saniye fields. adres() starts the
 * server lazily through baslat, stores the video and start second, and returns a fresh URL. The
 * page is built at request time, so whatever adres last stored is what the next request sees.
 * durdur stops the server and clears port, so the next baslat builds a new one.
 */
package com.weldanex.sinema;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * YouTube videosunu gömen küçük bir sayfayı yalnızca yerel adresten sunan
 * HTTP sunucusu; perdedeki tarayıcı bu sayfayı açar.
 */
final class SinemaGomucu {

    private static HttpServer sunucu;
    /**
     * Volatile because adres writes these on the caller's thread while the request handler reads
     * them on the server's thread.
     */
    private static volatile String video = "";
    private static volatile int saniye;
    private static int port;

    private SinemaGomucu() {}

    /** Sunucuyu gerekirse başlatır ve portunu döndürür; açılamazsa 0. */
    static synchronized int baslat() {
        // Repeated calls reuse the running server and its port.
        if (sunucu != null) return port;
        try {
            sunucu = HttpServer.create(new InetSocketAddress(
                    InetAddress.getLoopbackAddress(), 0), 0); // yalnız yerel
            sunucu.createContext("/", degisim -> {
                byte[] govde = sayfa().getBytes(StandardCharsets.UTF_8);
                degisim.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
                degisim.getResponseHeaders().add("Cache-Control", "no-store");
                degisim.sendResponseHeaders(200, govde.length);
                try (OutputStream o = degisim.getResponseBody()) { o.write(govde); }
            });
            sunucu.setExecutor(null);
            sunucu.start();
            // The real port is known only after binding, so it is read here.
            port = sunucu.getAddress().getPort();
            SinemaClient.LOG.info("[Sinema] Yerel gomme sunucusu hazir: http://127.0.0.1:{}/", port);
            return port;
        } catch (Throwable t) {
            SinemaClient.LOG.error("[Sinema] Yerel gomme sunucusu acilamadi", t);
            // Clearing the field lets the next call retry from scratch.
            sunucu = null;
            return 0;
        }
    }

    /** Verilen video için oynatıcı adresi üretir; sunucu açılamazsa null. */
    static String adres(String videoId, int baslangicSaniye) {
        int p = baslat();
        if (p == 0) return null;
        video = videoId;
        // Negative starts are clamped; -5 gives start=0.
        saniye = Math.max(0, baslangicSaniye);
        // Zaman damgası her çağrıda farklı bir adres verir.
        return "http://127.0.0.1:" + p + "/?s=" + System.currentTimeMillis();
    }

    static void durdur() {
        if (sunucu != null) {
            try { sunucu.stop(0); } catch (Throwable ignored) {}
            sunucu = null;
            port = 0;
        }
    }

    /** Tam ekran, denetimsiz YouTube gömmesini içeren sayfa. */
    private static String sayfa() {
        // String.valueOf turns a null id into the text "null" rather than throwing, and encoding
        // keeps the id from breaking the URL.
        String gomme = "https://www.youtube.com/embed/"
                + URLEncoder.encode(String.valueOf(video), StandardCharsets.UTF_8)
                + "?autoplay=1&start=" + saniye
                + "&rel=0&modestbranding=1&fs=0&disablekb=1"
                + "&iv_load_policy=3&playsinline=1&controls=0";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<style>html,body{margin:0;padding:0;background:#000;overflow:hidden}"
                + "iframe{border:0;display:block;width:100vw;height:100vh}</style>"
                + "</head><body>"
                + "<iframe src=\"" + gomme + "\" allow=\"autoplay; encrypted-media\" allowfullscreen></iframe>"
                + "</body></html>";
    }
}
