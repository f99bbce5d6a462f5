/*
 * Registers one command payload channel used in both directions, announces the client version to
 * the server on join, and turns each incoming payload into a command that handleCommand runs on
 * the client thread. Commands open, pause, resume or close the video, resize the world curtain, or
 * start a self-update. Opening needs a signature bound to the local player's UUID. On disconnect
 * the browser, HUD texture, local embed server and curtain bounds are all reset, so the next
 * server starts from defaults.
 */
package com.weldanex.sinema;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SinemaClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("SentriqSinema");

    /**
     * Sent in the join greeting, and compared by UpdateInstaller against offered versions, so
     * raising it changes which updates are accepted.
     */
    public static final String VERSION = "1.2.0";

    /** The names that the Turkish-named classes of the other version use. */
    static final Logger LOG = LOGGER;
    static final String SURUM = VERSION;

    static void mesaj(String message) {
        sendActionBar(message);
    }

    /**
     * The "YONETICI " prefix marks the text as an admin command for the receiving side; any send
     * failure, such as calling while not connected, is swallowed.
     */
    public static void sendAdminCommand(String command) {
        try {
            ClientPlayNetworking.send(new CommandPayload("YONETICI " + command));
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onInitializeClient() {
        // Registering the same type for both directions lets one CommandPayload carry server
        // commands in and the greeting and admin commands out; both must be registered before any
        // send or receiver registration.
        PayloadTypeRegistry.playS2C().register(CommandPayload.TYPE, CommandPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CommandPayload.TYPE, CommandPayload.CODEC);

        VideoBrowser.initEngine();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            try {
                ClientPlayNetworking.send(new CommandPayload("MERHABA " + VERSION));
                LOGGER.info("[Sinema] Sunucuya tanitildi (surum {}).", VERSION);
            } catch (Throwable t) {
                LOGGER.warn("[Sinema] Tanitim gonderilemedi: {}", t.toString());
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(CommandPayload.TYPE, (payload, context) -> {
            final String command = payload.getCommand();
            final String[] args = payload.getArgs();
            // The receiver callback is not on the client thread, so command and args are captured
            // first and handleCommand is queued onto the client executor, where player and
            // rendering state can be touched.
            context.client().execute(() -> handleCommand(command, args));
        });

        CurtainRenderer.register();
        VideoHud.register();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The body runs only while VideoBrowser reports the video as open, and any exception
            // is ignored so it never aborts the tick.
            if (!VideoBrowser.isOpen()) return;
            try {
                if (client.method_1538() != null) client.method_1538().method_4859();
            } catch (Throwable ignored) { }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            VideoBrowser.reset();
            VideoHud.releaseTexture();
            EmbedServer.stop();
            CurtainRenderer.resetBounds();
        });
        LOGGER.info("[Sinema] Sentriq Sinema modu yuklendi (kanal: {}).", CommandPayload.ID);
    }

    /**
     * Unknown commands are only logged, and malformed numbers fall back to defaults rather than
     * throwing, so a bad payload never surfaces as an exception on the client executor.
     */
    private static void handleCommand(String command, String[] args) {
        switch (command) {
            case "AC" -> {
                if (args.length < 1) return;
                int startSeconds = 0;
                // args[0] is passed to VideoBrowser.open and args[1], when it parses, is the start
                // offset; for example "AC x abc" starts at 0.
                if (args.length >= 2) {
                    try { startSeconds = Integer.parseInt(args[1]); }
                    catch (NumberFormatException ignored) { }
                }
                class_310 mc = class_310.method_1551();
                // With no client or no player yet, null is passed to the verifier as the UUID.
                java.util.UUID uuid = mc != null && mc.field_1724 != null
                    ? mc.field_1724.method_5667() : null;
                // The full args array and the UUID go to SignatureVerifier; on rejection the video
                // is not opened and the player sees an action-bar notice instead.
                if (!SignatureVerifier.verifyBoundSignature(args, uuid)) {
                    LOGGER.warn("[Sinema] Imzasiz/gecersiz perde komutu reddedildi.");
                    sendActionBar("Bu sunucu perdeyi acmaya yetkili degil.");
                    return;
                }
                VideoBrowser.open(args[0], startSeconds);
                sendActionBar("Perde acildi.");
            }
            case "PERDE" -> {
                // Needs five floats in the order minX, minY, maxX, maxY, depth; fewer args are
                // ignored silently, and applyBounds may still reject parsed values, which leaves
                // the previous bounds in place.
                if (args.length < 5) return;
                try {
                    float minX = Float.parseFloat(args[0]);
                    float minY = Float.parseFloat(args[1]);
                    float maxX = Float.parseFloat(args[2]);
                    float maxY = Float.parseFloat(args[3]);
                    float depth = Float.parseFloat(args[4]);
                    if (!CurtainRenderer.applyBounds(minX, minY, maxX, maxY, depth)) {
                        LOGGER.warn("[Sinema] Gecersiz perde olcusu reddedildi.");
                    }
                } catch (NumberFormatException ignored) {
                    LOGGER.warn("[Sinema] Bozuk PERDE komutu.");
                }
            }
            case "DURAKLAT" -> {
                VideoBrowser.stop();
                sendActionBar("Ara.");
            }
            case "DEVAM" -> {
                int startSeconds = 0;
                if (args.length >= 1) {
                    try { startSeconds = Integer.parseInt(args[0]); }
                    catch (NumberFormatException ignored) { }
                }
                // Resumes by reopening the last video id at the given offset; with no remembered
                // id, DEVAM does nothing.
                if (VideoBrowser.getVideoId() != null) {
                    VideoBrowser.open(VideoBrowser.getVideoId(), startSeconds);
                }
            }
            case "KAPAT" -> {
                VideoBrowser.reset();
                sendActionBar("Perde kapandi.");
            }
            case "GUNCELLE" -> {
                // UpdateInstaller does its own argument, version, hash and signature checks;
                // success only replaces the jar on disk, which is why the chat message asks for a
                // restart.
                if (UpdateInstaller.runUpdate(args)) {
                    sendChat("§aSinema modu guncellendi. §7Degisikligin gecerli olmasi icin oyunu bir kez kapatip acman yeterli.");
                } else {
                    LOGGER.info("[Sinema] Guncelleme uygulanmadi (kontroller gecilemedi ya da zaten guncel).");
                }
            }
            default -> LOGGER.warn("[Sinema] Bilinmeyen komut: {}", command);
        }
    }

    /**
     * The true flag shows the text above the hotbar rather than in chat; with no client or player
     * the message is dropped.
     */
    static void sendActionBar(String message) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43470("§8[Sinema] §7" + message), true);
    }

    private static void sendChat(String message) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        client.field_1724.method_7353(class_2561.method_43470("§8[Sinema] " + message), false);
    }
}
