/*
 * Checks SHA256withRSA signatures against one RSA public key embedded as Base64 X.509 text. It
 * handles two kinds of input: command fields bound to a player UUID and a timestamp, and raw
 * update data. Every verify path builds the exact signed text, feeds its UTF-8 bytes to a fresh
 * Signature, and decodes the Base64 signature taken from the input. Any exception is logged and
 * turned into false. The key is parsed lazily by loadPublicKey and cached in static fields that
 * all callers share.
 */
package com.weldanex.sinema;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;

/**
 * Sunucunun gönderdiği video komutlarını ve güncelleme verisini
 * SHA256withRSA imzasıyla, modun içindeki herkese açık anahtarla doğrular.
 */
public final class SignatureVerifier {

    /**
     * Sunucu anahtarının herkese açık karşılığı (X.509, Base64).
     * {@code @} ile başlıyorsa geliştirme derlemesindeki yer tutucudur.
     */
    private static final String PUBLIC_KEY_TEXT = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqKncapa/Nzdf1/xxZKLwoyXyqF28JJnhJ0r7l4eFxhreJcjOQ5J0g9hOuwBMpmPyumhU+Bx/exP4mUFN4dnsePHdjDkIiu20J/Lt1MnXM5qnIEn5IaBrZNb4tCBhKZRtl9ApWP9PyBPnqpQjC/kbT9KaXhRjEu6LBwKJlbEVu1PV663YRC0rtaNIahzlAACO9/lQvR+ULn2yO6uDePzS6HXok4n2CoK3U4L/3LpNGpFDS5qfBiAzE9e1RkkhMOoEKDYLg6NsWIdtwkCtzfhQJYVeSIyEPCXduIPK3hc3HHCiK5GsXnqJMReI1SORq5rjDfy+3jZLhgCogV20B/9faQIDAQAB";

    /** İmza zaman damgasının şimdiki zamandan en fazla bu kadar saniye sapmasına izin verilir. */
    private static final long MAX_AGE_SECONDS = 300L;

    /**
     * Parsed key cache; it stays null until the first verification that reaches loadPublicKey.
     */
    private static PublicKey publicKey;
    /**
     * Set before parsing, so if decoding or KeyFactory throws, later calls skip the parse and get
     * the still-null key back without retrying.
     */
    private static boolean keyLoaded;

    private SignatureVerifier() {}

    /**
     * Oyuncuya bağlı imza kontrolü.
     *
     * Alanlar: {kimlik, gecikme, (imzaya girmeyen alan), "BAG", saniye_damgasi, imza_b64}
     * İmzalanan metin: {@code "AC2|<kimlik>|<gecikme>|<uuid>|<saniye_damgasi>"}
     *
     * uuid yoksa, alanlar eksikse ya da zaman damgası {@link #MAX_AGE_SECONDS}
     * dışındaysa imza reddedilir.
     */
    public static boolean verifyBoundSignature(String[] parts, UUID uuid) {
        if (PUBLIC_KEY_TEXT.startsWith("@")) {
            return true; // geliştirme derlemesi — yer tutucu anahtar
        }
        // parts: [kimlik, gecikme, ?, BAG, saniye_damgasi, b64sig]
        if (uuid == null || parts.length < 6 || !"BAG".equals(parts[3])) {
            // Rejected before any parsing: a missing UUID, fewer than six fields, or a fourth
            // field other than "BAG". The third field is never read on this path.
            return false;
        }
        try {
            // A non-numeric timestamp throws NumberFormatException, which the catch below turns
            // into false.
            long timestamp = Long.parseLong(parts[4]);
            // Age is the absolute difference in whole seconds, so future stamps are bounded too.
            // With now at 1000, a stamp of 1400 gives 400, which is over 300 and rejected. A stamp
            // of 1300 gives exactly 300, which still passes.
            long ageSec = Math.abs(System.currentTimeMillis() / 1000L - timestamp);
            if (ageSec > MAX_AGE_SECONDS) {
                SinemaClient.LOGGER.warn("[Sinema] Suresi gecmis perde imzasi reddedildi.");
                return false;
            }
            // The parsed value is discarded; only the exception matters, so a non-integer delay
            // fails the whole check through the catch. The raw text of parts[1] is still what goes
            // into the signed string.
            Integer.parseInt(parts[1]); // gecikme sayısal mı?
            // In Java, \w is [A-Za-z0-9_] by default, so this accepts exactly 11 letters, digits,
            // underscores or hyphens.
            if (!parts[0].matches("[\\w-]{11}")) return false; // YouTube id denetimi
            // The UUID comes from the caller, not from the fields, so a signature issued for one
            // player fails for another. The timestamp is re-rendered from the parsed long, so a
            // field of "0300" is signed as "300".
            String signedText = "AC2|" + parts[0] + "|" + parts[1] + "|" + uuid + "|" + timestamp;
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(loadPublicKey());
            sig.update(signedText.getBytes(StandardCharsets.UTF_8));
            // Malformed Base64 throws IllegalArgumentException and ends up as false.
            return sig.verify(Base64.getDecoder().decode(parts[5]));
        } catch (Throwable t) {
            SinemaClient.LOGGER.warn("[Sinema] Bagli imza dogrulanamadi: {}", t.toString());
            return false;
        }
    }

    /** Eski biçim: imzalanan metin "{kimlik}|{gecikme}", imza üçüncü alanda. */
    @Deprecated
    static boolean verifyLegacySignature(String[] parts) {
        // The signed text is only the first two fields, with no prefix, UUID or timestamp. Fields
        // after the third are ignored.
        if (parts.length < 3) return false;
        try {
            String signedText = parts[0] + "|" + parts[1];
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(loadPublicKey());
            sig.update(signedText.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(parts[2]));
        } catch (Throwable t) {
            SinemaClient.LOGGER.warn("[Sinema] Imza dogrulanamadi: {}", t.toString());
            return false;
        }
    }

    /**
     * Güncelleme verisinin imzasını aynı anahtarla doğrular.
     * Geliştirme derlemesinde (yer tutucu anahtar) her zaman reddeder.
     */
    public static boolean verifyUpdateSignature(String data, String signatureB64) {
        if (PUBLIC_KEY_TEXT.startsWith("@")) {
            SinemaClient.LOGGER.warn("[Sinema] Gelistirme derlemesi: guncelleme imzasi DOGRULANMADI.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA256withRSA");
            sig.initVerify(loadPublicKey());
            // The data string is signed exactly as given, with no prefix or timestamp, so the
            // caller must pass the same characters the signer used.
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.getDecoder().decode(signatureB64));
        } catch (Throwable t) {
            SinemaClient.LOGGER.warn("[Sinema] Guncelleme imzasi dogrulanamadi: {}", t.toString());
            return false;
        }
    }

    /** Anahtar bir kez okunup önbelleklenir; okunamazsa doğrulama başarısız sayılır. */
    private static PublicKey loadPublicKey() throws Exception {
        // After a failed first parse, publicKey stays null and this method keeps returning null.
        if (publicKey == null && !keyLoaded) {
            keyLoaded = true;
            byte[] der = Base64.getDecoder().decode(PUBLIC_KEY_TEXT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return publicKey;
    }
}
