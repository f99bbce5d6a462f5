/*
 * Stand-in for Minecraft's game client (class_310), not the game: one running client with a local
 * player whose messages are printed, a camera at a fixed position, a texture manager, a music
 * tracker, and a queue of tasks that the host runs at each tick on its client thread.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    public final Player field_1724 = new Player();
    public final GameRenderer field_1773 = new GameRenderer();
    private final TextureManager textureManager = new TextureManager();
    private final MusicTracker musicTracker = new MusicTracker();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public TextureManager method_1531() {
        return textureManager;
    }

    public MusicTracker method_1538() {
        return musicTracker;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks on the calling thread, as the client does at the start of a tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public static class Player {
        private final UUID uuid = UUID.randomUUID();

        public UUID method_5667() {
            return uuid;
        }

        public void method_7353(class_2561 text, boolean overlay) {
            System.out.println((overlay ? "[action bar] " : "[chat] ") + text);
        }
    }

    public static class GameRenderer {
        private final Camera camera = new Camera();

        public Camera method_19418() {
            return camera;
        }
    }

    public static class Camera {
        private final class_243 position = new class_243(0.5, 64.0, 0.5);

        public class_243 method_71156() {
            return position;
        }
    }

    public static class TextureManager {
        private final Map<class_2960, class_1044> textures = new HashMap<>();

        public void method_4616(class_2960 id, class_1044 texture) {
            textures.put(id, texture);
        }
    }

    public static class MusicTracker {
        public void method_4859() {
            System.out.println("[music] stopped");
        }
    }
}
