// Stand-in for the DC server, which can't be had here: see README.
package dcserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives DC records by HTTP POST on localhost, prints each as one line, keeps it and answers
 * 200. Start it with: java -cp target/classes dcserver.DcServer [url], by default DcServerNode.CN's.
 */
public class DcServer {
    private final HttpServer server;
    private final BlockingQueue<String> records = new LinkedBlockingQueue<>();

    public DcServer(String url) throws IOException {
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String record;
            try (InputStream body = exchange.getRequestBody()) {
                record = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            System.out.println("DC server received: " + record);
            records.add(record);
        });
        server.start();
    }

    /**
     * The next record received, waiting up to the timeout; null if none came.
     */
    public String take(long timeoutMillis) throws InterruptedException {
        return records.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0]
                : com.misarel.gsp.android.dc.model.DcServerNode.CN.getDcUrl();
        new DcServer(url);
        System.out.println("DC server listening at " + url);
    }
}
