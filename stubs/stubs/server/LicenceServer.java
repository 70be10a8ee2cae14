// Stand-in for the licence/activation API: reads the posted method and always refuses (pay answers unpaid), as stubs/data/licence.txt says.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LicenceServer {
    public final File table;
    public HttpServer server;

    public LicenceServer(File table) {
        this.table = table;
    }

    public LicenceServer() {
        this(new File("stubs/data/licence.txt"));
    }

    /** @return the API host URL to give as rendara.api.host */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The refusal row (code|message|need_pay|relogin) for a method, else the default row. */
    public String[] refusal(String method) throws IOException {
        String[] def = null;
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            if (parts[0].equals(method)) return parts;
            if (parts[0].equals("default")) def = parts;
        }
        return def;
    }

    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject answer = new JsonObject();
        try {
            JsonObject req = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String method = req.get("method").getAsString();
            JsonObject params = req.has("params") ? req.getAsJsonObject("params") : new JsonObject();
            String[] row = refusal(method);
            answer.addProperty("code", Integer.parseInt(row[1]));
            answer.addProperty("message", row[2]);
            answer.addProperty("need_pay", Boolean.parseBoolean(row[3]));
            answer.addProperty("relogin", Boolean.parseBoolean(row[4]));
            // a login registers the device: the ID it asked with, else one derived from its device id
            if (method.equals("1-1-2") || method.equals("1-1-9")) {
                String id = str(params, "client_id");
                if (id.isEmpty() && !str(params, "device_id").isEmpty()) {
                    id = String.valueOf(10000000 + Math.abs((long) str(params, "device_id").hashCode()) % 90000000);
                }
                if (!id.isEmpty()) answer.addProperty("client_id", id);
            }
            if (method.equals("1-1-6")) {
                answer.addProperty("message", row[2] + ": " + str(params, "card_sn"));
            }
        } catch (Exception e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("code", 400);
            answer.addProperty("message", "bad request: " + e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }

    public static String str(JsonObject obj, String key) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : "";
    }
}
