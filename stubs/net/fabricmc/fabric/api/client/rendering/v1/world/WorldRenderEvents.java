/* Stand-in for Fabric API's world render events, not Fabric API: the host fires them in each frame. */
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class WorldRenderEvents {

    public static final Event<BeforeTranslucent> BEFORE_TRANSLUCENT = new Event<>();

    public record Context(class_4587 matrices, class_4597 consumers) { }

    public interface BeforeTranslucent {
        void beforeTranslucent(Context context);
    }

    private WorldRenderEvents() { }
}
