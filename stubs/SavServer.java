/*
 * Stand-in for the after-sales data server, which cannot be had here. It listens on
 * 127.0.0.1:9000, where the app's string resources point, and answers from the data files of a
 * folder (stubs/data, or the folder given as the first argument), read anew at each request:
 *   /sav/api/v1/latest_update/           the current data version, plain text (latest_update.txt)
 *   /sav/api/v1/NAME/                    the list in NAME.json (wilaya, category, agent, agent_category_assoc)
 *   /signup/api/v1/sav_registre/?imei=X  {"objects": [...]} holding the records of sav_registre.tsv whose imei is X
 * Start it from the project's root: java stubs/SavServer.java [data-folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class SavServer {

    static final String LISTS = "/sav/api/v1/";
    static final String REGISTRE = "/signup/api/v1/sav_registre/";

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9000), 0);

        server.createContext(LISTS, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(LISTS.length()).replace("/", "");
            Path file = data.resolve(name.equals("latest_update") ? "latest_update.txt" : name + ".json");
            if (Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readString(file).trim());
            } else {
                reply(exchange, 404, "no such list: " + name);
            }
        });

        server.createContext(REGISTRE, exchange -> {
            String imei = parameter(exchange.getRequestURI().getRawQuery(), "imei");
            List<String> lines = Files.readAllLines(data.resolve("sav_registre.tsv"));
            String[] columns = lines.get(0).split("\t");
            StringBuilder objects = new StringBuilder();
            for (String line : lines.subList(1, lines.size())) {
                String[] fields = line.split("\t");
                if (!fields[0].equals(imei)) {
                    continue;
                }
                objects.append(objects.length() > 0 ? ", {" : "{");
                for (int i = 0; i < columns.length; i++) {
                    objects.append(i > 0 ? ", " : "").append(quote(columns[i])).append(": ").append(quote(fields[i]));
                }
                objects.append("}");
            }
            reply(exchange, 200, "{\"objects\": [" + objects + "]}");
        });

        server.start();
        System.out.println("SavServer listening on 127.0.0.1:9000, data in " + data);
    }

    static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
