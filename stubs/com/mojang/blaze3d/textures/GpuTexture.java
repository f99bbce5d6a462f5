/* Stand-in for Minecraft's GPU texture, not the game: nothing is rendered here. */
package com.mojang.blaze3d.textures;

public class GpuTexture {
}
