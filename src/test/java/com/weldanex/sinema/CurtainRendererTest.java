/*
 * Checks where the curtain is drawn for a PERDE command and which bounds are refused, reading the
 * quads the host prints for each frame.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The camera stands at (0.5, 64, 0.5), so each corner is drawn that far off its world position. */
class CurtainRendererTest {

    @BeforeAll
    static void openAVideo() throws Exception {
        GameHost.load();
        VideoBrowser.open("dQw4w9WgXcQ", 0);
    }

    @Test
    void drawsTheCurtainAtTheServersBoundsFromBothSides() throws Exception {
        // Arguments read as x1 y1 x2 y2 z: x 0 less the camera's 0.5 prints -0.50, y 60 less 64
        // prints -4.00, and z -20 prints -20.50; the second quad lists the corners in reverse
        // order for the other side.
        String out = Printed.play("PERDE 0 60 10 70 -20");
        assertTrue(out.contains("[world] quad sentriq:perde"
                + " (-0.50, -4.00, -20.50) (9.50, -4.00, -20.50) (9.50, 6.00, -20.50) (-0.50, 6.00, -20.50)"), out);
        assertTrue(out.contains("[world] quad sentriq:perde"
                + " (-0.50, 6.00, -20.50) (9.50, 6.00, -20.50) (9.50, -4.00, -20.50) (-0.50, -4.00, -20.50)"), out);
        assertFalse(out.contains("[hud]"), out);
    }

    @Test
    void refusedBoundsKeepTheOldOnes() throws Exception {
        // Spans of 64 pass; spans of 0.5, 0 and 64.5, a NaN, an infinite z and a z of -30,000,000
        // are refused.
        assertTrue(CurtainRenderer.applyBounds(10, 20, 74, 84, 5));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 10.5f, 30, 5));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 74.5f, 30, 5));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 30, 20, 5));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 30, 84.5f, 5));
        assertFalse(CurtainRenderer.applyBounds(Float.NaN, 20, 30, 40, 5));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 30, 40, Float.POSITIVE_INFINITY));
        assertFalse(CurtainRenderer.applyBounds(10, 20, 30, 40, -30_000_000f));

        assertFalse(Printed.play("PERDE 0 60 10").contains("PERDE komutu"));
        assertTrue(Printed.play("PERDE 0 60 on 70 -20").contains("Bozuk PERDE komutu."));
        // The zero spans are logged and refused, so the bounds set above stay: x 10 and 74 print
        // 9.50 and 73.50, and y 20 and 84 print -44.00 and 20.00.
        String out = Printed.play("PERDE 5 5 5 5 5");
        assertTrue(out.contains("Gecersiz perde olcusu reddedildi."), out);
        assertTrue(out.contains("[world] quad sentriq:perde"
                + " (9.50, -44.00, 4.50) (73.50, -44.00, 4.50) (73.50, 20.00, 4.50) (9.50, 20.00, 4.50)"), out);
    }
}
