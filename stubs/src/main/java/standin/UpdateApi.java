// Stand-in for a Modrinth-style update API on 127.0.0.1: the jars of a folder, named <slug>-<version>.jar, are
// listed newest first by GET /project/<slug>/version and served by GET /download/<file>.
// Start: java -cp stubs/target/bukkit-standin.jar standin.UpdateApi <folder> <port>
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class UpdateApi {
    private UpdateApi() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Update API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
    }

    /** Starts the API on the port (0 picks a free one). */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length == 4 && path[1].equals("project") && path[3].equals("version")) {
                send(exchange, 200, versions(folder, path[2], "http://127.0.0.1:" + server.getAddress().getPort()).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 3 && path[1].equals("download") && new File(folder, path[2]).isFile()) {
                send(exchange, 200, Files.readAllBytes(new File(folder, path[2]).toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static JsonArray versions(File folder, String slug, String base) {
        File[] jars = folder.listFiles((dir, name) -> name.startsWith(slug + "-") && name.endsWith(".jar"));
        Arrays.sort(jars, Comparator.comparing((File jar) -> numbers(version(slug, jar)), Arrays::compare).reversed());
        JsonArray versions = new JsonArray();
        for (File jar : jars) {
            JsonObject file = new JsonObject();
            file.addProperty("url", base + "/download/" + jar.getName());
            file.addProperty("filename", jar.getName());
            file.addProperty("primary", true);
            // Each version carries only version_number and one file with url, filename and
            // primary; Modrinth's version objects also give ids, dates and file hashes.
            JsonObject version = new JsonObject();
            version.addProperty("version_number", version(slug, jar));
            version.add("files", new JsonArray());
            version.getAsJsonArray("files").add(file);
            versions.add(version);
        }
        return versions;
    }

    private static String version(String slug, File jar) {
        return jar.getName().substring(slug.length() + 1, jar.getName().length() - ".jar".length());
    }

    private static int[] numbers(String version) {
        return Arrays.stream(version.split("\\D+")).filter(part -> !part.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
