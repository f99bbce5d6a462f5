/*
 * Checks SHA256withRSA signatures against one embedded RSA public key for two message shapes.
 * gecerli verifies parcalar[2] over the first two elements joined with "|", while veriDogrula
 * verifies a signature over a whole string. Both sign the UTF-8 bytes, decode the signature as
 * basic Base64, get the key lazily from acikAnahtar, and turn every failure into a logged false.
 */
package com.weldanex.sinema;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Istemci tarafi SHA256withRSA imza dogrulama.
 * Acik anahtar gizli degildir.
 */
public final class SinemaImza {

	/**
	 * Acik anahtar (X.509/SPKI DER, Base64).
	 * "@" ile basladigi surece gelistirme derlemesi sayilir.
	 */
	private static final String ACIK_ANAHTAR_B64 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqKncapa/Nzdf1/xxZKLwoyXyqF28JJnhJ0r7l4eFxhreJcjOQ5J0g9hOuwBMpmPyumhU+Bx/exP4mUFN4dnsePHdjDkIiu20J/Lt1MnXM5qnIEn5IaBrZNb4tCBhKZRtl9ApWP9PyBPnqpQjC/kbT9KaXhRjEu6LBwKJlbEVu1PV663YRC0rtaNIahzlAACO9/lQvR+ULn2yO6uDePzS6HXok4n2CoK3U4L/3LpNGpFDS5qfBiAzE9e1RkkhMOoEKDYLg6NsWIdtwkCtzfhQJYVeSIyEPCXduIPK3hc3HHCiK5GsXnqJMReI1SORq5rjDfy+3jZLhgCogV20B/9faQIDAQAB";

	private static PublicKey anahtar;
	/**
	 * Set before parsing, so a failed parse is never retried. anahtar then stays null, and later
	 * verifications fail inside the callers' catch blocks.
	 */
	private static boolean denendi;

	private SinemaImza() {
	}

	/**
	 * "parcalar[0]|parcalar[1]" metninin, parcalar[2]'deki Base64 imzasini dogrular.
	 * Gelistirme derlemesinde hep true.
	 */
	public static boolean gecerli(String[] parcalar) {
		if (ACIK_ANAHTAR_B64.startsWith("@")) return true;
		// Elements past index 2 are ignored, so {"a","b",s} checks s against the bytes of "a|b".
		if (parcalar.length < 3) return false;
		try {
			String veri = parcalar[0] + "|" + parcalar[1];
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(acikAnahtar());
			s.update(veri.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(parcalar[2]));
		} catch (Throwable t) {
			SinemaClient.LOG.warn("[Sinema] Imza dogrulanamadi: {}", t.toString());
			return false;
		}
	}

	/**
	 * Guncelleme verisinin imzasini dogrular.
	 * Gelistirme derlemesinde hep false.
	 */
	public static boolean veriDogrula(String veri, String imzaB64) {
		if (ACIK_ANAHTAR_B64.startsWith("@")) {
			SinemaClient.LOG.warn("[Sinema] Gelistirme derlemesi: guncelleme imzasi DOGRULANMADI.");
			return false;
		}
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initVerify(acikAnahtar());
			s.update(veri.getBytes(StandardCharsets.UTF_8));
			return s.verify(Base64.getDecoder().decode(imzaB64));
		} catch (Throwable t) {
			SinemaClient.LOG.warn("[Sinema] Guncelleme imzasi dogrulanamadi: {}", t.toString());
			return false;
		}
	}

	private static PublicKey acikAnahtar() throws Exception {
		if (anahtar == null && !denendi) {
			denendi = true;
			byte[] der = Base64.getDecoder().decode(ACIK_ANAHTAR_B64);
			anahtar = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
		}
		return anahtar;
	}
}
