/*
 * Serves files from a configurable folder inside the plugin's data folder over HTTP while the
 * plugin is enabled. onEnable checks the server version, then reads the config into fields,
 * creates the folder with a default page and stylesheet, and starts the server. That order matters
 * because the later steps read the fields that loadConfig sets. The single request handler maps
 * "/" to the main page and rejects paths that resolve outside the folder. It returns the main page
 * as text/html and .css files as text/css when allowed, 403 for other existing files, and 404
 * otherwise; onDisable stops the stored server.
 */
package com.solvodex;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class HTMLPlugin extends JavaPlugin {

    /**
     * Stays null if enabling stops at the version check or if HttpServer.create throws, which is
     * why onDisable tests it before stopping.
     */
    private HttpServer server;
    /**
     * Bound on every local interface; 8080 when the config has no server-port key.
     */
    private int port;
    /**
     * Resolved against the plugin's data folder both when files are created and again on every
     * request.
     */
    private String publicFolderPath;
    /**
     * Served as text/html whether requested as "/" or by its own name, e.g. "/index.html" with the
     * default.
     */
    private String mainHtmlFileName;
    /**
     * Only decides whether .css files are served; any other file apart from the main page gets 403
     * whatever this is.
     */
    private boolean allowStaticResources;

    @Override
    public void onEnable() {
        String serverVersion = VersionChecker.getServerVersion();
        // On an unsupported version the plugin disables itself and returns before any config, file
        // or server work, leaving server null.
        if (!VersionChecker.isVersionSupported()) {
            getLogger().severe("Unsupported server version. This plugin supports 1.16 to 1.21.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getLogger().info("Running on Minecraft version: " + serverVersion);

        // Wczytywanie konfiguracji
        loadConfig();

        // Tworzenie plików i foldery
        createFileStructure();

        // HTTP-Server
        startHttpServer();

        getLogger().info("HTMLPlugin запущен!");
    }

    @Override
    public void onDisable() {
        if (server != null) {
            // A delay of 0 closes the listener at once without waiting for exchanges still in
            // progress.
            server.stop(0);
        }
        getLogger().info("HTMLPlugin выключен!");
    }

    private void loadConfig() {
        // Writes the bundled config only when none exists, so an edited config is kept and read
        // below.
        saveDefaultConfig();  // Tworzy plik konfiguracyjny, jeśli nie istnieje
        FileConfiguration config = getConfig();
        port = config.getInt("server-port", 8080);
        publicFolderPath = config.getString("public-folder", "public");
        mainHtmlFileName = config.getString("main-html-file", "index.html");
        allowStaticResources = config.getBoolean("allow-static-resources", true);
    }

    private void createFileStructure() {
        // Tworzenie głównego folderu "public"
        File pluginFolder = getDataFolder();
        File publicFolder = new File(pluginFolder, publicFolderPath);
        if (!publicFolder.exists()) {
            publicFolder.mkdirs();
        }

        // Tworzenie podfolderów
        new File(publicFolder, "videos").mkdir();
        // Each mkdir leaves an existing subfolder as it is. Files placed here reach clients only
        // if they end in .css, since the handler answers 403 for anything else.
        new File(publicFolder, "photos").mkdir();
        new File(publicFolder, "documents").mkdir();

        // Tworzenie podstawowego pliku HTML, jeśli nie istnieje
        File indexFile = new File(publicFolder, mainHtmlFileName);
        // Written only when missing, so a page the owner has edited survives restarts.
        if (!indexFile.exists()) {
            try (OutputStream os = Files.newOutputStream(indexFile.toPath())) {
                os.write("""
                    <!DOCTYPE html>
                    <html lang="en">
                    <head>
                        <meta charset="UTF-8">
                        <meta name="viewport" content="width=device-width, initial-scale=1.0">
                        <title>Welcome to HTMLPlugin</title>
                        <link rel="stylesheet" href="/styles.css">
                        <link href="https://fonts.googleapis.com/css2?family=Roboto:wght@400;500;700&display=swap" rel="stylesheet">
                    </head>
                    <body>
                        <div class="container">
                            <header>
                                <h1>Host your own websites directly in Minecraft hosting using our plugin!</h1>
                            </header>
                
                            <section class="about-plugin">
                                <h2>What is HTMLPlugin?</h2>
                                <p>HTMLPlugin allows Minecraft server owners to run a custom website directly from their Minecraft server.
                                   You can easily add and modify web pages within the <strong>public</strong> folder of the plugin, enabling
                                   you to create your own landing pages, display server information, or even create something more.</p>
                            </section>
                
                            <section class="community-section">
                                <h2>Creator HTMLPlugin</h2>
                                <ul>
                                    <li><a href="https://t.me/example_channel" target="_blank">Join our Telegram</a></li>
                                    <li><a href="https://discord.gg/EXAMPLE_INVITE" target="_blank">Join our Discord</a></li>
                                </ul>
                            </section>
                
                            <footer>
                                <p>&copy; 2025 HTMLPlugin | Crafted with <span class="heart">♥</span> for Minecraft</p>
                                <p>Америка, васап.</p>
                            </footer>
                        </div>
                    </body>
                    </html>
                    """.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // A write failure is only printed; startup continues and requests for the page
                // then get 404 until the file exists.
                e.printStackTrace();
            }
        }

        // Tworzenie pliku styles.css, jeśli nie istnieje
        File cssFile = new File(publicFolder, "styles.css");
        if (!cssFile.exists()) {
            try (OutputStream os = Files.newOutputStream(cssFile.toPath())) {
                os.write("""
                    * {
                        margin: 0;
                        padding: 0;
                        box-sizing: border-box;
                    }

                    body {
                        font-family: 'Roboto', sans-serif;
                        background-color: #f4f4f9;
                        color: #333;
                        line-height: 1.6;
                        text-align: center;
                        padding: 0 20px;
                    }

                    .container {
                        max-width: 800px;
                        margin: 50px auto;
                        padding: 20px;
                        background-color: #fff;
                        box-shadow: 0 4px 10px rgba(0, 0, 0, 0.1);
                        border-radius: 8px;
                    }

                    header h1 {
                        font-size: 2.5rem;
                        color: #ff6600;
                        margin-bottom: 20px;
                    }

                    header p {
                        font-size: 1.2rem;
                        color: #666;
                    }

                    .about-plugin {
                        margin: 40px 0;
                    }

                    .about-plugin h2 {
                        font-size: 2rem;
                        color: #333;
                        margin-bottom: 15px;
                    }

                    .about-plugin p {
                        font-size: 1.1rem;
                        color: #555;
                        line-height: 1.8;
                    }

                    .community-section {
                        margin-bottom: 40px;
                    }

                    .community-section h2 {
                        font-size: 2rem;
                        color: #333;
                        margin-bottom: 15px;
                    }

                    .community-section ul {
                        list-style: none;
                        padding: 0;
                        margin-top: 20px;
                    }

                    .community-section ul li {
                        margin: 15px 0;
                    }

                    .community-section a {
                        font-size: 1.2rem;
                        color: #0066ff;
                        text-decoration: none;
                        font-weight: 700;
                        transition: color 0.3s ease;
                    }

                    .community-section a:hover {
                        color: #ff6600;
                    }

                    footer {
                        margin-top: 40px;
                        color: #888;
                    }

                    footer .heart {
                        color: #ff6600;
                        font-size: 1.2rem;
                    }
                    """.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void startHttpServer() {
        try {
            // A backlog of 0 lets the system pick its default queue length for pending
            // connections.
            server = HttpServer.create(new InetSocketAddress(port), 0);
            // A context at "/" matches every request path, so this one handler answers all
            // requests.
            server.createContext("/", exchange -> {
                String filePath = exchange.getRequestURI().getPath();
                if ("/".equals(filePath)) {
                    // With the defaults, a request for "/" becomes "/index.html" and takes the
                    // text/html branch below.
                    filePath = "/" + mainHtmlFileName;
                }
    
                // Tworzenie pełnej ścieżki do pliku w folderze public
                File publicDir = new File(getDataFolder(), publicFolderPath);
                // The decoded request path is appended to the folder name, e.g. "public" +
                // "/styles.css" gives dataFolder/public/styles.css. The canonical-path check that
                // follows resolves ".." and links. It adds a trailing separator so that a sibling
                // folder such as "public2" cannot pass the prefix test, and the folder itself
                // never counts as inside.
                File file = new File(getDataFolder(), publicFolderPath + filePath);

                // Ścieżki wychodzące poza folder public (np. "..") są odrzucane
                boolean insidePublic = file.getCanonicalPath()
                        .startsWith(publicDir.getCanonicalPath() + File.separator);
    
                // Jeśli plik istnieje i jest zwykłym plikiem
                if (insidePublic && file.exists() && file.isFile()) {
                    // Compares the request path rather than the file, so "/index.html" matches but
                    // the same name in a subfolder, e.g. "/docs/index.html", falls through to the
                    // .css test and then 403.
                    if (filePath.equals("/" + mainHtmlFileName)) {
                        // Jeśli to główny plik HTML, zwracamy jako text/html
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        exchange.getResponseHeaders().set("Content-Type", "text/html");
                        // The whole file is read into memory first, so its exact byte length can
                        // be sent as the content length before the body.
                        exchange.sendResponseHeaders(200, fileContent.length);
                        exchange.getResponseBody().write(fileContent);
                    } else if (allowStaticResources && filePath.endsWith(".css")) {
                        // Jeśli to plik CSS, zwracamy jako text/css
                        byte[] fileContent = Files.readAllBytes(file.toPath());
                        exchange.getResponseHeaders().set("Content-Type", "text/css");
                        exchange.sendResponseHeaders(200, fileContent.length);
                        exchange.getResponseBody().write(fileContent);
                    } else {
                        // Zwracamy 403 Forbidden dla innych typów plików
                        // .css files end here too when allow-static-resources is false.
                        String errorMessage = "403 Forbidden: Access is denied.";
                        // Headers must be sent with the body length before any body bytes are
                        // written; the same order holds in the 404 branch.
                        exchange.sendResponseHeaders(403, errorMessage.length());
                        exchange.getResponseBody().write(errorMessage.getBytes());
                    }
                } else {
                    // Plik nie istnieje, zwracamy 404 Not Found
                    String errorMessage = "404 Not Found: The requested file does not exist.";
                    exchange.sendResponseHeaders(404, errorMessage.length());
                    exchange.getResponseBody().write(errorMessage.getBytes());
                }
                // Closing the response body completes the exchange for whichever branch ran;
                // without it the client would wait for the rest of the response.
                exchange.getResponseBody().close();
            });
            // With no executor, requests run on the server's own dispatcher thread, so they are
            // handled one at a time.
            server.setExecutor(null);  // Możesz ustawić POOL wątków, jeśli chcesz
            server.start();
            // Reached only when binding succeeded. If the port is taken, the exception is printed,
            // the plugin stays enabled without a server, and onDisable sees it as null.
            getLogger().info("HTTP Server started on port " + port);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
}
