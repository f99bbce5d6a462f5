/*
 * Stand-in for the game and Fabric Loader, not either: does the host's part so that the mod runs.
 * It creates the client entrypoint named in fabric.mod.json and initializes it, joins, then takes
 * each line of standard input as a command that the server sends, followed by one client tick and
 * one frame (the world, then the HUD on a screen of fixed size), and disconnects at the end.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.weldanex.sinema.CommandPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class GameHost {

    /**
     * Only a plain string as the first entry of the client array is matched, and only it is
     * initialized, whereas Fabric Loader initializes each client entrypoint listed, whether
     * strings or objects.
     */
    private static final Pattern CLIENT_ENTRYPOINT = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

    /** A vertex consumer provider that prints each quad queued: its texture and its corners after the matrix. */
    public static final class_4597 PRINTED_QUADS = layer -> new QuadPrinter(layer.texture());

    private GameHost() { }

    public static void main(String[] args) throws Exception {
        load();
        join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            play(line);
        }
        disconnect();
    }

    public static void load() throws Exception {
        String json;
        try (InputStream in = GameHost.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("no fabric.mod.json on the classpath");
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher entrypoint = CLIENT_ENTRYPOINT.matcher(json);
        if (!entrypoint.find()) throw new IllegalStateException("fabric.mod.json names no client entrypoint");
        ((ClientModInitializer) Class.forName(entrypoint.group(1)).getDeclaredConstructor().newInstance())
                .onInitializeClient();
    }

    public static void join() {
        System.out.println("[host] joined the server");
        ClientPlayNetworking.setConnected(true);
        // Handler and packet sender are null here, while Fabric API passes the live network
        // handler and sender.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(null, null, class_310.method_1551()));
    }

    /** The server sends one command line; then one tick and one frame. */
    public static void play(String line) {
        ClientPlayNetworking.receive(new CommandPayload(line));
        tick();
        frame(PRINTED_QUADS, new class_332(854, 480));
    }

    public static void tick() {
        class_310 client = class_310.method_1551();
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
    }

    public static void frame(class_4597 consumers, class_332 screen) {
        WorldRenderEvents.Context context = new WorldRenderEvents.Context(new class_4587(), consumers);
        WorldRenderEvents.BEFORE_TRANSLUCENT.listeners().forEach(l -> l.beforeTranslucent(context));
        // The tick counter is null here; Fabric API passes the game's render tick counter.
        HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(screen, null));
    }

    public static void disconnect() {
        System.out.println("[host] disconnected");
        ClientPlayNetworking.setConnected(false);
        ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(null, class_310.method_1551()));
    }

    private static final class QuadPrinter implements class_4588 {
        private final class_2960 texture;
        private final StringBuilder corners = new StringBuilder();
        private int count;

        QuadPrinter(class_2960 texture) {
            this.texture = texture;
        }

        @Override
        public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
            Vector3f corner = matrix.transformPosition(x, y, z, new Vector3f());
            corners.append(String.format(Locale.ROOT, " (%.2f, %.2f, %.2f)", corner.x, corner.y, corner.z));
            if (++count == 4) {
                System.out.println("[world] quad " + texture + corners);
                corners.setLength(0);
                count = 0;
            }
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            return this;
        }

        @Override
        public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
            return this;
        }
    }
}
