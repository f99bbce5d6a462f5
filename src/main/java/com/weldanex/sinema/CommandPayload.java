/*
 * Carries one UTF-8 text line on a custom payload channel identified by ID and TYPE. The codec
 * writes the raw bytes of text and reads back every readable byte, so there is no length prefix
 * and the text must be the whole remaining buffer. getCommand and getArgs split that text into a
 * command word and its arguments.
 */
package com.weldanex.sinema;

import java.nio.charset.StandardCharsets;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Sunucudan istemciye gelen özel kanal paketi; içeriği UTF-8 bir komut satırıdır.
 *
 * Kanal kimliği: sentriq:sinema
 */
public record CommandPayload(String text) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("sentriq", "sinema");
    public static final class_8710.class_9154<CommandPayload> TYPE =
            new class_8710.class_9154<>(ID);

    public static final class_9139<class_2540, CommandPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.writeTo(buf),
            buf -> read(buf));

    private void writeTo(class_2540 buf) {
        buf.method_52983(text.getBytes(StandardCharsets.UTF_8));
    }

    private static CommandPayload read(class_2540 buf) {
        // Takes all remaining bytes; an empty buffer yields empty text.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.method_52979(bytes);
        return new CommandPayload(new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /** Komut sözcüğü (ilk boşluğa kadar), büyük harfle. */
    public String getCommand() {
        int space = text.indexOf(' ');
        // For "play abc 10" this returns "PLAY". For " play", the space is at index 0, so the
        // command is the empty string.
        return (space < 0 ? text : text.substring(0, space)).trim().toUpperCase();
    }

    public String[] getArgs() {
        // Trims first, so unlike getCommand, leading spaces are ignored. "PLAY  abc 10" gives
        // ["abc", "10"]. Empty text splits to [""], and that yields no arguments.
        String[] parts = text.trim().split("\\s+");
        if (parts.length <= 1) return new String[0];
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return args;
    }

    public String metin() {
        return text;
    }
}
