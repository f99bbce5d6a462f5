/*
 * Checks the order of an update's refusals, the one attempt allowed per session and how versions
 * compare.
 */
package com.weldanex.sinema;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class UpdateInstallerTest {

    /**
     * Sixty-four lower-case hex characters, which pass the digest format check.
     */
    private static final String HASH = "ab".repeat(32);

    private static String refusal(String line) throws Exception {
        return Printed.by(() -> assertFalse(UpdateInstaller.runUpdate(line.split(" "))));
    }

    /** A new session: the one attempt is not used yet. */
    private static void newSession() throws Exception {
        Field updating = UpdateInstaller.class.getDeclaredField("updating");
        updating.setAccessible(true);
        updating.set(null, false);
    }

    @Test
    void refusesInOrder() throws Exception {
        newSession();
        // Each line breaks later rules too, so the message shows the order: version, then a jar
        // name carrying the full version, then digest format, then signature.
        assertTrue(refusal("1.2.0 yanlis.jar zz c2ln").contains("mevcut 1.2.0 surumunden yeni degil"));
        newSession();
        assertTrue(refusal("1.3.0 sentriq-sinema-1.3.jar zz c2ln").contains("beklenmeyen dosya adi"));
        newSession();
        assertTrue(refusal("1.3.0 sentriq-sinema-1.3.0.jar zz c2ln").contains("ozet bicimi gecersiz"));
        newSession();
        assertTrue(refusal("1.3.0 sentriq-sinema-1.3.0.jar " + HASH.toUpperCase() + " c2ln").contains("imza gecersiz"));
    }

    @Test
    void triesOncePerSessionButTooFewArgumentsDoNotCount() throws Exception {
        newSession();
        // Three arguments are refused without using up the attempt, so the next call still reaches
        // the signature check; the call after that logs nothing.
        assertTrue(refusal("1.3.0 sentriq-sinema-1.3.0.jar " + HASH).contains("eksik parametre"));
        assertTrue(refusal("1.3.0 sentriq-sinema-1.3.0.jar " + HASH + " c2ln").contains("imza gecersiz"));
        assertFalse(refusal("1.3.0 sentriq-sinema-1.3.0.jar " + HASH + " c2ln").contains("Guncelleme"));
    }

    @Test
    void comparesVersionsFieldByField() {
        // Fields compare as numbers: 10 beats 2, and an extra field makes a version newer, while
        // 1.2 against 1.2.0 is not newer.
        assertTrue(UpdateInstaller.isNewerVersion("1.10.0", "1.2.0"));
        assertTrue(UpdateInstaller.isNewerVersion("1.2.0.1", "1.2.0"));
        assertFalse(UpdateInstaller.isNewerVersion("1.2", "1.2.0"));
        assertFalse(UpdateInstaller.isNewerVersion("1.1.9", "1.2.0"));
    }
}
