/*
 * Exposes the browser's existing GPU texture and view to the game's texture manager by assigning
 * the inherited texture fields directly. A registered id can then draw the browser page without
 * owning or copying GPU memory.
 */
package com.weldanex.sinema;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_1044;

/**
 * Tarayıcının dokusunu oyunun doku sistemine tanıtan doku; kendi GPU
 * kaynağı yoktur, yalnızca tarayıcınınkine başvurur.
 */
public class BrowserTexture extends class_1044 {

    /** Tarayıcının dokusunu ve görünümünü bağlar. */
    public void setTextures(GpuTexture texture, GpuTextureView textureView) {
        this.field_56974 = texture;
        this.field_60597 = textureView;
    }

    /** Bağlı bir doku görünümü var mı. */
    public boolean hasTextureView() {
        return this.field_60597 != null;
    }

    /** Bağları bırakır; tarayıcının dokusu kapatılmaz. */
    public void close() {
        // After this, hasTextureView is false until setTextures is called again.
        this.field_56974 = null;
        this.field_60597 = null;
    }
}
