/*
 * Stand-in for the app's content server, which can't be had here. A small HTTP server on
 * 127.0.0.1 (port 8765, the port builtin_configuration.xml's dynamic_configuration_feed names)
 * that serves the files under stubs/feeds by request path. In a served text file, each ${name}
 * that the request carries as a query or form parameter is filled in, so a request gets the file
 * for what it asked, and ${now+90m} (or now-30m) is the time that many minutes from now (UTC), as
 * a live schedule gives it, in the form yyyy-MM-dd'T'HH:mm:ss or the one after a '|'
 * (${now+90m|h:mm a}); other ${...} parts stay for the app to fill. A folder answers with
 * its index.xml or index.json, and a path without an extension with the .xml, .json or .html
 * file of that name. A missing file answers 404.
 *
 * POST /service/authorization stands in for the sign-in service: mode LINK checks username and
 * password against stubs/accounts.txt and issues a token, AUTH answers the account's package for
 * a token it issued, UNLINK drops the token. An unknown user or token gets the failure document.
 * The Foursquare sign-in page (/foursquare/oauth2/authenticate) posts to /foursquare/oauth2/login,
 * which sends an account listed there back to the app's redirect address with a token.
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

    public static final int PORT = 8765;

    private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final Pattern NOW = Pattern.compile("now([+-]\\d+)m(?:\\|(.+))?");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    private final File mRoot;
    private final File mAccounts;
    private final HttpServer mServer;
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> mTokens = new ConcurrentHashMap<>();

    private FeedServer(File stubs) throws IOException {
        mRoot = new File(stubs, "feeds");
        mAccounts = new File(stubs, "accounts.txt");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the server on the files under the given stubs folder. */
    public static FeedServer start(File stubs) throws IOException {
        FeedServer server = new FeedServer(stubs);
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The paths asked for so far, in order. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs"));
        System.out.println("Feed server on http://127.0.0.1:" + PORT + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            mRequests.add(path);
            Map<String, String> params = new HashMap<>();
            parseParams(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            if (path.equals("/service/authorization")) {
                send(exchange, 200, "text/xml", authorize(params).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/foursquare/oauth2/login")) {
                // the Foursquare sign-in page's form: a listed account goes back to the app's
                // redirect address with a token, anyone else gets the page again
                String[] account = findAccount(params.get("username"), params.get("password"));
                // Any redirect_uri is accepted and no client_id is checked, unlike Foursquare,
                // which sends a token only to a redirect address registered for the client.
                if (account != null && params.get("redirect_uri") != null) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    mTokens.put(token, account);
                    exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "#access_token=" + token);
                    send(exchange, 302, "text/plain", new byte[0]);
                    return;
                }
                path = "/foursquare/oauth2/authenticate";
            }
            File file = find(new File(mRoot, path).getCanonicalFile());
            if (file == null || !file.getPath().startsWith(mRoot.getCanonicalPath())) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String type = contentType(file.getName());
            if (type.startsWith("text/") || type.endsWith("json")) {
                body = fill(new String(body, StandardCharsets.UTF_8), params).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } finally {
            exchange.close();
        }
    }

    /** The file itself, a folder's index, or the file with the feed's extension added. */
    private static File find(File file) {
        for (File candidate : new File[] {file, new File(file, "index.xml"), new File(file, "index.json"),
                new File(file.getPath() + ".xml"), new File(file.getPath() + ".json"), new File(file.getPath() + ".html")}) {
            if (candidate.isFile()) {
                return candidate;
            }
        }
        return null;
    }

    private static String fill(String text, Map<String, String> params) {
        Matcher matcher = PARAM.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Matcher now = NOW.matcher(matcher.group(1));
            String value = now.matches() ? (now.group(2) != null ? DateTimeFormatter.ofPattern(now.group(2), Locale.US).withZone(ZoneOffset.UTC) : TIME)
                    .format(Instant.now().plus(Long.parseLong(now.group(1)), ChronoUnit.MINUTES)) : params.get(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private String authorize(Map<String, String> params) throws IOException {
        String mode = String.valueOf(params.get("mode"));
        if (mode.equals("LINK")) {
            String[] account = findAccount(params.get("username"), params.get("password"));
            if (account != null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                mTokens.put(token, account);
                return "<data_root><code>loginsuccess</code><data>" + token + "</data></data_root>";
            }
        } else if (mode.equals("AUTH")) {
            String[] account = params.get("token") != null ? mTokens.get(params.get("token")) : null;
            if (account != null) {
                StringBuilder builder = new StringBuilder("<data_root><code>loginsuccess</code><userPackage>");
                for (String item : new String[] {"on_demand_video", "live_video", "live_radio"}) {
                    boolean granted = account.length > 2 && account[2].contains(item);
                    builder.append('<').append(item).append('>').append(granted).append("</").append(item).append('>');
                }
                return builder.append("</userPackage></data_root>").toString();
            }
        } else if (mode.equals("UNLINK")) {
            if (params.get("token") != null && mTokens.remove(params.get("token")) != null) {
                return "<data_root><code>updatesuccess</code></data_root>";
            }
        }
        return "<data_root><code>loginfailed</code></data_root>";
    }

    /** stubs/accounts.txt: one account a line, "username password package,package". */
    private String[] findAccount(String username, String password) throws IOException {
        for (String line : Files.readAllLines(mAccounts.toPath(), StandardCharsets.UTF_8)) {
            String[] account = line.trim().split("\\s+");
            if (!line.startsWith("#") && account.length >= 2 && account[0].equals(username) && account[1].equals(password)) {
                return account;
            }
        }
        return null;
    }

    private static void parseParams(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".html") || name.endsWith(".dbml")) {
            return "text/html";
        } else if (name.endsWith(".m3u8")) {
            return "application/vnd.apple.mpegurl";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "text/xml";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("text/") || type.endsWith("json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
