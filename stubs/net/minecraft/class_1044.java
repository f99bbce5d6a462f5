/* Stand-in for Minecraft's texture (class_1044), not the game: the GPU texture and view that subclasses assign. */
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class class_1044 {

    protected GpuTexture field_56974;
    protected GpuTextureView field_60597;

    public abstract void close();
}
