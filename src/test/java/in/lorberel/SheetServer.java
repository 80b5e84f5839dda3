package in.lorberel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the files of one folder on a loopback port, in place of the app's Google sheet; a missing
 * file answers 404.
 */
public final class SheetServer implements HttpHandler {
    private final File mDir;
    private final HttpServer mServer;

    public SheetServer(File dir) throws IOException {
        mDir = dir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /** The URL of a file, with the "replace" token that DownloadService turns into the app id. */
    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort() + "/replace.csv";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(mDir, new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
