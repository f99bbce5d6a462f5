/*
 * Carries one UTF-8 text command per custom payload on the sentriq:sinema channel. The codec
 * writes the raw string bytes and reads back all readable bytes, so the packet body is the whole
 * message.
 */
package com.weldanex.sinema;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Sinema kanalinda tasinan duz metin paketi (UTF-8, uzunluk oneki yok). */
public record SinemaProtokol(String metin) implements class_8710 {

	public static final class_2960 KANAL = class_2960.method_60655("sentriq", "sinema");
	public static final class_8710.class_9154<SinemaProtokol> ID = new class_8710.class_9154<>(KANAL);

	public static final class_9139<class_2540, SinemaProtokol> CODEC = class_8710.method_56484(
			SinemaProtokol::yaz, SinemaProtokol::oku);

	private void yaz(class_2540 buf) {
		buf.method_52983(metin.getBytes(StandardCharsets.UTF_8));
	}

	private static SinemaProtokol oku(class_2540 buf) {
		byte[] b = new byte[buf.readableBytes()];
		buf.method_52979(b);
		return new SinemaProtokol(new String(b, StandardCharsets.UTF_8));
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ID;
	}

	public String komut() {
		// For example, "play abc 30" gives "PLAY". With a leading space, i is 0 and the command is
		// empty.
		int i = metin.indexOf(' ');
		return (i < 0 ? metin : metin.substring(0, i)).trim().toUpperCase();
	}

	public String[] argumanlar() {
		// Trimming first drops empty edge tokens, so "play abc 30" yields {"abc","30"} and a bare
		// command yields an empty array.
		String[] p = metin.trim().split("\\s+");
		if (p.length <= 1) return new String[0];
		String[] out = new String[p.length - 1];
		System.arraycopy(p, 1, out, 0, out.length);
		return out;
	}
}
