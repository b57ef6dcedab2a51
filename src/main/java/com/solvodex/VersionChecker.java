/*
 * Maps the running server's Bukkit version string to a minor-release label from 1.16 to 1.21, or
 * "unsupported", and derives a support flag from that label.
 */
package com.solvodex;

import org.bukkit.Bukkit;

public class VersionChecker {

    public static String getServerVersion() {
        String version = Bukkit.getBukkitVersion();
        
        // Prefix matching drops the patch and build suffix, so "1.20.4-R0.1-SNAPSHOT" yields
        // "1.20".
        if (version.startsWith("1.21")) {
            return "1.21";
        } else if (version.startsWith("1.20")) {
            return "1.20";
        } else if (version.startsWith("1.19")) {
            return "1.19";
        } else if (version.startsWith("1.18")) {
            return "1.18";
        } else if (version.startsWith("1.17")) {
            return "1.17";
        } else if (version.startsWith("1.16")) {
            return "1.16";
        }
        
        return "unsupported";
    }

    public static boolean isVersionSupported() {
        return !getServerVersion().equals("unsupported");
    }
}
