/*
 * Passes the signature check six-field lists (video id, start, a third field, marker, Unix seconds
 * and signature), each breaking one rule.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

/** No valid signature can be made here; each refusal is told apart by what it logs. */
class SignatureVerifierTest {

    private static final String ID = "dQw4w9WgXcQ";
    private static final UUID PLAYER = UUID.randomUUID();

    /**
     * Turns each field into a string, asserts that the check returns false and returns what it
     * printed.
     */
    private static String refusal(UUID uuid, Object... fields) throws Exception {
        String[] parts = new String[fields.length];
        for (int i = 0; i < fields.length; i++) parts[i] = String.valueOf(fields[i]);
        return Printed.by(() -> assertFalse(SignatureVerifier.verifyBoundSignature(parts, uuid)));
    }

    @Test
    void refusesAnOpenNotSignedForThisPlayerNow() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A null player, a missing sixth field, a marker other than BAG and a ten-character id are
        // each refused without logging.
        assertEquals("", refusal(null, ID, 10, "x", "BAG", now, "c2ln"));
        assertEquals("", refusal(PLAYER, ID, 10, "x", "BAG", now));
        assertEquals("", refusal(PLAYER, ID, 10, "x", "BAGLI", now, "c2ln"));
        // A time 301 seconds off either way is refused as out of date, while 290 seconds old
        // passes that check and fails only on the signature itself.
        assertTrue(refusal(PLAYER, ID, 10, "x", "BAG", now + 301, "c2ln").contains("Suresi gecmis"));
        assertTrue(refusal(PLAYER, ID, 10, "x", "BAG", now - 301, "c2ln").contains("Suresi gecmis"));
        assertTrue(refusal(PLAYER, ID, "on", "x", "BAG", now, "c2ln").contains("NumberFormatException"));
        assertEquals("", refusal(PLAYER, "dQw4w9WgXc", 10, "x", "BAG", now, "c2ln"));
        assertTrue(refusal(PLAYER, ID, 10, "x", "BAG", now - 290, "c2ln").contains("SignatureException"));
    }
}
