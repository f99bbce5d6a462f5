package com.weldanex.sinema;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import host.GameHost;

/** What a step prints: the stand-ins' lines and the mod's log, which the build sends to System.out. */
final class Printed {

    interface Step {
        void run() throws Exception;
    }

    private Printed() { }

    static String by(Step step) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            step.run();
        } finally {
            System.setOut(original);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        original.print(text);
        return text;
    }

    /** What the server's command line, with the tick and the frame after it, prints. */
    static String play(String line) throws Exception {
        return by(() -> GameHost.play(line));
    }
}
