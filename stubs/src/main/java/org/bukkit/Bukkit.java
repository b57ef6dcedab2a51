// Stand-in for the Bukkit API, which no package registry serves: only what HTMLPlugin calls.
package org.bukkit;

public final class Bukkit {

    /**
     * The running stand-in server, set when it is created.
     */
    static Server server;

    public static String getBukkitVersion() {
        return server.getBukkitVersion();
    }
}
