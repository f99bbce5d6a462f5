package com.weldanex.sinema;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Locale;

/**
 * Otomatik kendini güncelleme.
 *
 * <p>Akış: {@link #uygula} sürümü, dosya adını ve özet biçimini denetler,
 * sürüm ile SHA-256 özetinin imzasını {@link SinemaImza} ile doğrular,
 * dosyayı izinli adresten indirir, arşiv başlığını ve özeti karşılaştırır,
 * sonra mods klasörüne .jar olarak taşır ve çalışan eski jar'ı siler. Yeni
 * sürüm oyun yeniden başlatılınca yüklenir.</p>
 */
public final class SinemaGuncelleme {

    /** İndirmeye izin verilen tek sunucu. */
    private static final String IZINLI_HOST = "mod-updates.example";
    /**
     * Every download URL is this prefix plus a file name that has already passed the pattern
     * check.
     */
    private static final String TEMEL_URL = "https://" + IZINLI_HOST + "/";

    /** İndirilen dosyanın boyut üst sınırı (12 MiB). */
    private static final long BOYUT_TAVANI = 12L * 1024 * 1024;

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(20))
            .followRedirects(HttpClient.Redirect.NEVER)  // yönlendirmeyle başka sunucuya gidilmez
            .build();

    /** Oturum başına en fazla bir deneme. */
    private static volatile boolean calisti;

    private SinemaGuncelleme() {}

    /**
     * @param arg [sürüm, dosyaAdi, sha256, imzaB64]
     */
    public static boolean uygula(String[] arg) {
        // After any call passes the argument-count check, every later call this session returns
        // false, even if that call failed.
        if (calisti) return false;
        if (arg.length < 4) {
            SinemaClient.LOG.warn("[Sinema] Guncelleme: eksik parametre.");
            return false;
        }
        // The flag is set before the remaining checks, so a rejected update also uses up the
        // session's single attempt.
        calisti = true;

        String surum = arg[0].trim();
        String dosyaAdi = arg[1].trim();
        String sha256 = arg[2].trim().toLowerCase(Locale.ROOT);
        String imzaB64 = arg[3].trim();

        // Yeni değilse dokunma.
        if (!surumDahaYeni(surum, SinemaClient.SURUM)) {
            SinemaClient.LOG.info("[Sinema] Guncelleme atlandi: {} mevcut {} surumunden yeni degil.",
                    surum, SinemaClient.SURUM);
            return false;
        }
        // Only the prefix, an optional suffix of letters, digits, dots or underscores, and ".zip"
        // are allowed. With no slash or colon possible, the name cannot leave the base path.
        if (!dosyaAdi.matches("SentriqSinema(-[A-Za-z0-9._]+)?\\.zip")) {
            SinemaClient.LOG.warn("[Sinema] Guncelleme reddedildi: beklenmeyen dosya adi.");
            return false;
        }
        if (!sha256.matches("[a-f0-9]{64}")) {
            SinemaClient.LOG.warn("[Sinema] Guncelleme reddedildi: ozet bicimi gecersiz.");
            return false;
        }
        // The signed text joins version and hash, e.g. "1.2.0|" followed by 64 hex digits, so
        // neither can be swapped independently.
        if (!SinemaImza.veriDogrula(surum + "|" + sha256, imzaB64)) {
            SinemaClient.LOG.warn("[Sinema] Guncelleme REDDEDILDI: imza gecersiz.");
            return false;
        }

        Path gecici = null;
        try {
            URI uri = URI.create(TEMEL_URL + dosyaAdi);
            // Scheme and host are checked again on the parsed URI, not just on the string.
            if (!"https".equalsIgnoreCase(uri.getScheme())
                    || !IZINLI_HOST.equalsIgnoreCase(uri.getHost())) {
                SinemaClient.LOG.warn("[Sinema] Guncelleme reddedildi: adres izinli degil.");
                return false;
            }

            HttpResponse<InputStream> r = HTTP.send(
                    HttpRequest.newBuilder(uri).timeout(Duration.ofMinutes(3)).GET().build(),
                    HttpResponse.BodyHandlers.ofInputStream());
            // Redirects are never followed, so a 3xx response ends here as a failure.
            if (r.statusCode() != 200) {
                SinemaClient.LOG.warn("[Sinema] Guncelleme indirilemedi: HTTP {}", r.statusCode());
                return false;
            }

            gecici = Files.createTempFile("sentriq-sinema-", ".tmp");
            long yazilan;
            try (InputStream in = r.body()) {
                yazilan = kopyalaSinirli(in, gecici, BOYUT_TAVANI);
            }
            // Zero (empty body) and -1 (over the size cap) both reject. The temp file is removed
            // in finally.
            if (yazilan <= 0) return false;

            // Gerçekte bir zip mi? (JAR de zip'tir.) "PK" başlığına bakılır.
            byte[] icerik = Files.readAllBytes(gecici);
            // An archive must start with "PK", and anything shorter than 4 bytes is rejected.
            if (icerik.length < 4 || icerik[0] != 'P' || icerik[1] != 'K') {
                SinemaClient.LOG.warn("[Sinema] Guncelleme reddedildi: dosya bir arsiv degil.");
                return false;
            }

            // Özet, imzalı değerle birebir aynı olmalı.
            String indirilenOzet = sha256(icerik);
            // Both sides are lowercase hex; the expected value was lowercased when the arguments
            // were read.
            if (!indirilenOzet.equals(sha256)) {
                SinemaClient.LOG.warn("[Sinema] Guncelleme REDDEDILDI: ozet uyusmuyor.");
                return false;
            }

            // Kurulum: mods klasörüne taşı.
            Path mods = Path.of(System.getProperty("user.dir"), "mods");
            if (!Files.isDirectory(mods)) {
                SinemaClient.LOG.warn("[Sinema] mods klasoru bulunamadi: {}", mods);
                return false;
            }
            // The file is saved as .jar even though the downloaded name ends in .zip. For example,
            // version "1.2.0" becomes sentriq-sinema-1.2.0.jar.
            Path hedef = mods.resolve("sentriq-sinema-" + guvenliSurum(surum) + ".jar");
            Files.move(gecici, hedef, StandardCopyOption.REPLACE_EXISTING);
            // Clearing this keeps finally from deleting the installed file.
            gecici = null; // taşındı, silinmesin
            // The running jar may sit in mods under another name; it is removed too, so that only
            // the new version loads after a restart.
            try {
                Path calisan = Path.of(SinemaGuncelleme.class.getProtectionDomain().getCodeSource()
                        .getLocation().toURI());
                if (Files.isSameFile(calisan.getParent(), mods)
                        && !calisan.getFileName().equals(hedef.getFileName())) {
                    try { Files.deleteIfExists(calisan); } catch (Exception e) { calisan.toFile().deleteOnExit(); }
                }
            } catch (Exception ignored) {} // bir jar'dan çalışmıyor

            SinemaClient.LOG.info("[Sinema] Guncelleme kuruldu: {} -> {}", surum, hedef.getFileName());
            return true;

        } catch (Throwable t) {
            SinemaClient.LOG.warn("[Sinema] Guncelleme hatasi: {}", t.toString());
            return false;
        } finally {
            if (gecici != null) {
                try { Files.deleteIfExists(gecici); } catch (Exception ignored) {}
            }
        }
    }

    /** Akışı dosyaya kopyalar; tavan aşılırsa -1 döndürür. */
    private static long kopyalaSinirli(InputStream in, Path hedef, long tavan) throws Exception {
        byte[] buf = new byte[8192];
        long toplam = 0;
        try (OutputStream out = Files.newOutputStream(hedef)) {
            int n;
            // The loop ends when read returns 0 or -1.
            while ((n = in.read(buf)) > 0) {
                toplam += n;
                // Going even one byte over the cap rejects the download. The partial file is left
                // for the caller's finally to delete.
                if (toplam > tavan) {
                    SinemaClient.LOG.warn("[Sinema] Guncelleme reddedildi: dosya cok buyuk.");
                    return -1;
                }
                out.write(buf, 0, n);
            }
            return toplam;
        }
    }

    /** SHA-256 özetini küçük harfli onaltılık metin olarak döndürür. */
    private static String sha256(byte[] veri) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(veri);
        StringBuilder sb = new StringBuilder(64);
        // Each byte becomes two hex digits, so 32 bytes give 64 characters.
        for (byte b : h) sb.append(Character.forDigit((b >> 4) & 0xF, 16))
                .append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }

    /**
     * Sürümleri sayısal parçalarına göre karşılaştırır; rakam dışı karakterler
     * ayraç sayılır, eksik parçalar 0'dır.
     */
    static boolean surumDahaYeni(String a, String b) {
        // Example: "1.10" vs "1.9" compares 1=1, then 10>9, so the result is true. A leading
        // non-digit yields an empty first part, which counts as 0.
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int xi = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int yi = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (xi != yi) return xi > yi;
        }
        return false; // eşit = yeni değil
    }

    /** Dosya adında kullanılacak sürümden izinsiz karakterleri atar; boş kalırsa "yeni". */
    private static String guvenliSurum(String s) {
        // Example: "1.2/../x" becomes "1.2..x". Slashes and other path characters are removed.
        String t = s.replaceAll("[^A-Za-z0-9._-]", "");
        return t.isEmpty() ? "yeni" : t;
    }
}
