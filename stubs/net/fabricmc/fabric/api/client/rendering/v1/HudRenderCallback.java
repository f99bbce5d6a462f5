/* Stand-in for Fabric API's HUD render callback, not Fabric API: the host fires it in each frame. */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {

    Event<HudRenderCallback> EVENT = new Event<>();

    void onHudRender(class_332 drawContext, Object tickCounter);
}
