package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for the content bucket (https://s3.amazonaws.com/...): serves the files of a folder over GET,
 * the URL's path naming the file under the folder. "<name>_timestamp.json" answers {"timestamp": N}, N
 * being the last-modified time in seconds of "<name>.json" (or of "<name>", raw content), so that a file
 * put there later is newer than the app's copy.
 */
public final class ContentBucket extends StandInServer {
    private static ContentBucket instance;

    private final File folder;

    private ContentBucket() throws Exception {
        super("s3.amazonaws.com");
        folder = Files.createTempDirectory("bucket").toFile();
    }

    /** Starts the server once, on an empty folder, and routes the bucket's host to it. */
    public static synchronized ContentBucket start() throws Exception {
        if (instance == null) {
            instance = new ContentBucket();
        }
        return instance;
    }

    /** The served folder: a request for /a/b.json reads a/b.json under it. */
    public File folder() {
        return folder;
    }

    @Override
    void serve(HttpExchange exchange, String path, byte[] body) throws Exception {
        File file = new File(folder, path);
        // A real S3 bucket serves only stored objects; here this name is answered from another
        // file's modification time, whatever the method.
        if (path.endsWith("_timestamp.json")) {
            String name = path.substring(0, path.length() - "_timestamp.json".length());
            File content = new File(folder, name + ".json").isFile() ? new File(folder, name + ".json") : new File(folder, name);
            if (content.isFile()) {
                send(exchange, 200, "{\"timestamp\":" + content.lastModified() / 1000 + "}");
                return;
            }
        }
        // HEAD also gets 404 here, unlike S3.
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()) {
            send(exchange, 404, "");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }
}
