/* Stand-in for Minecraft's HUD draw context (class_332), not the game: a screen of a given size that prints what is drawn. */
package net.minecraft;

public class class_332 {

    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("[hud] fill %d,%d -> %d,%d #%08x%n", x1, y1, x2, y2, color);
    }

    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        System.out.printf("[hud] texture %s at %d,%d %dx%d%n", texture, x, y, width, height);
    }
}
