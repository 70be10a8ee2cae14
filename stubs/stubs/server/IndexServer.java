// Stand-in for the voice index server: lucene/lucene_conf and lucene/<FIELD>/<version>.zip, built from stubs/data/index_titles.txt.
package stubs.server;

import android.content.Context;

import app.player.model.MiscUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class IndexServer {
    public static final String[] COLUMNS = {"TEXT_TYPE", "SRC_TEXT", "MID", "CID", "PID", "IMG", "ACTOR", "DIRECTOR", "LANGUAGE", "AREA"};

    public final Context context;
    public final File titles;
    public HttpServer server;

    /** context: for MiscUtils.toPinyinKeys (its word lists are resources). */
    public IndexServer(Context context, File titles) {
        this.context = context;
        this.titles = titles;
    }

    public IndexServer(Context context) {
        this(context, new File("stubs/data/index_titles.txt"));
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lucene/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The version of every field: the title list's modification time in seconds. */
    public String version() {
        return String.valueOf(titles.lastModified() / 1000);
    }

    /** Rows of the title list by field, each row a column -> value map. */
    public Map<String, List<Map<String, String>>> readTitles() throws IOException {
        Map<String, List<Map<String, String>>> fields = new LinkedHashMap<>();
        for (String line : Files.readAllLines(titles.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) row.put(COLUMNS[i], i < parts.length ? parts[i].trim() : "");
            fields.computeIfAbsent(row.get("TEXT_TYPE"), k -> new ArrayList<>()).add(row);
        }
        return fields;
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] body = null;
        try {
            String[] path = ex.getRequestURI().getPath().substring("/lucene/".length()).split("/");
            Map<String, List<Map<String, String>>> fields = readTitles();
            if (path.length == 1 && path[0].equals("lucene_conf")) {
                StringBuilder conf = new StringBuilder();
                for (String field : fields.keySet()) conf.append(field).append(':').append(version()).append('\n');
                body = conf.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.length == 2 && fields.containsKey(path[0]) && path[1].equals(version() + ".zip")) {
                body = buildZip(fields.get(path[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** A zip holding <version>/ with a Lucene 4 index of the rows (stored, untokenized fields). */
    public byte[] buildZip(List<Map<String, String>> rows) throws IOException {
        File work = Files.createTempDirectory("index-server").toFile();
        File dir = new File(work, version());
        try (FSDirectory fs = FSDirectory.open(dir);
             IndexWriter writer = new IndexWriter(fs, new IndexWriterConfig(Version.LUCENE_4_10_4, null))) {
            for (Map<String, String> row : rows) {
                String src = row.get("SRC_TEXT");
                String[] keys = MiscUtils.toPinyinKeys(context, src, true);
                Document doc = new Document();
                for (Map.Entry<String, String> e : row.entrySet()) doc.add(new StringField(e.getKey(), e.getValue(), Field.Store.YES));
                doc.add(new StringField("CHS_TEXT", src, Field.Store.YES));
                doc.add(new StringField("PIN_YIN", keys[0], Field.Store.YES));
                doc.add(new StringField("LETTER", keys[1], Field.Store.YES));
                doc.add(new StringField("PIN_YIN_NO_SPACE", keys[2], Field.Store.YES));
                doc.add(new StringField("PIN_YIN_NUM", keys[3], Field.Store.YES));
                writer.addDocument(doc);
            }
        }
        // the empty lock file stays out: an index with an empty file counts as broken
        new File(dir, IndexWriter.WRITE_LOCK_NAME).delete();
        File zip = new File(work, version() + ".zip");
        new ZipFile(zip).addFolder(dir);
        byte[] bytes = Files.readAllBytes(zip.toPath());
        MiscUtils.deleteFilesMatching(work.getAbsolutePath(), "", "");
        return bytes;
    }
}
