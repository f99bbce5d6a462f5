package com.weldanex.sinema;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.dimaskama.mcef.api.MCEFBrowser;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Perdeyi HUD uzerine cizer: ekranin ortasinda, 16:9 oraninda bir dikdortgen.
 */
public final class SinemaRender {

	/** Tarayici dokusunun kaydedildigi kimlik. */
	private static final class_2960 PERDE = class_2960.method_60655("sentriq", "perde");

	private static SinemaTexture doku;
	private static boolean kayitli;

	private SinemaRender() {
	}

	public static void kur() {
		HudRenderCallback.EVENT.register((ctx, tickCounter) -> ciz(ctx));
	}

	/**
	 * Tarayicinin guncel dokusunu sarmalayiciya aktarir; ilk seferde doku
	 * yoneticisine kaydeder.
	 */
	static void dokuyuHazirla(MCEFBrowser tarayici) {
		GpuTextureView gorunum = tarayici.getTextureView();
		if (gorunum == null) return;
		// One wrapper is reused and only its texture references are swapped each frame.
		if (doku == null) doku = new SinemaTexture();
		doku.guncelle(tarayici.getTexture(), gorunum);
		// Registered once under PERDE; later frames just refresh the wrapper's texture.
		if (!kayitli) {
			class_310.method_1551().method_1531().method_4616(PERDE, doku);
			kayitli = true;
			SinemaClient.LOG.info("[Sinema] Perde dokusu kaydedildi: {}", PERDE);
		}
	}

	private static void ciz(class_332 ctx) {
		// Perde dunyada ciziliyorsa HUD'da ayrica gosterilmez.
		if (SinemaDunyaCizim.calisiyor()) return;
		MCEFBrowser tarayici = SinemaPerde.tarayici();
		if (tarayici == null) return;
		GpuTextureView gorunum = tarayici.getTextureView();
		if (gorunum == null) return;

		dokuyuHazirla(tarayici);

		int ew = ctx.method_51421();
		int eh = ctx.method_51443();

		// Ekran genisliginin %62'si, yukseklik 16:9.
		int w = (int) (ew * 0.62);
		// Height follows 16:9, e.g. a 1000-wide screen gives w=620, h=348.
		int h = w * 9 / 16;
		// Cok kisa ekranda tasmasin diye sinir.
		if (h > eh * 0.7) {
			h = (int) (eh * 0.7);
			w = h * 16 / 9;
		}
		int x = (ew - w) / 2;
		// Placed a third of the way down, but never closer than 4 pixels to the top.
		int y = Math.max(4, (eh - h) / 3);

		// Ince siyah kenarlik.
		ctx.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, 0xFF000000);

		ctx.method_25290(class_10799.field_56883, PERDE, x, y, 0.0F, 0.0F, w, h, w, h);
	}

	public static void temizle() {
		// Only drops the references; the registration flag is not reset.
		if (doku != null) doku.close();
	}
}
