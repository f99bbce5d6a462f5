/*
 * Keeps at most one MCEF browser in static state and points it at a YouTube embed page for a
 * validated 11-character id and a start second. initEngine starts MCEF initialization once, and
 * isEngineReady polls it and caches success. open does nothing useful until the engine is ready;
 * it then prefers a URL from EmbedServer and falls back to the direct embed format. stop and reset
 * both close the browser, but only reset forgets the video id. VideoHud reads getBrowser to draw
 * the page.
 */
package com.weldanex.sinema;

import java.util.regex.Pattern;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;

/**
 * Dahili tarayıcı. MCEF ile perdeyi açar ve yaşam döngüsünü yönetir.
 *
 * Çizim: tarayıcının dokusu {@link VideoHud} tarafından ekrana çizilir.
 */
public final class VideoBrowser {

    /**
     * Doğrudan gömme adresi: otomatik oynatma, başlangıç saniyesi; klavye,
     * tam ekran, öneri ve bilgi katmanları kapalı.
     */
    private static final String EMBED_URL_FORMAT =
            "https://www.youtube.com/embed/%s?autoplay=1&start=%d"
            + "&rel=0&modestbranding=1&fs=0&disablekb=1&iv_load_policy=3"
            + "&playsinline=1";

    /** Yalnızca 11 karakterlik YouTube video kimlikleri kabul edilir. */
    private static final Pattern VIDEO_ID_PATTERN = Pattern.compile("^[A-Za-z0-9_-]{11}$");

    /**
     * A null value means no page is open; isOpen and the HUD drawing both rely on this.
     */
    private static MCEFBrowser browser;
    /**
     * Set only after a browser is created. stop keeps it, while reset and a failed open clear it.
     */
    private static String currentVideoId;
    /**
     * Sticky: once true, isEngineReady returns at once without querying MCEF again.
     */
    private static boolean engineReady;
    /** MCEF başlatma işlemi; bir kez başlatılır. */
    private static volatile MCEFApi.Initialization engineInitialization;

    private VideoBrowser() {}

    public static boolean isOpen() {
        return browser != null;
    }

    public static MCEFBrowser getBrowser() {
        return browser;
    }

    public static String getVideoId() {
        return currentVideoId;
    }

    /**
     * Tarayıcı motorunu arka planda başlatır; zaten başlatılmışsa bir şey yapmaz.
     */
    public static void initEngine() {
        // If initialize throws, the field stays null, so a later call tries again.
        if (engineInitialization != null) return;
        try {
            engineInitialization = MCEFApi.initialize();
            SinemaClient.LOGGER.info("[Sinema] Tarayici motoru hazirlaniyor \u2014 ilk acilista ~400 MB iner, oyun bu sirada normal calisir.");
        } catch (Throwable t) {
            SinemaClient.LOGGER.error("[Sinema] Tarayici motoru baslatilamadi", t);
        }
    }

    public static boolean isEngineReady() {
        if (engineReady) return true;
        try {
            // Ready needs three things: initialization started, its task done, and an MCEFApi
            // instance available. Any exception while checking counts as not ready.
            engineReady = engineInitialization != null
                    && engineInitialization.isDone()
                    && MCEFApi.getInstance() != null;
        } catch (Throwable ignored) {
            engineReady = false;
        }
        return engineReady;
    }

    /** Motor hazırlığının durum metni (aşama ve yüzde). */
    public static String getEngineStatus() {
        if (engineInitialization == null) return "henuz baslamadi";
        try {
            float p = engineInitialization.getPercentage();
            // Values up to 1 are treated as a fraction and scaled. For example, 0.425 becomes 42.5
            // and rounds to 43, while 57 is kept as 57. The result is then clamped to 0..100.
            if (p <= 1.0F) p *= 100.0F;
            return engineInitialization.getStage() + " %" + Math.max(0, Math.min(100, Math.round(p)));
        } catch (Throwable ignored) {
            return "hazirlaniyor";
        }
    }

    /**
     * Sabit boyutlu tarayıcıyı açar. Zaten açıksa önce kapatır. Gecikme
     * saniye olarak uygulanır.
     */
    public static void open(String videoId, int startSeconds) {
        // When the engine is not ready, this call only starts initialization and notifies the
        // player. The video is not queued, so a later open call is needed to show it.
        if (!isEngineReady()) {
            initEngine(); // motoru arka planda başlat
            SinemaClient.LOGGER.warn("[Sinema] Tarayici motoru hazir degil ({}) \u2014 perde acilmadi.", getEngineStatus());
            SinemaClient.sendActionBar("Tarayici motoru hala hazirlaniyor (" + getEngineStatus() + "). Bitince bir sonraki filmde perde kendiliginden acilir.");
            return;
        }
        // Validated before the existing browser is touched, so an invalid id leaves the current
        // page open.
        if (videoId == null || !VIDEO_ID_PATTERN.matcher(videoId).matches()) {
            SinemaClient.LOGGER.warn("[Sinema] Gecersiz video kimligi reddedildi: {}", videoId);
            return;
        }
        // A negative start is clamped to 0, but the log line below prints the unclamped value.
        int safeStart = Math.max(0, startSeconds);
        // 1) Tercih: yerel gömme sunucusu üzerinden.
        String url = EmbedServer.createUrl(videoId, safeStart);
        // A null result from EmbedServer selects the direct embed address instead.
        if (url == null) {
            // 2) Son çare: doğrudan gömme adresi (YouTube "error 153" verebilir).
            url = String.format(EMBED_URL_FORMAT, videoId, safeStart);
            SinemaClient.LOGGER.warn("[Sinema] Yerel gomme sunucusu yok, dogrudan adres deneniyor (YouTube 'error 153' verebilir).");
        }

        // Closing first keeps at most one browser alive; the old page is gone even if creation
        // below fails.
        closeBrowser(); // önce eski tarayıcıyı kapat, sonra aç
        try {
            browser = MCEFApi.getInstance().createBrowser(url, false);
            // A fixed 16:9 page size, matching the ratio VideoHud draws at.
            browser.resize(1280, 720);
            currentVideoId = videoId;
            SinemaClient.LOGGER.info("[Sinema] Perde acildi: {} (+{} sn)", videoId, startSeconds);
        } catch (Throwable t) {
            SinemaClient.LOGGER.error("[Sinema] Perde acilamadi", t);
            // Clears the id as well, so getVideoId never reports a video whose browser failed to
            // open.
            reset();
        }
    }

    /**
     * Tarayıcıyı kapatır; geçerli video kimliği korunur.
     */
    public static void stop() {
        closeBrowser();
    }

    private static void closeBrowser() {
        if (browser != null) {
            try {
                browser.close();
            } catch (Throwable ignored) {
                // kapatma hatası yok sayılır
            }
            // Nulled even if close threw, so a broken browser is never reused.
            browser = null;
        }
    }

    /**
     * Tarayıcıyı kapatır ve geçerli video kimliğini temizler.
     */
    public static void reset() {
        if (browser != null) {
            try {
                browser.close();
            } catch (Throwable ignored) {
                // kapatma hatası yok sayılır
            }
            browser = null;
        }
        // Unlike stop, this also forgets the id.
        currentVideoId = null;
    }
}
