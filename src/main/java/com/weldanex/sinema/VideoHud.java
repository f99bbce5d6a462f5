/*
 * Draws the open browser page as a 2D HUD overlay each frame, unless CurtainRenderer is enabled.
 * Each frame rebinds the browser's current GPU texture into one shared BrowserTexture, which is
 * registered once under TEXTURE_ID. It then draws that id in a 16:9 box, centred horizontally and
 * placed in the upper third, inside a 3-pixel black border.
 */
package com.weldanex.sinema;

import com.mojang.blaze3d.textures.GpuTextureView;

import net.dimaskama.mcef.api.MCEFBrowser;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Tarayıcının dokusunu HUD üzerinde, ekranın üst ortasında çizer.
 */
public final class VideoHud {

    private static final class_2960 TEXTURE_ID = class_2960.method_60655("sentriq", "perde");

    private static BrowserTexture texture;
    /**
     * Registration happens once for the life of the game. Later browsers reuse the same id because
     * updateTexture rebinds the texture on every call.
     */
    private static boolean textureRegistered;

    private VideoHud() {}

    /** HUD çizim olayına kaydolur. */
    public static void register() {
        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> renderVideo(drawContext));
    }

    /**
     * Tarayıcının dokusunu perde dokusuna bağlar; ilk seferde doku
     * yöneticisine kaydeder.
     */
    static void updateTexture(MCEFBrowser browser) {
        GpuTextureView sourceView = browser.getTextureView();
        if (sourceView == null) return;

        if (texture == null) {
            texture = new BrowserTexture();
        }
        texture.setTextures(browser.getTexture(), sourceView);
        if (!textureRegistered) {
            class_310.method_1551().method_1531().method_4616(TEXTURE_ID, texture);
            textureRegistered = true;
            SinemaClient.LOGGER.info("[Sinema] Perde dokusu kaydedildi: {}", TEXTURE_ID);
        }
    }

    private static void renderVideo(class_332 drawContext) {
        // When the curtain renderer is enabled, it shows the video instead of this overlay.
        if (CurtainRenderer.isEnabled()) return;

        MCEFBrowser browser = VideoBrowser.getBrowser();
        if (browser == null) return;
        GpuTextureView sourceView = browser.getTextureView();
        if (sourceView == null) return; // tarayıcıdan henüz doku yok

        updateTexture(browser);

        int screenWidth = drawContext.method_51421();
        int screenHeight = drawContext.method_51443();

        // Ekran genişliğinin %62'sine ölçekle (16:9 oranı korunur)
        int actualW = (int) (screenWidth * 0.62);
        // On 1920x1080, the width is 1190 (1190.4 truncated) and the height is 1190*9/16 = 669,
        // below 756, so no clamp applies. On 2000x600, the height of 697 exceeds 420, so it
        // becomes 420 and the width becomes 746.
        int actualH = actualW * 9 / 16;
        // Çok uzun ekranlarda en-boy aşımını önlemek için yükseklikle de sınırla (%70)
        if (actualH > screenHeight * 0.7) {
            actualH = (int) (screenHeight * 0.7);
            actualW = actualH * 16 / 9;
        }

        int x = (screenWidth - actualW) / 2;   // ekranın tam ortası (yatay)
        // On 1920x1080 with a 1190x669 box, x is 365 and y is 411/3 = 137. The minimum of 4 keeps
        // the 3-pixel border on screen.
        int y = Math.max(4, (screenHeight - actualH) / 3); // üst üçlük hizası (dikey)

        // Perdenin etrafına ince bir siyah çerçeve
        drawContext.method_25294(x - 3, y - 3, x + actualW + 3, y + actualH + 3, 0xFF000000);

        // The texture size passed equals the draw size and UV starts at 0,0, so the whole page is
        // mapped once onto the box.
        drawContext.method_25290(
                class_10799.field_56883,
                TEXTURE_ID,
                x, y,
                0.0F, 0.0F,
                actualW, actualH,
                actualW, actualH);
    }

    /** Perde dokusunun bağlarını bırakır. */
    public static void releaseTexture() {
        // Only the bindings are dropped; the id stays registered, and the next updateTexture call
        // binds a texture again.
        if (texture != null) {
            texture.close();
        }
    }
}
