/*
 * Draws the video browser's texture as a full-bright quad fixed in world coordinates, hooked in
 * before translucent world rendering. Bounds and depth live in volatile statics. applyBounds
 * writes them from server PERDE commands, resetBounds restores them on disconnect, and the render
 * callback reads them every frame. Any failure during registration or drawing clears enabled,
 * which stops world drawing for the rest of the session so the HUD path can take over, and the
 * error is logged once.
 */
package com.weldanex.sinema;

import static com.weldanex.sinema.SinemaClient.LOGGER;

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

public final class CurtainRenderer {

    static final class_2960 TEXTURE = class_2960.method_60655("sentriq", "perde");

    /**
     * By default the curtain is 14 blocks wide (x -7..7) and 8 tall (y 58..66), in the plane z =
     * -24.98.
     */
    static final float DEFAULT_MIN_X = -7.0f, DEFAULT_MAX_X = 7.0f;
    static final float DEFAULT_MIN_Y = 58.0f, DEFAULT_MAX_Y = 66.0f;
    static final float DEFAULT_Z = -24.98f;

    /**
     * Volatile so the render callback sees each write; the five fields are written one by one.
     */
    private static volatile float minX = DEFAULT_MIN_X;
    private static volatile float maxX = DEFAULT_MAX_X;
    private static volatile float minY = DEFAULT_MIN_Y;
    private static volatile float maxY = DEFAULT_MAX_Y;
    private static volatile float z    = DEFAULT_Z;

    private static volatile boolean enabled = true;

    static boolean applyBounds(float minX, float minY, float maxX, float maxY, float z) {
        float w = maxX - minX;
        float h = maxY - minY;

        // Width and height must each lie in (0.5, 64]. For example x 10..20 gives w = 10 and is
        // accepted, while maxX <= minX gives w <= 0 and is rejected. The negated form also rejects
        // NaN, since every comparison with NaN is false.
        if (!(w > 0.5f && w <= 64.0f && h > 0.5f && h <= 64.0f)) return false;
        // Depth must be finite and under 30,000,000 in magnitude; on any rejection nothing is
        // written.
        if (!Float.isFinite(z) || Math.abs(z) >= 30_000_000f) return false;

        CurtainRenderer.minX = minX;
        CurtainRenderer.maxX = maxX;
        CurtainRenderer.minY = minY;
        CurtainRenderer.maxY = maxY;
        CurtainRenderer.z    = z;
        return true;
    }

    static void resetBounds() {
        minX = DEFAULT_MIN_X;
        maxX = DEFAULT_MAX_X;
        minY = DEFAULT_MIN_Y;
        maxY = DEFAULT_MAX_Y;
        z    = DEFAULT_Z;
    }

    /**
     * Read and set only inside renderCurtain's catch block, so repeated frame failures log a
     * single error.
     */
    private static boolean errorLogged = false;

    private CurtainRenderer() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static void register() {
        try {
            WorldRenderEvents.BEFORE_TRANSLUCENT.register(context ->
                renderCurtain(context.matrices(), context.consumers()));
            LOGGER.info("[Sinema] Perde DUVARDA cizilecek (x {}..{}, y {}..{}, z {}).", minX, maxX, minY, maxY, z);
        } catch (Throwable t) {
            enabled = false;
            LOGGER.error("[Sinema] Dunya cizimi kurulamadi — HUD yedege gecti", t);
        }
    }

    private static void renderCurtain(class_4587 matrices, class_4597 consumers) {
        // Nothing in this class sets enabled back to true, so once disabled, world drawing stays
        // off.
        if (!enabled) return;

        MCEFBrowser browser = VideoBrowser.getBrowser();
        if (browser == null || matrices == null || consumers == null) return;

        boolean pushed = false;
        try {
            if (browser.getTextureView() == null) return;

            // The HUD texture is refreshed from the same browser before the quad is queued.
            VideoHud.updateTexture(browser);

            class_310 mc = class_310.method_1551();
            if (mc.field_1773 == null || mc.field_1773.method_19418() == null) return;
            class_243 cam = mc.field_1773.method_19418().method_71156();

            matrices.method_22903();
            pushed = true;
            // Translating by the negative camera position turns the quad's absolute world
            // coordinates into camera-relative ones; for example, with the camera at x = 5, minX =
            // -7 lands at -12.
            matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

            class_4587.class_4665 entry = matrices.method_23760();
            Matrix4f matrix = entry.method_23761();
            class_4588 vc = consumers.method_73477(class_12249.method_76002(TEXTURE));

            // Both windings, so the curtain is visible from either side
            drawFace(vc, entry, matrix, false);
            drawFace(vc, entry, matrix, true);

        } catch (Throwable t) {
            enabled = false;
            if (!errorLogged) {
                errorLogged = true;
                LOGGER.error("[Sinema] Dunya cizimi hata verdi — HUD yedege gecti", t);
            }
        } finally {
            // The pop is paired with the push only when the push happened, so an early return
            // before the push leaves the stack balanced.
            if (pushed) {
                try {
                    matrices.method_22909();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private static void drawFace(class_4588 vc, class_4587.class_4665 entry, Matrix4f matrix, boolean reverse) {
        // U runs from 0 at minX to 1 at maxX, and V from 1 at minY to 0 at maxY, so the top row of
        // the texture sits at maxY.
        if (!reverse) {
            addVertex(vc, entry, matrix, minX, minY, 0, 1);
            addVertex(vc, entry, matrix, maxX, minY, 1, 1);
            addVertex(vc, entry, matrix, maxX, maxY, 1, 0);
            addVertex(vc, entry, matrix, minX, maxY, 0, 0);
        } else {
            addVertex(vc, entry, matrix, minX, maxY, 0, 0);
            addVertex(vc, entry, matrix, maxX, maxY, 1, 0);
            addVertex(vc, entry, matrix, maxX, minY, 1, 1);
            addVertex(vc, entry, matrix, minX, minY, 0, 1);
        }
    }

    /**
     * Every vertex uses the shared z, opaque white, the default overlay and a fixed normal of (0,
     * 0, 1).
     */
    private static void addVertex(class_4588 vc, class_4587.class_4665 entry, Matrix4f matrix,
                                  float x, float y, float u, float v) {
        // 15728880 is the full-bright packed light value
        vc.method_22918(matrix, x, y, z)
          .method_1336(255, 255, 255, 255)
          .method_22913(u, v)
          .method_22922(class_4608.field_21444)
          .method_60803(15728880)
          .method_60831(entry, 0.0f, 0.0f, 1.0f);
    }
}
