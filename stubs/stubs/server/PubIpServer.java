// Stand-in for the public-IP service (rendara.pubip.url): answers the caller's address and where it is, from stubs/data/pubip.txt.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PubIpServer {
    public static final String[] COLUMNS = {"ip", "country", "region", "city"};

    public final File table;
    public HttpServer server;

    public PubIpServer(File table) {
        this.table = table;
    }

    public PubIpServer() {
        this(new File("stubs/data/pubip.txt"));
    }

    /** @return the service URL to give as rendara.pubip.url */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geoip";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** {ip, country, region, city}; only ip for an address not in the table. */
    public void handle(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        JsonObject answer = new JsonObject();
        answer.addProperty("ip", ip);
        for (String line : Files.readAllLines(table.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split("\\|", -1);
            if (line.startsWith("#") || parts.length < COLUMNS.length || !parts[0].equals(ip)) continue;
            for (int i = 1; i < COLUMNS.length; i++) answer.addProperty(COLUMNS[i], parts[i]);
            break;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }
}
