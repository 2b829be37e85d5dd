package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

/**
 * Stand-in for the content server the app downloads from (content.example and
 * download.content.example). It serves the file root/&lt;host&gt;/&lt;path&gt; for each GET, and 404
 * when there is none. Requests may come directly or through it as an HTTP proxy, which is how the
 * app reaches it: the JVM's http.proxyHost and http.proxyPort point at this server.
 * Usage: java server.ContentServer [port] [root], by default port 8080 and stubs/www.
 */
public final class ContentServer implements HttpHandler {
    private final File root;

    private ContentServer(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ContentServer(root));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
        File file = new File(new File(root, host), uri.getPath());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/www"));
        System.out.println("Content server stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "8080"));
    }
}
