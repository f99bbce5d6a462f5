/* Stand-in for Minecraft's packet codec (class_9139), not the game: encodes a value into a buffer and decodes it back. */
package net.minecraft;

public interface class_9139<B, V> {

    void encode(B buf, V value);

    V decode(B buf);
}
