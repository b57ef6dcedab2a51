/*
 * Drives the plug-in through a Server built in each test, enabling it from the plugin.yml on the
 * test class loader with a temporary plugins folder. The tests then check, over real HTTP and on
 * disk, which paths are served, forbidden or missing, which files and folders get created, and how
 * the plug-in behaves on an unsupported version or a busy port. enable stores each new Server in
 * the server field, so stopServer disables what the latest one enabled.
 */
package com.solvodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLPluginTest {

    /**
     * A Bukkit version the version check accepts; unsupportedVersionSetsNothingUp uses one it
     * refuses.
     */
    private static final String SUPPORTED = "1.21.4-R0.1-SNAPSHOT";

    @TempDir
    File plugins;
    private Server server;

    @AfterEach
    void stopServer() {
        // This runs after every test, including tests that already disabled the plug-in;
        // setEnabled(false) on a disabled plugin does nothing, so onDisable runs only once.
        server.disablePlugins();
    }

    /** Enables the plug-in as the server does, after writing config (when given) to its data folder. */
    private JavaPlugin enable(String version, String config) throws Exception {
        // A null config leaves any config.yml already in the data folder untouched, and the reload
        // in createsConfiguredSiteAndKeepsEditedPage relies on that.
        if (config != null) {
            File dataFolder = new File(plugins, "HTMLPlugin");
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
        }
        // The constructor also sets Bukkit.server, so Bukkit.getBukkitVersion answers this version
        // from now on.
        server = new Server(version);
        return server.enablePlugin(getClass().getClassLoader(), plugins);
    }

    private static int freePort() throws IOException {
        // Port 0 asks the system for an unused port, which is released when the socket closes so
        // the plug-in can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static HttpResponse<String> get(int port, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static void assertServed(HttpResponse<String> response, String contentType, String body) {
        assertEquals(200, response.statusCode());
        // A missing header becomes null, which fails against any expected type.
        assertEquals(contentType, response.headers().firstValue("Content-Type").orElse(null));
        assertEquals(body, response.body());
    }

    @Test
    void servesMainPageAndCssOnlyFromPublic() throws Exception {
        int port = freePort();
        enable(SUPPORTED, "server-port: " + port);
        File site = new File(plugins, "HTMLPlugin/public");
        // createFile throws unless enabling already made the photos folder, and the empty file
        // shows that an existing file outside the allowed pages is still refused.
        Files.createFile(new File(site, "photos/a.png").toPath());
        String page = Files.readString(new File(site, "index.html").toPath());
        assertTrue(page.contains("<span class=\"heart\">♥</span>") && page.contains("Америка"), page);

        assertServed(get(port, "/"), "text/html", page);
        // The query string must not affect which file is chosen.
        assertServed(get(port, "/index.html?x=1"), "text/html", page);
        assertServed(get(port, "/styles.css"), "text/css", Files.readString(new File(site, "styles.css").toPath()));
        HttpResponse<String> other = get(port, "/photos/a.png");
        assertEquals(403, other.statusCode());
        assertEquals("403 Forbidden: Access is denied.", other.body());
        assertEquals(404, get(port, "/nothing.html").statusCode());
        // %2e%2e encodes .., so this request must not reach config.yml above the site folder.
        assertEquals(404, get(port, "/%2e%2e/config.yml").statusCode());
    }

    @Test
    void createsConfiguredSiteAndKeepsEditedPage() throws Exception {
        int port = freePort();
        enable(SUPPORTED, "server-port: " + port + "\npublic-folder: site\nmain-html-file: home.html\n"
                + "allow-static-resources: false\n");
        File site = new File(plugins, "HTMLPlugin/site");
        for (String folder : List.of("videos", "photos", "documents")) {
            assertTrue(new File(site, folder).isDirectory(), folder);
        }
        assertEquals(200, get(port, "/home.html").statusCode());
        // With allow-static-resources false, a CSS request gets 403.
        assertEquals(403, get(port, "/styles.css").statusCode());

        // Re-enabling with no config keeps the written config.yml, so port and home.html still
        // apply, and serving the edited text shows an existing main page is not overwritten.
        Files.writeString(new File(site, "home.html").toPath(), "edited");
        server.disablePlugins();
        enable(SUPPORTED, null);
        assertServed(get(port, "/"), "text/html", "edited");
    }

    @Test
    void unsupportedVersionSetsNothingUp() throws Exception {
        JavaPlugin plugin = enable("1.12.2-R0.1-SNAPSHOT", null);
        // setEnabled marks the plugin enabled before calling onEnable, so false here means
        // onEnable disabled it again.
        assertFalse(plugin.isEnabled());
        // Config, site and HTTP server would all be made after the data folder.
        assertFalse(new File(plugins, "HTMLPlugin").exists());
    }

    @Test
    void disableFreesPort() throws Exception {
        int port = freePort();
        JavaPlugin plugin = enable(SUPPORTED, "server-port: " + port);
        server.getPluginManager().disablePlugin(plugin);
        // This throws if onDisable left the HTTP server listening on the port.
        new ServerSocket(port).close();
    }

    @Test
    void takenPortLeavesPluginEnabledWithFiles() throws Exception {
        ServerSocket held = null;
        try {
            // With no config the plug-in is expected to bind 8080, so holding it forces that bind
            // to fail.
            held = new ServerSocket(8080);
        } catch (BindException alreadyBusy) {
            // Some other program holds it, which serves as well.
        }
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard error to check that the BindException is printed rather than thrown
        // out of onEnable.
        System.setErr(new PrintStream(printed, true));
        try {
            JavaPlugin plugin = enable(SUPPORTED, null);
            assertTrue(plugin.isEnabled());
            assertTrue(new File(plugins, "HTMLPlugin/config.yml").isFile());
            assertTrue(new File(plugins, "HTMLPlugin/public/index.html").isFile());
            assertTrue(printed.toString().contains("BindException"), printed::toString);
            server.disablePlugins();
            assertFalse(plugin.isEnabled());
        } finally {
            // Restores stderr and frees 8080 even when an assertion fails.
            System.setErr(stderr);
            if (held != null) {
                held.close();
            }
        }
    }
}
