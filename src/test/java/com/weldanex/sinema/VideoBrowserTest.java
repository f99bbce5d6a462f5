/*
 * Checks that a video opens on the local embed page only once the browser engine is ready, and
 * that a bad id is refused.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VideoBrowserTest {

    private static final String ID = "dQw4w9WgXcQ";

    @Test
    void opensAValidIdOnTheLocalEmbedPageOnceTheEngineIsReady() throws Exception {
        // The first open expects the engine not to be ready yet and opens nothing; the same call
        // repeated then loads the page.
        String notReady = Printed.by(() -> VideoBrowser.open(ID, 10));
        assertTrue(notReady.contains("[action bar] §8[Sinema] §7Tarayici motoru hala hazirlaniyor"), notReady);
        assertFalse(VideoBrowser.isOpen());

        String opened = Printed.by(() -> VideoBrowser.open(ID, 10));
        assertTrue(opened.contains("[browser] loads http://127.0.0.1:"), opened);
        assertTrue(opened.contains("iframe src=https://www.youtube.com/embed/" + ID + "?autoplay=1&amp;start=10&amp;"), opened);
        assertEquals(ID, VideoBrowser.getVideoId());

        // A four-character id is refused before any browser loads, and the video already open
        // stays.
        String badId = Printed.by(() -> VideoBrowser.open("kisa", 0));
        assertTrue(badId.contains("Gecersiz video kimligi reddedildi: kisa"), badId);
        assertFalse(badId.contains("[browser]"), badId);
        assertTrue(VideoBrowser.isOpen());
        assertEquals(ID, VideoBrowser.getVideoId());
    }
}
