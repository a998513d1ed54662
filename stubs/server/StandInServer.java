// Stand-in for the app's servers, which can't be had here: the skins API (theme list, support
// versions), the sticker and emoji lists, the action and traffic statistics servers, the URL
// shortener, and the image and APK hosts that list items name. One HTTPS server, JDK only, run as its
// own process; the hosts file beside it points the code's hosts here.
//
//   java StandInServer.java PORT KEYSTORE PASSWORD DATA_DIR APK_DIR LOG_FILE
//
// DATA_DIR holds the lists (one JSON item a line) and versions.properties (package=keyboard version);
// APK_DIR the files that /apk/ serves; every statistics post is appended to LOG_FILE.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves every request from one context; main sets the three static directories before the server
 * starts, shorten fills SHORT_LINKS and the /s/ branch of handle reads it back.
 */
public class StandInServer {
    /**
     * Items per list page; nine items, for example, make three pages of 4, 4 and 1.
     */
    static final int PAGE_SIZE = 4;
    /**
     * Keys are compared with the whole request path, without its query.
     */
    static final Map<String, String> LISTS = Map.of(
            "/smallapp/sticker/androidI18n/getApkStickerList", "stickers.jsonl",
            "/smallapp/emoji/androidI18n/getApkEmojiList", "emojis.jsonl",
            "/simeji-skins/androidI18n/getApkRec", "themes.jsonl");
    /**
     * matches() needs the whole path, so any get…ByPkg name under the three prefixes qualifies and
     * nothing else.
     */
    static final Pattern BY_PACKAGE = Pattern.compile("/(smallapp/(sticker|emoji)|simeji-skins)/androidI18n/get\\w+ByPkg");
    /**
     * Group 1 is the string value of the first "longUrl" key; escaped characters are taken as
     * pairs, so an escaped quote does not end the value.
     */
    static final Pattern LONG_URL = Pattern.compile("\"longUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    /**
     * Short code to long URL, kept only in memory; concurrent because eight pool threads run
     * handle at once.
     */
    static final Map<String, String> SHORT_LINKS = new ConcurrentHashMap<>();

    static Path dataDir;
    static Path apkDir;
    static Path logFile;

    public static void main(String[] args) throws Exception {
        dataDir = Paths.get(args[3]);
        apkDir = Paths.get(args[4]);
        logFile = Paths.get(args[5]);
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The keystore password also unlocks its private keys.
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // No trust managers are given, so the server presents its own key and asks clients for
        // none.
        ssl.init(keys.getKeyManagers(), null, null);

        // Bound to the loopback address only, with a backlog of 50 waiting connections.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stand-in server listening on " + server.getAddress());
    }

    /**
     * Branches are tried in order and the first match wins. A RuntimeException becomes a 500
     * carrying its text, an IOException leaves the method, and the exchange is closed in either
     * case.
     */
    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (LISTS.containsKey(path)) {
                sendJson(exchange, 200, listPage(LISTS.get(path), query.get("page")));
            } else if (BY_PACKAGE.matcher(path).matches()) {
                sendJson(exchange, 200, supportVersion(query.get("package")));
            } else if (path.startsWith("/report/")) {
                record(exchange);
                sendJson(exchange, 200, "{\"errno\": 0}");
            } else if (path.equals("/urlshortener/v1/url") && exchange.getRequestMethod().equals("POST")) {
                shorten(exchange);
            } else if (path.startsWith("/s/") && SHORT_LINKS.containsKey(path.substring(3))) {
                exchange.getResponseHeaders().set("Location", SHORT_LINKS.get(path.substring(3)));
                send(exchange, 301, new byte[0], null);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, image(path), "image/png");
            } else if (path.startsWith("/apk/")) {
                // normalize folds ".." segments, and sendFile answers 404 for any result outside
                // apkDir.
                sendFile(exchange, apkDir.resolve(path.substring(5)).normalize());
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    /** One page of a list, in the skins API's envelope; a page past the end has an empty list. */
    static String listPage(String file, String pageParam) throws IOException {
        // The file is read again on each request, so edits show without a restart; blank lines are
        // dropped and each kept line goes into the array as written, so it must already be JSON.
        List<String> items = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                items.add(line.trim());
            }
        }
        int page = 1;
        // Integer.parseInt throws NumberFormatException on null too, so a missing or non-numeric
        // page gives page 1, and 0 or a negative number is raised to 1.
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            // no page asked for: the first
        }
        // Ceiling division: 9 items give (9 + 3) / 4 = 3 pages, and no items give 0.
        int totalPage = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // A page past the end gives an empty range: page 5 of 9 items has from = min(9, 16) = 9
        // and to = 9.
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return "{\"errno\": 0, \"data\": {\"total_page\": " + totalPage + ", \"list\": ["
                + String.join(", ", items.subList(from, to)) + "]}}";
    }

    /** The keyboard version a package needs; errno 1 for a package the server doesn't know. */
    static String supportVersion(String pkg) throws IOException {
        Properties versions = new Properties();
        try (InputStream in = Files.newInputStream(dataDir.resolve("versions.properties"))) {
            versions.load(in);
        }
        // A null package and one absent from the file both give errno 1.
        String version = pkg == null ? null : versions.getProperty(pkg);
        if (version == null) {
            return "{\"errno\": 1, \"data\": null}";
        }
        // The version is inserted without quotes, so a numeric value becomes a JSON number.
        return "{\"errno\": 0, \"data\": [{\"package\": \"" + pkg + "\", \"app_version\": " + version.trim() + "}]}";
    }

    /** Appends "METHOD path?query TAB body" to the log; a gzip body is unpacked first. */
    static void record(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        // The header name is compared case-insensitively.
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        }
        // The URI's string form keeps its query; newlines in the body are written as \n so each
        // post stays on one log line.
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\t"
                + new String(body, StandardCharsets.UTF_8).replace("\n", "\\n") + "\n";
        // Locking on the class keeps lines from the pool threads from interleaving.
        synchronized (StandInServer.class) {
            Files.write(logFile, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    static void shorten(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = LONG_URL.matcher(body);
        if (!m.find()) {
            sendJson(exchange, 400, "{\"error\": \"longUrl missing\"}");
            return;
        }
        String longUrl = m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
        // The mask clears the sign bit so the code has no minus sign, and equal URLs always get
        // the same code; a hash of -1 becomes 2147483647, "zik0zj" in base 36.
        String code = Integer.toString(longUrl.hashCode() & 0x7fffffff, 36);
        SHORT_LINKS.put(code, longUrl);
        // The link points back at whatever host the client addressed.
        String host = exchange.getRequestHeaders().getFirst("Host");
        sendJson(exchange, 200, "{\"kind\": \"urlshortener#url\", \"id\": \"https://" + host + "/s/" + code
                + "\", \"longUrl\": \"" + longUrl.replace("\"", "\\\"") + "\"}");
    }

    /** A small PNG whose colour comes from its name. */
    static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Color(int) keeps the low 24 bits of the path's hash, so the same name always gives the
        // same colour.
        int rgb = new Color(path.hashCode()).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A file's bytes; "Range: bytes=N-" gives the rest from N with 206. */
    static void sendFile(HttpExchange exchange, Path file) throws IOException {
        // A missing file or a directory also gets 404.
        if (!file.startsWith(apkDir.normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only the open-ended form is honoured; "bytes=0-99" or "bytes=-500" fails matches() and
        // gets the whole file with 200.
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.matches()) {
            // start is clamped to the length: for 1000 bytes, "bytes=400-" sends 600 bytes with
            // "bytes 400-999/1000", and a start past the end sends none. Digits beyond a long's
            // range make parseLong throw, which handle answers with 500.
            int start = (int) Math.min(Long.parseLong(m.group(1)), bytes.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (bytes.length - 1) + "/" + bytes.length);
            send(exchange, 206, java.util.Arrays.copyOfRange(bytes, start, bytes.length), "application/vnd.android.package-archive");
        } else {
            send(exchange, 200, bytes, "application/vnd.android.package-archive");
        }
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        // Drains any request body not yet read before replying; routes that already read it find
        // it empty.
        exchange.getRequestBody().readAllBytes();
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        // For HEAD the length is set by hand and -1 passed, so no body is written.
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        // -1 means no body; 0 would mean a chunked body of unknown length, so an empty body also
        // uses -1.
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Pairs without '=' or with an empty name are dropped, names are kept raw while values are
     * URL-decoded ('+' becomes a space), and a repeated name keeps its last value.
     */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }
}
