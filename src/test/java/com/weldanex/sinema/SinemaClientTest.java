/*
 * Drives the mod through the host: it is loaded once, then each test joins, delivers a server
 * command, ticks or draws a frame, and reads what was printed. The tests share the static state of
 * the browser, the embed server and the curtain, so several of them open their own video before
 * acting.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.GameHost;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs as the game runs them: loaded from fabric.mod.json, commands delivered as payloads. */
class SinemaClientTest {

    private static final String ID = "dQw4w9WgXcQ";
    private static String loaded;

    @BeforeAll
    static void load() throws Exception {
        // Loading prints its start-up line only once, so that line is captured here for the load
        // test to read.
        loaded = Printed.by(GameHost::load);
    }

    @Test
    void loadsTheEntrypointAndStartsTheEngine() {
        assertTrue(loaded.contains("Sentriq Sinema modu yuklendi (kanal: sentriq:sinema)"), loaded);
        assertTrue(VideoBrowser.isEngineReady());
    }

    @Test
    void greetsTheServerOnJoin() throws Exception {
        String out = Printed.by(GameHost::join);
        // Joining sends the server a MERHABA payload with the version 1.2.0.
        assertTrue(out.contains("[client -> server] sentriq:sinema CommandPayload[text=MERHABA 1.2.0]"), out);
    }

    @Test
    void runsACommandOnTheNextTickAndLogsAnUnknownWord() throws Exception {
        String received = Printed.by(() -> ClientPlayNetworking.receive(new CommandPayload("foo bar")));
        // Receiving only queues the command; the unknown word is logged, upper-cased, when the
        // next tick runs the client's tasks.
        assertFalse(received.contains("Bilinmeyen"), received);
        String ticked = Printed.by(GameHost::tick);
        assertTrue(ticked.contains("Bilinmeyen komut: FOO"), ticked);
    }

    @Test
    void refusesAnOpenThatTheServerKeyDidNotSign() throws Exception {
        // The open carries the id, a start, a third field, the marker, the current Unix seconds
        // and a signature the server key did not make, so no browser loads.
        String out = Printed.play("AC " + ID + " 10 x BAG " + System.currentTimeMillis() / 1000 + " c2ln");
        assertTrue(out.contains("[action bar] §8[Sinema] §7Bu sunucu perdeyi acmaya yetkili degil."), out);
        assertFalse(out.contains("[browser]"), out);
    }

    @Test
    void pauseClosesTheBrowserAndKeepsTheVideo() throws Exception {
        VideoBrowser.open(ID, 10);
        String out = Printed.play("DURAKLAT");
        assertTrue(out.contains("[action bar] §8[Sinema] §7Ara."), out);
        assertFalse(VideoBrowser.isOpen());
        // The video id survives the pause, so DEVAM can reopen it.
        assertEquals(ID, VideoBrowser.getVideoId());
    }

    @Test
    void resumeReopensTheVideoAtTheGivenSecond() throws Exception {
        VideoBrowser.open(ID, 10);
        Printed.play("DURAKLAT");
        String out = Printed.play("DEVAM 30");
        // DEVAM 30 reopens the same id with start=30 in the embed URL.
        assertTrue(out.contains("iframe src=https://www.youtube.com/embed/" + ID + "?autoplay=1&amp;start=30&amp;"), out);
        assertTrue(VideoBrowser.isOpen());
    }

    @Test
    void closeForgetsTheVideoSoResumeOpensNothing() throws Exception {
        VideoBrowser.open(ID, 10);
        String out = Printed.play("KAPAT");
        assertTrue(out.contains("[action bar] §8[Sinema] §7Perde kapandi."), out);
        assertNull(VideoBrowser.getVideoId());
        // With the id forgotten, DEVAM has nothing to reopen.
        Printed.play("DEVAM 30");
        assertFalse(VideoBrowser.isOpen());
    }

    @Test
    void refusesAnUpdateThatTheServerKeyDidNotSign() throws Exception {
        String out = Printed.play("GUNCELLE 1.3.0 sentriq-sinema-1.3.0.jar " + "ab".repeat(32) + " c2ln");
        assertTrue(out.contains("Guncelleme REDDEDILDI: imza gecersiz."), out);
        assertTrue(out.contains("Guncelleme uygulanmadi"), out);
        // No chat line appears for a refused update.
        assertFalse(out.contains("[chat]"), out);
    }

    @Test
    void stopsTheMusicOnTicksOnlyWhileAVideoIsOpen() throws Exception {
        // Nothing is open after the reset, so the tick must leave the music alone.
        VideoBrowser.reset();
        assertFalse(Printed.by(GameHost::tick).contains("[music] stopped"));
        VideoBrowser.open(ID, 0);
        assertTrue(Printed.by(GameHost::tick).contains("[music] stopped"));
    }

    @Test
    void disconnectResetsBrowserTextureEmbedServerAndBounds() throws Exception {
        // The embed server's port is read from the URL the browser loads, so it can be probed
        // after disconnect.
        Matcher url = Pattern.compile("loads http://127\\.0\\.0\\.1:(\\d+)/").matcher(Printed.by(() -> VideoBrowser.open(ID, 0)));
        assertTrue(url.find());
        Printed.play("PERDE 0 60 10 70 -20");

        Printed.by(GameHost::disconnect);

        assertFalse(VideoBrowser.isOpen());
        assertNull(VideoBrowser.getVideoId());
        Field texture = VideoHud.class.getDeclaredField("texture");
        texture.setAccessible(true);
        // The private static texture is read by reflection; without a view it has nothing to draw.
        assertFalse(((BrowserTexture) texture.get(null)).hasTextureView());
        // The connection is refused, so the embed server has stopped.
        assertThrows(IOException.class, () -> new Socket("127.0.0.1", Integer.parseInt(url.group(1))).close());
        VideoBrowser.open(ID, 0);
        String out = Printed.by(() -> GameHost.frame(GameHost.PRINTED_QUADS, new class_332(854, 480)));
        // The first corner differs from the (-0.50, -4.00, -20.50) that the PERDE bounds give, so
        // disconnect dropped those bounds.
        assertTrue(out.contains("[world] quad sentriq:perde (-7.50, -6.00, -25.48)"), out);
    }

    @Test
    void sendsAnAdminCommandOnlyWhileJoined() throws Exception {
        Printed.by(GameHost::disconnect);
        // While disconnected, the command is dropped without throwing, since Printed.by would pass
        // any exception on.
        assertFalse(Printed.by(() -> SinemaClient.sendAdminCommand("kick Veli")).contains("[client -> server]"));
        Printed.by(GameHost::join);
        String out = Printed.by(() -> SinemaClient.sendAdminCommand("kick Ali"));
        // Once joined, the text goes out prefixed with YONETICI.
        assertTrue(out.contains("[client -> server] sentriq:sinema CommandPayload[text=YONETICI kick Ali]"), out);
    }
}
