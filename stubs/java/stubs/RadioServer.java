/*
 * Stand-in for the public radio API and the stations' streams, which this machine can't reach.
 * It serves GET /radios/<file> from the station list files in stubs/radios (404 for a file it
 * doesn't have), with {server} in them replaced by this server's address, and a finite stream of
 * bytes at /stream/<name>. Start: java stubs/java/stubs/RadioServer.java [port] [folder]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class RadioServer {

    /** Bytes in each stream before it ends. */
    public static final int STREAM_LENGTH = 64 * 1024;

    public final HttpServer server;
    public final String address;

    public RadioServer(int port, Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/radios/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/radios/".length())).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String list = Files.readString(file).replace("{server}", address);
            send(exchange, 200, "application/json", list.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/stream/", exchange -> {
            byte[] name = exchange.getRequestURI().getPath().getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[STREAM_LENGTH];
            for (int i = 0; i < body.length; i++) body[i] = name[i % name.length];
            send(exchange, 200, "audio/mpeg", body);
        });
        server.start();
    }

    /** The API base URL that RadioApiClient takes from the radio.api property. */
    public String apiUrl() {
        return address + "/radios/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/radios").toAbsolutePath().normalize();
        RadioServer radioServer = new RadioServer(port, folder);
        System.out.println("Radio API stand-in at " + radioServer.apiUrl() + " serving " + folder);
    }
}
