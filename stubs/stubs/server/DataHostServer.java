// Stand-in for the data host (rendara.data.host): a plain static-file server over stubs/data/datahost/ (URL path = file path).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DataHostServer {
    public final File root;
    public HttpServer server;

    public DataHostServer(File root) {
        this.root = root;
    }

    public DataHostServer() {
        this(new File("stubs/data/datahost"));
    }

    /** @return the host URL to give as rendara.data.host */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public void handle(HttpExchange ex) throws IOException {
        File file = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getCanonicalPath() + File.separator)
                && (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("HEAD"));
        long length = found ? file.length() : -1;
        ex.sendResponseHeaders(found ? 200 : 404, ex.getRequestMethod().equals("HEAD") ? -1 : length);
        if (found && ex.getRequestMethod().equals("GET")) {
            try (OutputStream os = ex.getResponseBody()) {
                Files.copy(file.toPath(), os);
            }
        }
        ex.close();
    }
}
