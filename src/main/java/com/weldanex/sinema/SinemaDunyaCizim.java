/*
 * Draws the browser's current frame as a textured quad fixed in world space, hooked by kur() into
 * the world render event that fires before translucent geometry. Each frame, ciz fetches the
 * browser from SinemaPerde, prepares its texture through SinemaRender, shifts the matrix by the
 * negated camera position and emits both faces through koseler and nokta. The static calisiyor
 * flag is shared state: a failure in setup or in drawing clears it for good, which stops all
 * further drawing and is reported through calisiyor().
 */
package com.weldanex.sinema;

import net.dimaskama.mcef.api.MCEFBrowser;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;

/**
 * Perdeyi dünyada sabit bir konumda, duvar üzerinde bir dörtgen olarak çizer.
 * Hata olursa çizim kapanır ve HUD yedeğine geçilir.
 */
public final class SinemaDunyaCizim {

    /** 3D çizimde kullanılan dokunun kimliği. */
    static final class_2960 PERDE = class_2960.method_60655("sentriq", "perde");

    /**
     * The quad spans 14 blocks wide (-7 to 7) and 8 tall (58 to 66), a 1.75 aspect ratio, at one
     * fixed depth.
     */
    private static final float X0 = -7.0F;
    private static final float X1 = 7.0F;
    private static final float Y0 = 58.0F;
    private static final float Y1 = 66.0F;
    private static final float Z = -24.98F;

    /**
     * Volatile because it is written inside the render callback and read through calisiyor(); the
     * shown code only ever moves it from true to false.
     */
    private static volatile boolean calisiyor = true;
    /**
     * Keeps a drawing failure from being logged more than once.
     */
    private static boolean hataYazildi;

    private SinemaDunyaCizim() {}

    public static boolean calisiyor() { return calisiyor; }

    public static void kur() {
        try {
            // If the render event API cannot be reached, the Throwable lands in the catch below
            // and world drawing is switched off before any frame.
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(
                    ctx -> ciz(ctx.matrices(), ctx.consumers()));
            SinemaClient.LOG.info("[Sinema] Perde DUVARDA cizilecek (x {}..{}, y {}..{}, z {}).",
                    X0, X1, Y0, Y1, Z);
        } catch (Throwable t) {
            calisiyor = false;
            SinemaClient.LOG.error("[Sinema] Dunya cizimi kurulamadi — HUD yedege gecti", t);
        }
    }

    /** Tarayıcı dokusu hazırsa perdeyi dünya koordinatlarında çizer. */
    private static void ciz(class_4587 matris, class_4597 tuketici) {
        if (!calisiyor) return;
        MCEFBrowser tarayici = SinemaPerde.tarayici();
        if (tarayici == null || matris == null || tuketici == null) return;

        // Records whether the matrix was pushed, so finally pops only a push that really happened;
        // the early returns below all come before the push.
        boolean itildi = false;
        try {
            // Returning inside try still runs finally, which does nothing because nothing was
            // pushed yet.
            if (tarayici.getTextureView() == null) return;   // kare henüz gelmedi

            SinemaRender.dokuyuHazirla(tarayici);

            class_310 mc = class_310.method_1551();
            if (mc.field_1773 == null || mc.field_1773.method_19418() == null) return;
            class_243 kam = mc.field_1773.method_19418().method_71156();

            matris.method_22903();
            itildi = true;
            // Kamera konumu çıkarılır; böylece dörtgen dünyaya sabit kalır.
            matris.method_22904(-kam.field_1352, -kam.field_1351, -kam.field_1350);

            class_4587.class_4665 giris = matris.method_23760();
            Matrix4f m = giris.method_23761();
            // All eight vertices go into a single buffer bound to the PERDE texture.
            class_4588 vc = tuketici.method_73477(class_12249.method_76002(PERDE));

            // İki yüz: önden de arkadan da görünsün.
            koseler(vc, giris, m, false);
            // The back face repeats the same corners in reverse winding, so the quad shows from
            // either side.
            koseler(vc, giris, m, true);
        } catch (Throwable t) {
            calisiyor = false;
            if (!hataYazildi) {
                hataYazildi = true;
                SinemaClient.LOG.error("[Sinema] Dunya cizimi hata verdi — HUD yedege gecti", t);
            }
        } finally {
            // The pop swallows its own exception so it cannot replace the error already handled
            // above.
            if (itildi) try { matris.method_22909(); } catch (Throwable ignored) {}
        }
    }

    /** Dörtgenin dört köşesini yazar; {@code ters} ise sıra tersine döner (arka yüz). */
    private static void koseler(class_4588 vc, class_4587.class_4665 giris, Matrix4f m,
                                boolean ters) {
        // Front order is bottom-left, bottom-right, top-right, top-left; v is 1 at Y0 and 0 at Y1,
        // so the image's top row lands at the top edge.
        if (!ters) {
            nokta(vc, giris, m, X0, Y0, 0f, 1f); // sol-alt
            nokta(vc, giris, m, X1, Y0, 1f, 1f); // sağ-alt
            nokta(vc, giris, m, X1, Y1, 1f, 0f); // sağ-üst
            nokta(vc, giris, m, X0, Y1, 0f, 0f); // sol-üst
        } else {
            nokta(vc, giris, m, X0, Y1, 0f, 0f);
            nokta(vc, giris, m, X1, Y1, 1f, 0f);
            nokta(vc, giris, m, X1, Y0, 1f, 1f);
            nokta(vc, giris, m, X0, Y0, 0f, 1f);
        }
    }

    /** Tek bir köşe: konum, beyaz renk, doku koordinatı, tam parlaklık ve normal. */
    private static void nokta(class_4588 vc, class_4587.class_4665 giris,
                              Matrix4f m, float x, float y, float u, float v) {
        // Both faces write the same normal (0, 0, 1); only the winding differs between them.
        vc.method_22918(m, x, y, Z)
                .method_1336(255, 255, 255, 255)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(0xF000F0)   // tam parlaklık
                .method_60831(giris, 0f, 0f, 1f);
    }
}
