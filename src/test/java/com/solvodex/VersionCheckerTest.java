/*
 * Checks how VersionChecker maps a Bukkit version string to its major line, or to unsupported.
 */
package com.solvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class VersionCheckerTest {

    private static String lineOf(String bukkitVersion) {
        // Only the constructor's side effect matters: it stores the server in Bukkit.server, where
        // the version is read.
        new Server(bukkitVersion);
        return VersionChecker.getServerVersion();
    }

    @Test
    void mapsVersionToItsLine() {
        assertEquals("1.21", lineOf("1.21.4-R0.1-SNAPSHOT"));
        assertEquals("1.16", lineOf("1.16.5"));
        assertEquals("unsupported", lineOf("1.8.8"));
        // This reads the last server set, 1.8.8.
        assertFalse(VersionChecker.isVersionSupported());
    }
}
