/*
 * Installs a newer jar of the mod into the game's mods directory when the server sends GUNCELLE.
 * runUpdate runs its checks in order: the version must be newer than VERSION, the file name must
 * match the sanitized version, the hash must be 64 lowercase hex digits, and the version plus hash
 * must carry a valid signature. Only then does it download from the fixed HTTPS host, cap the
 * size, and check the ZIP header, SHA-256 and a fabric.mod.json entry. It then moves the file into
 * mods and deletes the running jar and the other jars with the same prefix. Any failed step
 * returns false and removes the temp file.
 */
package com.weldanex.sinema;

import static com.weldanex.sinema.SinemaClient.LOGGER;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;

public final class UpdateInstaller {

    private static final String HOST = "mod-downloads.example";
    private static final String BASE_URL = "https://" + HOST + "/";

    /**
     * 12 × 1024 × 1024 = 12,582,912 bytes; larger bodies are rejected during the copy.
     */
    private static final long MAX_SIZE = 12L * 1024 * 1024;

    /**
     * Redirects are never followed, so a redirect status fails the 200 check.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(20))
        .followRedirects(HttpClient.Redirect.NEVER)
        .build();

    /**
     * Set only once the argument count passes and never cleared in this class, so at most one call
     * per session gets past that point.
     */
    private static volatile boolean updating = false;

    private UpdateInstaller() { }

