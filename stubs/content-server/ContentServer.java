// Stand-in for the maker's content server (the string resource "domain" points the app here:
// http://localhost:8080/). It serves the catalogue in catalogue.tsv beside it, the videos' media
// (video.mp4 beside it), and keeps the users that the app registers. Run it from the project's
// root with the JDK alone: java stubs/content-server/ContentServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ContentServer {
    static final int PORT = 8080;
    static final Path HERE = Paths.get("stubs", "content-server");
    static final Pattern API = Pattern.compile("/apis/APPS_news/token/[^/]+/lang/[^/]+/(?:user_uuid/[^/]+/)?page/(.*)");
    static final Pattern REGISTER = Pattern.compile("register/user_token/([^/]*)/user_cat_list/([^/]*)/user_uuid/([^/]*)/");
    static final Pattern UPDATE_CATS = Pattern.compile("update_list_cats/user_cat_list/([^/]*)/user_uuid/([^/]*)/(?:index\\.html)?");
    static final Pattern MEDIA = Pattern.compile("/media/([^/]+)\\.mp4");

    record Item(String id, String kind, String category, String added, String title, String siteOrPackage) {
        String json() {
            String media = "http://localhost:" + PORT + "/media/" + id + ".mp4";
            return "{\"id\":\"" + id + "\",\"kind\":\"" + kind + "\",\"category\":\"" + category + "\",\"title\":\"" + escape(title)
                    + "\",\"media\":\"" + (kind.equals("video") ? media : "") + "\",\"target\":\"" + escape(siteOrPackage) + "\"}";
        }
    }

    record User(String token, String categories) {
    }

    static final List<Item> catalogue = new ArrayList<>();
    static final Map<String, Integer> mediaRequests = new ConcurrentHashMap<>();
    static final Map<String, User> users = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        List<String> lines = Files.readAllLines(HERE.resolve("catalogue.tsv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = Arrays.copyOf(line.split("\t"), 6);
            catalogue.add(new Item(f[0], f[1], f[2], f[3], f[4], f[5] == null ? "" : f[5]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.out.println("Content server on http://localhost:" + PORT + "/ with " + catalogue.size() + " items");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher media = MEDIA.matcher(path);
        Matcher api = API.matcher(path);
        if (media.matches() && find(media.group(1)) != null) {
            mediaRequests.merge(media.group(1), 1, Integer::sum);
            send(exchange, 200, "video/mp4", Files.readAllBytes(HERE.resolve("video.mp4")));
        } else if (api.matches()) {
            String page = api.group(1);
            String answer = answer(page);
            send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                    (answer == null ? "{\"error\":\"unknown page " + escape(page) + "\"}" : answer).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer to one page of the API, or null for a page it does not know. */
    static String answer(String page) {
        String[] parts = page.split("/");
        Matcher register = REGISTER.matcher(page);
        Matcher updateCats = UPDATE_CATS.matcher(page);
        if (register.matches()) {
            users.put(register.group(3), new User(register.group(1), register.group(2)));
            System.out.println("Registered user " + register.group(3) + ": token " + register.group(1) + ", categories " + register.group(2));
            return "{\"user_uuid\":\"" + escape(register.group(3)) + "\",\"stored\":true}";
        } else if (updateCats.matches()) {
            User before = users.get(updateCats.group(2));
            users.put(updateCats.group(2), new User(before == null ? "" : before.token(), updateCats.group(1)));
            System.out.println("Updated user " + updateCats.group(2) + ": categories " + updateCats.group(1));
            return "{\"user_uuid\":\"" + escape(updateCats.group(2)) + "\",\"stored\":true}";
        }
        List<Item> items = new ArrayList<>(catalogue);
        switch (parts[0]) {
            case "recentes":
                items.sort(Comparator.comparing(Item::added).reversed());
                break;
            case "mais_acessados":
                items.sort(Comparator.comparing((Item item) -> mediaRequests.getOrDefault(item.id(), 0)).reversed());
                break;
            case "aleatorio":
                Collections.shuffle(items);
                break;
            case "categoria":
            case "categorias":
                List<String> categories = parts.length > 1 ? Arrays.asList(parts[1].split(",")) : List.of();
                items.removeIf(item -> !categories.contains(item.category()));
                break;
            case "lista":
                items = parts.length > 1 ? Arrays.stream(parts[1].split(",")).map(ContentServer::find)
                        .filter(item -> item != null).collect(Collectors.toList()) : List.of();
                break;
            case "relacionados":
                Item of = parts.length > 1 ? find(parts[1]) : null;
                items.removeIf(item -> of == null || item == of || !item.category().equals(of.category()));
                break;
            default:
                return null;
        }
        return items.stream().map(Item::json).collect(Collectors.joining(",", "[", "]"));
    }

    static Item find(String id) {
        return catalogue.stream().filter(item -> item.id().equals(id)).findFirst().orElse(null);
    }

    static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
