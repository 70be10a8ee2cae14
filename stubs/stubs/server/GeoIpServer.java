// Stand-in for the geoip and public-IP services: answers GET /geoip with the city and coordinates of the caller's address, from stubs/data/geoip.txt.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GeoIpServer {
    public HttpServer server;

    /** Starts on a free port of 127.0.0.1 and returns the geoip address ("http://127.0.0.1:port/geoip"). */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/geoip", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geoip";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String reply = null;
        // caller address|city|region|country|country code|latitude|longitude|time zone
        for (String line : Files.readAllLines(new File("stubs/data/geoip.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 8 && f[0].equals(ip)) {
                reply = String.format("{\"ip\":\"%s\",\"city\":\"%s\",\"region\":\"%s\",\"country\":\"%s\",\"country_code\":\"%s\","
                        + "\"latitude\":%s,\"longitude\":%s,\"timezone\":\"%s\"}", (Object[]) f);
            }
        }
        byte[] body = (reply == null ? "{\"ip\":\"" + ip + "\"}" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
