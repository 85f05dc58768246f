/*
 * Stand-in for the company's multimedia service (not to be had here): answers the Feign client's
 * POST /vehic/multimedia/process, stores each file, decoded from base64, as <folder>/<deviceId>/<fileName>
 * and answers success. Run: java stubs/MultimediaServer.java <port> <folder>
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultimediaServer {

    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/vehic/multimedia/process", exchange -> {
            String json = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            Path file = folder.resolve(field(json, "deviceId")).resolve(field(json, "fileName"));
            Files.createDirectories(file.getParent());
            Files.write(file, Base64.getDecoder().decode(field(json, "data")));
            System.out.println("stored " + file);
            byte[] answer = "{\"success\":true}".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }
}
