package com.weldanex.sinema;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.minecraft.class_1044;

/**
 * MCEF'in verdigi dokuyu Minecraft'in doku yoneticisinin tanidigi bir dokuya sarar.
 * Kendi GPU kaynagini yaratmaz; o yuzden close() kaynaklari silmez.
 */
public class SinemaTexture extends class_1044 {

	public void guncelle(GpuTexture doku, GpuTextureView gorunum) {
		// Called every frame, since the browser's texture objects may change.
		this.field_56974 = doku;
		this.field_60597 = gorunum;
	}

	public boolean hazir() {
		return this.field_60597 != null;
	}

	@Override
	public void close() {
		// Kaynaklar tarayicinin; burada yalniz baglanti birakilir.
		this.field_56974 = null;
		// Only the references are dropped, not deleted, because the browser owns the GPU
		// resources.
		this.field_60597 = null;
	}
}
