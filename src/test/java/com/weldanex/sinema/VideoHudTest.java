/*
 * Checks that a failing world draw switches the video to a bordered 16:9 box on the HUD, for later
 * frames too.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameHost;
import net.minecraft.class_332;

import org.junit.jupiter.api.Test;

class VideoHudTest {

    @Test
    void aFailedWorldDrawTurnsToABorderedSixteenByNineBoxOnTheHud() throws Exception {
        GameHost.load();
        VideoBrowser.open("dQw4w9WgXcQ", 0);

        String wide = Printed.by(() -> GameHost.frame(layer -> {
            throw new IllegalStateException("dunya cizilemedi");
        }, new class_332(1920, 1080)));
        assertFalse(CurtainRenderer.isEnabled());
        // The box is 3 pixels wider than the texture on each side (362 = 365 - 3 and 1558 = 365 +
        // 1190 + 3), and it is centred across: (1920 - 1190) / 2 = 365.
        assertTrue(wide.contains("[hud] fill 362,134 -> 1558,809 #ff000000"), wide);
        assertTrue(wide.contains("[hud] texture sentriq:perde at 365,137 1190x669"), wide);

        String shortScreen = Printed.by(() -> GameHost.frame(GameHost.PRINTED_QUADS, new class_332(2000, 600)));
        // Once disabled, the curtain draws no world quad, even with a working consumer.
        assertFalse(shortScreen.contains("[world]"), shortScreen);
        assertTrue(shortScreen.contains("[hud] fill 624,57 -> 1376,483 #ff000000"), shortScreen);
        assertTrue(shortScreen.contains("[hud] texture sentriq:perde at 627,60 746x420"), shortScreen);
    }
}
