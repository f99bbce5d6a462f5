/*
 * Checks how a command payload is carried as bytes and how its text splits into a command word and
 * arguments.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.Unpooled;
import net.minecraft.class_2540;

import org.junit.jupiter.api.Test;

class CommandPayloadTest {

    @Test
    void codecCarriesUtf8TextWithNoLengthPrefix() {
        String text = "PERDE çğüş 1";
        class_2540 buf = new class_2540(Unpooled.buffer());
        CommandPayload.CODEC.encode(buf, new CommandPayload(text));
        // Twelve characters take 16 bytes, since each of the four accented letters is two bytes in
        // UTF-8; the exact match shows that no length header is written.
        assertEquals(text.getBytes(StandardCharsets.UTF_8).length, buf.readableBytes());
        assertEquals(new CommandPayload(text), CommandPayload.CODEC.decode(buf));
    }

    @Test
    void splitsTheUpperCasedWordFromItsArguments() {
        CommandPayload perde = new CommandPayload("perde 0  60\t10");
        assertEquals("PERDE", perde.getCommand());
        assertArrayEquals(new String[] {"0", "60", "10"}, perde.getArgs());

        // A leading blank gives an empty command, and kapat ends up in neither the command nor the
        // arguments.
        CommandPayload leadingBlank = new CommandPayload(" kapat x");
        assertEquals("", leadingBlank.getCommand());
        assertArrayEquals(new String[] {"x"}, leadingBlank.getArgs());

        CommandPayload empty = new CommandPayload("");
        assertEquals("", empty.getCommand());
        assertArrayEquals(new String[0], empty.getArgs());
    }
}
