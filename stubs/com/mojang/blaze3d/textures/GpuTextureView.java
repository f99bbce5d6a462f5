/* Stand-in for Minecraft's view of a GPU texture, not the game: nothing is rendered here. */
package com.mojang.blaze3d.textures;

public class GpuTextureView {
}
