package com.weldanex.sinema;

import java.util.regex.Pattern;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;

/**
 * Perde = MCEF (tarayici) ile cizilen YouTube embed yuzeyi.
 *
 * Bir video kimligi = bir tarayici. Yeni bir film acilirken eski tarayici
 * once kapatilir, sonra {@link #ac(String, int)} yenisini acar.
 */
public final class SinemaPerde {

	/** Yerel gomme sunucusu yokken kullanilan dogrudan YouTube embed adresi. */
	private static final String GOMME = "https://www.youtube.com/embed/%s?autoplay=1&start=%d&rel=0&modestbranding=1&fs=0&disablekb=1&iv_load_policy=3&playsinline=1";

	private static MCEFBrowser tarayici;
	private static String aktifVideo;
	private static boolean hazirMi;
	/**
	 * Volatile because the engine setup finishes off the calling thread while other code polls it.
	 */
	private static volatile MCEFApi.Initialization kurulum;

	private SinemaPerde() {
	}

	/** Perde acik mi. */
	public static boolean acikMi() {
		return tarayici != null;
	}

	/** Aktif tarayici. */
	public static MCEFBrowser tarayici() {
		return tarayici;
	}

	/** Aktif video kimligi. */
	public static String aktifVideo() {
		return aktifVideo;
	}

	/**
	 * MCEF motorunu baslatir; bitmesini beklemez.
	 * Ilk acilista motor indirilir, oyun bu sirada calismaya devam eder.
	 */
	public static void hazirla() {
		// Repeat calls are ignored, so the engine is only started once; a failed start leaves
		// kurulum null and lets a later call retry.
		if (kurulum != null) return;
		try {
			kurulum = MCEFApi.initialize();
			SinemaClient.LOG.info("[Sinema] Tarayici motoru hazirlaniyor — ilk acilista ~400 MB iner, oyun bu sirada normal calisir.");
		} catch (Throwable t) {
			SinemaClient.LOG.error("[Sinema] Tarayici motoru baslatilamadi", t);
		}
	}

	/** Motor hazir mi; beklemeden yoklar, hazir olunca sonucu saklar. */
	public static boolean mcefHazir() {
		// Once true, the result is kept and the engine is not polled again.
		if (hazirMi) return true;
		try {
			hazirMi = kurulum != null && kurulum.isDone() && MCEFApi.getInstance() != null;
		} catch (Throwable t) {
			hazirMi = false;
		}
		return hazirMi;
	}

	/** Yoklamada gosterilen ilerleme. */
	public static String ilerleme() {
		if (kurulum == null) return "henuz baslamadi";
		try {
			float p = kurulum.getPercentage();
			// The percentage may arrive as a 0..1 fraction or as 0..100; values up to 1 are
			// scaled, e.g. 0.42 becomes 42. A real 1% on the 0..100 scale also shows as 100.
			if (p <= 1.0F) p *= 100.0F;
			return kurulum.getStage() + " %" + Math.max(0, Math.min(100, Math.round(p)));
		} catch (Throwable t) {
			return "hazirlaniyor";
		}
	}

	/**
	 * YouTube video ids are exactly 11 characters from [A-Za-z0-9_-]; this also keeps the id from
	 * injecting into the URL.
	 */
	private static final Pattern KIMLIK = Pattern.compile("^[A-Za-z0-9_-]{11}$");

	/**
	 * Verilen videoyu acar. Onceki tarayici aciksa once kapatilir. Yalniz
	 * YouTube video kimligi kabul edilir; sunucudan gelen URL tarayiciya verilmez.
	 *
	 * @param saniye baslangic ofseti; 0 = bastan.
	 */
	public static void ac(String videoId, int saniye) {
		if (!mcefHazir()) {
			hazirla();
			SinemaClient.LOG.warn("[Sinema] Tarayici motoru hazir degil ({}) — perde acilmadi.", ilerleme());
			SinemaClient.mesaj("Tarayici motoru hala hazirlaniyor (" + ilerleme() + "). Bitince bir sonraki filmde perde kendiliginden acilir.");
			return;
		}
		if (videoId == null || !KIMLIK.matcher(videoId).matches()) {
			SinemaClient.LOG.warn("[Sinema] Gecersiz video kimligi reddedildi: {}", videoId);
			return;
		}

		// Once yerel gomme sunucusunun adresi denenir; yoksa dogrudan YouTube adresine dusulur.
		String url = SinemaGomucu.adres(videoId, Math.max(0, saniye));
		if (url == null) {
			url = String.format(GOMME, videoId, Math.max(0, saniye));
			SinemaClient.LOG.warn("[Sinema] Yerel gomme sunucusu yok, dogrudan adres deneniyor (YouTube 'error 153' verebilir).");
		}

		// The old browser is closed only after the id check passes, so a rejected id leaves the
		// current film playing.
		kapatSessiz();
		try {
			tarayici = MCEFApi.getInstance().createBrowser(url, false);
			tarayici.resize(1280, 720);
			aktifVideo = videoId;
			SinemaClient.LOG.info("[Sinema] Perde acildi: {} (+{} sn)", videoId, saniye);
		} catch (Throwable t) {
			SinemaClient.LOG.error("[Sinema] Perde acilamadi", t);
			// On failure both the browser and the active id are cleared.
			kapat();
		}
	}

	/** Tarayiciyi kapatir, aktif video kimligini ise korur. */
	public static void duraklat() {
		// Unlike kapat, aktifVideo is kept so the same video can be reopened later.
		kapatSessiz();
	}

	private static void kapatSessiz() {
		if (tarayici != null) {
			try {
				tarayici.close();
			} catch (Throwable ignored) {
			}
			tarayici = null;
		}
	}

	/** Perdeyi kapat, tarayiciyi yik ve aktif videoyu unut. */
	public static void kapat() {
		if (tarayici != null) {
			try {
				tarayici.close();
			} catch (Throwable ignored) {
			}
			tarayici = null;
		}
		aktifVideo = null;
	}
}
