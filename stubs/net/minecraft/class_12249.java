/* Stand-in for Minecraft's render layers (class_12249), not the game: a layer is the texture it draws. */
package net.minecraft;

public record class_12249(class_2960 texture) {

    public static class_12249 method_76002(class_2960 texture) {
        return new class_12249(texture);
    }
}