    public static boolean runUpdate(String[] args) {
        if (updating) return false;
        if (args.length < 4) {
            LOGGER.warn("[Sinema] Guncelleme: eksik parametre.");
            return false;
        }
        updating = true;

        final String version   = args[0].trim();
        final String fileName  = args[1].trim();
        // Lowercased so that uppercase hex from the server can still equal the lowercase output of
        // sha256Hex.
        final String sha256Hex = args[2].trim().toLowerCase(Locale.ROOT);
        final String sigB64    = args[3].trim();

        if (!isNewerVersion(version, SinemaClient.VERSION)) {
            LOGGER.info("[Sinema] Guncelleme atlandi: {} mevcut {} surumunden yeni degil.", version, SinemaClient.VERSION);
            return false;
        }

        // sanitizeName keeps only letters, digits, dot, underscore and dash, so version "1.3.0"
        // requires exactly "sentriq-sinema-1.3.0.jar".
        if (!fileName.equals("sentriq-sinema-" + sanitizeName(version) + ".jar")) {
            LOGGER.warn("[Sinema] Guncelleme reddedildi: beklenmeyen dosya adi.");
            return false;
        }
        if (!sha256Hex.matches("[a-f0-9]{64}")) {
            LOGGER.warn("[Sinema] Guncelleme reddedildi: ozet bicimi gecersiz.");
            return false;
        }

        // The signed message is the version and the hash joined by "|", for example "1.3.0|"
        // followed by the 64 hex digits.
        if (!SignatureVerifier.verifyUpdateSignature(version + "|" + sha256Hex, sigB64)) {
            LOGGER.warn("[Sinema] Guncelleme REDDEDILDI: imza gecersiz.");
            return false;
        }

        Path temp = null;
        try {
            URI uri = URI.create(BASE_URL + fileName);
            // The URI is built from fileName, so its scheme and host are checked again before any
            // request is made.
            if (!"https".equalsIgnoreCase(uri.getScheme()) || !HOST.equalsIgnoreCase(uri.getHost())) {
                LOGGER.warn("[Sinema] Guncelleme reddedildi: adres izinli degil.");
                return false;
            }

            HttpResponse<InputStream> response = HTTP_CLIENT.send(
                HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofMinutes(3))
                    .GET()
                    .build(),
                HttpResponse.BodyHandlers.ofInputStream()
            );
            if (response.statusCode() != 200) {
                LOGGER.warn("[Sinema] Guncelleme indirilemedi: HTTP {}", response.statusCode());
                return false;
            }

            temp = Files.createTempFile("sentriq-sinema-", ".tmp");
            long downloaded;
            try (InputStream in = response.body()) {
                downloaded = copyLimited(in, temp, MAX_SIZE);
            }
            // An empty body (0) and an oversize one (-1) both stop here.
            if (downloaded <= 0) return false;

            // ZIP archives start with "PK"
            byte[] bytes = Files.readAllBytes(temp);
            // At least four bytes are required, but only the first two are compared.
            boolean hasMagic = bytes.length >= 4 && bytes[0] == 0x50 && bytes[1] == 0x4B;
            if (!hasMagic) {
                LOGGER.warn("[Sinema] Guncelleme reddedildi: dosya bir arsiv degil.");
                return false;
            }

            String actualSha = sha256Hex(bytes);
            if (!actualSha.equals(sha256Hex)) {
                LOGGER.warn("[Sinema] Guncelleme REDDEDILDI: ozet uyusmuyor.");
                return false;
            }

            boolean isFabricMod = false;
            try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes))) {
                ZipEntry ze;
                while ((ze = zis.getNextEntry()) != null) {
                    if ("fabric.mod.json".equals(ze.getName())) { isFabricMod = true; break; }
                }
            }
            if (!isFabricMod) {
                LOGGER.warn("[Sinema] Guncelleme reddedildi: arsiv bir Fabric modu degil.");
                return false;
            }

            Path modsDir = FabricLoader.getInstance().getGameDir().resolve("mods");
            if (!Files.isDirectory(modsDir)) {
                LOGGER.warn("[Sinema] mods klasoru bulunamadi: {}", modsDir);
                return false;
            }

            Path dest = modsDir.resolve("sentriq-sinema-" + sanitizeName(version) + ".jar");
            Files.move(temp, dest, StandardCopyOption.REPLACE_EXISTING);
            // Cleared after the move so the finally block does not delete the installed jar.
            temp = null;

            // The glob matches every jar with the mod's prefix, including the running one when it
            // carries the prefix; all except the new file are removed.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(modsDir, "sentriq-sinema-*.jar")) {
                for (Path old : stream) {
                    if (old.getFileName().equals(dest.getFileName())) continue;
                    try {
                        Files.delete(old);
                    } catch (Exception e) {
                        // Deletion can fail while the jar is still in use, so it is deferred until
                        // exit.
                        scheduleDelete(old);
                    }
                }
            }
            // The running jar may carry a name outside the prefix; it is removed the same way.
            try {
                Path running = Path.of(UpdateInstaller.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
                if (Files.isSameFile(running.getParent(), modsDir)
                    && !running.getFileName().equals(dest.getFileName())) {
                    try { Files.deleteIfExists(running); } catch (Exception e) { scheduleDelete(running); }
                }
            } catch (Exception ignored) { }

            LOGGER.info("[Sinema] Guncelleme kuruldu: {} -> {}", version, dest.getFileName());
            return true;
        } catch (Throwable t) {
            LOGGER.warn("[Sinema] Guncelleme hatasi: {}", t.toString());
            return false;
        } finally {
            if (temp != null) {
                try { Files.deleteIfExists(temp); } catch (Exception ignored) { }
            }
        }
    }


    // Deletes a locked jar once the game has exited; on Windows through a delayed cmd "del"
    private static void scheduleDelete(Path path) {
        String absPath = path.toAbsolutePath().toString();
        path.toFile().deleteOnExit();

        // On systems other than Windows, deleteOnExit is the only fallback.
        if (!System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win")) return;

        // The path is placed inside a quoted cmd command line, so a path containing any of these
        // characters gets only deleteOnExit.
        if (absPath.indexOf('"') >= 0 || absPath.indexOf('&') >= 0 || absPath.indexOf('%') >= 0
            || absPath.indexOf('^') >= 0 || absPath.indexOf('|') >= 0 || absPath.indexOf('<') >= 0
            || absPath.indexOf('>') >= 0) {
            return;
        }

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // The ping adds a short delay before del runs, giving the exiting game time to
                // release the file.
                new ProcessBuilder("cmd", "/c",
                    "ping -n 4 127.0.0.1 >nul & del /f /q \"" + absPath + "\"")
                    .redirectErrorStream(true).start();
            } catch (Exception ignored) { }
        }, "sinema-eski-jar-sil"));
    }

    private static long copyLimited(InputStream in, Path out, long maxBytes) throws Exception {
        byte[] buf = new byte[8192];
        long total = 0;
        try (OutputStream os = Files.newOutputStream(out)) {
            int n;
            // The total is checked before each write, so at most maxBytes bytes reach the file;
            // exceeding the limit returns -1, and the caller's finally removes the partial file.
            while ((n = in.read(buf)) > 0) {
                total += n;
                if (total > maxBytes) {
                    LOGGER.warn("[Sinema] Guncelleme reddedildi: dosya cok buyuk.");
                    return -1;
                }
                os.write(buf, 0, n);
            }
            return total;
        }
    }

    private static String sha256Hex(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(64);
        for (byte b : digest) {
            // Each byte becomes two lowercase hex digits, high nibble first; 0xAB gives "ab", and
            // 32 bytes give 64 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static String sanitizeName(String version) {
        String s = version.replaceAll("[^A-Za-z0-9._-]", "");
        // When nothing remains, for example for version "!!", the name becomes
        // "sentriq-sinema-yeni.jar".
        return s.isEmpty() ? "yeni" : s;
    }

    /**
     * Splits on runs of non-digits and compares the numeric fields left to right, with missing
     * fields counting as 0. "1.10.0" against "1.2.0" gives 10 > 2, so it is newer; "1.2" against
     * "1.2.0" is equal, so the result is false. A leading non-digit yields an empty first field,
     * which also counts as 0.
     */
    static boolean isNewerVersion(String candidate, String current) {
        String[] a = candidate.split("[^0-9]+");
        String[] b = current.split("[^0-9]+");
        int len = Math.max(a.length, b.length);
        for (int i = 0; i < len; i++) {
            int av = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int bv = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (av != bv) return av > bv;
        }
        return false;
    }
}
