/*
 * Local stand-in for every server the app calls, for runs and tests on this machine only. It replaces:
 *  - the events web service (www.events-portal.example, www.events-hub.example, www.events-service.example,
 *    www.partner-portal.example: /services3.1/rest/<area>/<op>, JSON envelope {isSuccessful, data});
 *  - the sign-in service (sso.disti.example, sso-dev/sso-nprd: /as/authorization.oauth2, /as/token.oauth2)
 *    and the profile service (userinfo.example: /auth/profileService.do, XML);
 *  - the URL shortener (bitly.disti.local: POST /v4/shorten, GET /<code> redirects);
 *  - the media host: GET /files/<size>/<name> for the images, videos and attachments the data names
 *    (placeholders made here) and for uploaded videos;
 *  - Firebase Installations (firebaseinstallations.googleapis.com: /v1/projects/<project>/installations…), which
 *    the messaging library calls before it asks Play services (stubs/src/stubs/PlayServices.java) for a token.
 * Every answer is computed from the data file (stubs/data.json) and the request; state (profiles, settings,
 * registrations, uploads, counters, tokens) lives in memory. JDK 17 only, no dependencies.
 *
 * Run: java stubs/src/stubs/StubServer.java [--data stubs/data.json] [--bind 127.0.0.1] [--port 443]
 *      [--keystore stubs/build/server.p12 --storepass changeit]   (without --keystore it speaks plain HTTP)
 * stubs/start.sh makes the certificate and trust store and starts it on 127.0.0.1:443.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    /** SortingColumnName codes the app sends, mapped to the keys of the items they sort. */
    static final Map<Long, String> SORT_KEYS = Map.of(0L, "id", 2L, "title", 3L, "title", 4L, "ownerRegionName",
            5L, "ownerSubRegionName", 6L, "architectureName", 7L, "deliveryTypeName", 8L, "dateTime", 9L, "ownerCompanyName",
            61L, "expiryDate");
    static final Set<String> PROMOTION_TYPES = Set.of("Promotion", "ExclusivePromotion");
    /** Keys of data items that the server turns into other fields instead of copying them. */
    static final Set<String> DERIVED = Set.of("startDay", "startHour", "hours", "expiryDay", "cover", "background", "files",
            "videos", "communityIds", "lang", "targetRegions", "categories", "day", "video");
    static final Pattern FILE_NAME = Pattern.compile("[\\w.-]+\\.(png|jpg|mp4|m4v|pdf)");
    static final String VALIDATE_GRANT = "urn:pingidentity.com:oauth2:grant_type:validate_bearer";

    private final Map<String, Object> data;
    private final long now = Instant.now().getEpochSecond();
    private final long today = Instant.ofEpochSecond(now).truncatedTo(ChronoUnit.DAYS).getEpochSecond();
    private final HttpServer server;
    private final String scheme;
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, Map<String, Object>> items = new LinkedHashMap<>();
    private final Map<String, Node> ciscoTree;
    private final Map<String, Node> distributorTree;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Long> fileIds = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, Map<String, Object>> settings = new HashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> deviceTokens = new HashMap<>();
    private final Set<String> registrations = new HashSet<>();
    private final Map<Long, List<String>> videos = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    private final Map<String, String> installations = new HashMap<>();

    /** A node of the region tree (Region, SubRegion, Country) or of the distributor tree (… Company). */
    record Node(String id, String type, String parent, long objectId, String name) {
    }

    /** A business error: answered as HTTP 200 with isSuccessful false. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    // ---- Start and stop ----

    /**
     * Starts a server on bind:port (port 0 = any free port). With a keyStore (PKCS12) it speaks HTTPS.
     */
    public static StubServer start(Path dataFile, String bind, int port, Path keyStore, String storePass) throws Exception {
        return new StubServer(dataFile, new InetSocketAddress(bind, port), keyStore, storePass);
    }

    @SuppressWarnings("unchecked")
    private StubServer(Path dataFile, InetSocketAddress address, Path keyStore, String storePass) throws Exception {
        data = (Map<String, Object>) Json.parse(Files.readString(dataFile));
        for (Map<String, Object> e : list(data, "events")) items.put(id(e), e);
        for (Map<String, Object> p : list(data, "promotions")) items.put(id(p), p);
        for (Map<String, Object> u : list(data, "users")) users.put((String) u.get("uid"), u);
        for (Map<String, Object> e : items.values()) videos.put(id(e), new ArrayList<>(strings(e.get("videos"))));
        collectFileNames(data);
        ciscoTree = tree(false);
        distributorTree = tree(true);

        if (keyStore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                ks.load(in, storePass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storePass.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            server = https;
            scheme = "https";
        } else {
            server = HttpServer.create(address, 0);
            scheme = "http";
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>(Map.of("--data", "stubs/data.json", "--bind", "127.0.0.1", "--port", "443"));
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        String ks = o.get("--keystore");
        StubServer s = start(Paths.get(o.get("--data")), o.get("--bind"), Integer.parseInt(o.get("--port")),
                ks == null ? null : Paths.get(ks), o.getOrDefault("--storepass", "changeit"));
        // --token-seconds: how long the sign-in service's access tokens last, instead of the data file's tokenSeconds.
        if (o.containsKey("--token-seconds")) map(s.data, "client").put("tokenSeconds", Long.parseLong(o.get("--token-seconds")));
        System.out.println("StubServer listening on " + s.scheme + "://" + o.get("--bind") + ":" + s.port());
    }

    // ---- Routing ----

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            byte[] body = ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
            if (lower.startsWith("/services3.1/rest/")) {
                rest(ex, lower.substring("/services3.1/rest/".length()), query, body);
            } else if (path.matches("/files/[^/]+/[^/]+")) {
                file(ex, path.split("/")[2], URLDecoder.decode(path.split("/")[3], StandardCharsets.UTF_8));
            } else if (path.equals("/as/authorization.oauth2")) {
                authorize(ex, query);
            } else if (path.equals("/as/token.oauth2")) {
                query.putAll(form(new String(body, StandardCharsets.UTF_8)));
                token(ex, query);
            } else if (path.equals("/auth/profileService.do")) {
                profile(ex, query);
            } else if (path.startsWith("/v1/projects/")) {
                installation(ex, path.substring("/v1/".length()), body);
            } else if (path.equals("/v4/shorten")) {
                shorten(ex, (Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8)));
            } else if (shortLinks.containsKey(path.substring(1))) {
                ex.getResponseHeaders().set("Location", shortLinks.get(path.substring(1)));
                send(ex, 301, "text/plain", new byte[0]);
            } else {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private void rest(HttpExchange ex, String op, Map<String, String> query, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.UTF_8);
        Map<String, Object> req = op.equals("event/uploadvideofile") || !text.startsWith("{")
                ? new LinkedHashMap<>() : (Map<String, Object>) Json.parse(text);
        String uid = firstNonEmpty(req.get("cCOUserId"), req.get("cCOId"), param(ex, query, "CCOId"));
        String base = scheme + "://" + ex.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object result = switch (op) {
                case "app/checkappversion" -> checkAppVersion(req);
                case "cisco_user/updateuser" -> updateUser(req);
                case "cisco_user/getusersetting" -> userSettings(uid);
                case "cisco_user/updateusersettings" -> updateUserSettings(uid, req);
                case "cisco_user/updatequiettime" -> updateQuietTime(uid, req);
                case "cisco_user/updatedevicetoken" -> updateDeviceToken(uid, req);
                case "setting/getsetting" -> settingsTaxonomy(req, base);
                case "setting/findsynclocator" -> syncLocator(req, base);
                case "setting/getregionalprofile" -> regionalProfile(num(req.get("id")), base);
                case "setting/trackselectsuggestion" -> count("suggestion:" + req.get("entity") + ":" + req.get("word"));
                case "event/findeventsfrommobile" -> findEvents(req, uid, base);
                case "event/getevent" -> eventInfo(item(num(param(ex, query, "Id"))), uid, base);
                case "event/registerattendee" -> register(uid, num(req.get("eventId")));
                case "event/uploadvideofile" -> uploadVideo(body, base);
                case "event/deletevideofiles" -> deleteVideos(uid, num(req.get("eventId")), req.get("fileIds"), base);
                case "event/updateeventstatistic" -> count("statistic:" + num(req.get("eventId")) + ":" + req.get("statisticType"));
                case "event/finddistiminutes" -> distiMinutes(req, base);
                case "event/getsharebyemail" -> email(ex, query, "share", eventInfo(item(num(param(ex, query, "Id"))), uid, base));
                case "event/getdistiminutesharebyemail" -> email(ex, query, "distiMinuteShare", distiMinute(num(param(ex, query, "Id")), base));
                case "event/gethavedistributoremail" -> email(ex, query, "contact", eventInfo(item(num(param(ex, query, "Id"))), uid, base));
                default -> null;
            };
            if (result == null) {
                send(ex, 404, "text/plain", ("Unknown operation: " + op).getBytes(StandardCharsets.UTF_8));
                return;
            }
            answer.put("isSuccessful", true);
            answer.put("data", result);
        } catch (Fail f) {
            answer.put("isSuccessful", false);
            answer.put("errorMessage", f.getMessage());
            answer.put("errorCode", "BusinessError");
        }
        send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    // ---- App and user ----

    private Map<String, Object> checkAppVersion(Map<String, Object> req) {
        Map<String, Object> app = map(data, "app");
        String version = String.valueOf(map(req, "app").get("appVersion"));
        boolean belowMin = compareVersions(version, (String) app.get("minVersion")) < 0;
        boolean belowLatest = compareVersions(version, (String) app.get("latestVersion")) < 0;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("isForceUpgrade", belowLatest);
        r.put("isAbleDownloadLater", !belowMin);
        r.put("message", !belowLatest ? null : ((String) app.get(belowMin ? "forceMessage" : "upgradeMessage"))
                .replace("{version}", version).replace("{latest}", (String) app.get("latestVersion")));
        r.put("appDownloadUrl", app.get("downloadUrl"));
        return r;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt("0" + x[i].replaceAll("\\D.*", "")) : 0;
            int q = i < y.length ? Integer.parseInt("0" + y[i].replaceAll("\\D.*", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Map<String, Object> updateUser(Map<String, Object> req) {
        String uid = firstNonEmpty(req.get("cCOUserId"), req.get("userId"), req.get("ccoId"));
        if (uid == null) throw new Fail("The profile has no user id.");
        profiles.put(uid, req);
        System.out.println("profile of " + uid + " stored, culture code " + req.get("cultureCode"));
        Map<String, Object> known = users.getOrDefault(uid, Map.of());
        String country = firstNonEmpty(req.get("country"), known.get("country"));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("cCOUserId", uid);
        r.put("countryId", ciscoTree.values().stream().filter(n -> n.type.equals("Country") && n.name.equalsIgnoreCase(country))
                .map(Node::objectId).findFirst().orElse(0L));
        r.put("isCiscoEmployee", Boolean.TRUE.equals(known.get("isCiscoEmployee")));
        return r;
    }

    /** The user's stored settings; a user who stored none has everything selected. */
    private Map<String, Object> userSettings(String uid) {
        Map<String, Object> stored = uid == null ? null : settings.get(uid);
        if (stored != null) return stored;
        Map<String, Object> s = new LinkedHashMap<>();
        for (String source : List.of("cisco", "distributor")) {
            Map<String, Node> tree = source.equals("cisco") ? ciscoTree : distributorTree;
            s.put(source + "LocationIds", tree.values().stream().filter(n -> isLeaf(tree, n.id)).map(Node::id).toList());
            s.put(source + "ArchitectureIds", ids(list(data, "architectures")));
            s.put(source + "CommunityIds", ids(list(data, "communities").stream()
                    .filter(c -> c.get("communitySource").toString().equalsIgnoreCase(source)).toList()));
            s.put(source + "DeliveryTypeIds", ids(list(data, "deliveryTypes")));
            List<Object> verticals = new ArrayList<>(ids(list(data, "verticalMarkets")));
            verticals.add(-1L);
            s.put(source + "VerticalMarketIds", verticals);
            s.put(source + "CommunicationLanguages", ids(list(data, "communicationLanguages")));
        }
        s.put("enableQuietTime", false);
        return s;
    }

    private Map<String, Object> storedSettings(String uid) {
        if (uid == null) throw new Fail("Please sign in.");
        return settings.computeIfAbsent(uid, u -> new LinkedHashMap<>(userSettings(u)));
    }

    private Map<String, Object> updateUserSettings(String uid, Map<String, Object> req) {
        Map<String, Object> s = storedSettings(uid);
        for (Map.Entry<String, Object> e : req.entrySet()) {
            boolean cisco = e.getKey().startsWith("cisco") && Boolean.TRUE.equals(req.get("isUpdateCiscoEventFilter"));
            boolean distributor = e.getKey().startsWith("distributor") && Boolean.TRUE.equals(req.get("isUpdateDistributorEventFilter"));
            if (cisco || distributor) s.put(e.getKey(), e.getValue());
        }
        return s;
    }

    private Map<String, Object> updateQuietTime(String uid, Map<String, Object> req) {
        Map<String, Object> s = storedSettings(uid);
        s.put("enableQuietTime", Boolean.TRUE.equals(req.get("isEnable")));
        s.put("quietTimeStart", req.get("quietTimeStartUTC"));
        s.put("quietTimeEnd", req.get("quietTimeEndUTC"));
        return s;
    }

    /** Subscribes or unsubscribes a device; answers the user's subscribed devices. */
    private Collection<Map<String, Object>> updateDeviceToken(String uid, Map<String, Object> req) {
        if (uid == null || req.get("deviceToken") == null) throw new Fail("User id and device token are required.");
        Map<String, Map<String, Object>> devices = deviceTokens.computeIfAbsent(uid, u -> new LinkedHashMap<>());
        String device = firstNonEmpty(req.get("deviceId"), req.get("deviceToken"));
        if (Boolean.FALSE.equals(req.get("isSubscribe"))) {
            devices.remove(device);
        } else {
            devices.put(device, req);
        }
        System.out.println("device tokens of " + uid + ": " + devices.values().stream().map(d -> d.get("deviceToken")).toList());
        return devices.values();
    }

    private Integer count(String key) {
        Integer n = counters.merge(key, 1, Integer::sum);
        System.out.println("counted " + key + " = " + n);
        return n;
    }

    // ---- Settings taxonomy ----

    private Map<String, Object> settingsTaxonomy(Map<String, Object> req, String base) {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("distributors", treeJson(distributorTree));
        all.put("ciscoRegions", treeJson(ciscoTree));
        List<Map<String, Object>> architectures = new ArrayList<>();
        for (Map<String, Object> a : list(data, "architectures")) {
            Map<String, Object> o = new LinkedHashMap<>(a);
            o.put("icon", fileInfo((String) a.get("icon"), base));
            architectures.add(o);
        }
        all.put("architectures", architectures);
        for (String key : List.of("communities", "verticalMarkets", "deliveryTypes", "communicationLanguages")) {
            all.put(key, data.get(key));
        }
        if (!(req.get("settingTypes") instanceof List<?> types)) return all;
        Map<String, String> keys = Map.of("Architecture", "architectures", "Distributor", "distributors", "CiscoRegion", "ciscoRegions",
                "DeliveryType", "deliveryTypes", "VerticalMarket", "verticalMarkets", "Community", "communities",
                "CommunicationLanguage", "communicationLanguages");
        Map<String, Object> some = new LinkedHashMap<>();
        for (Object t : types) {
            if (keys.containsKey(t)) some.put(keys.get(t), all.get(keys.get(t)));
        }
        return some;
    }

    /** Region → SubRegion → Country, and for the distributor tree → Company; branches without companies are left out. */
    private Map<String, Node> tree(boolean distributors) {
        Map<String, Node> t = new LinkedHashMap<>();
        for (Map<String, Object> r : list(data, "regions")) {
            add(t, "R" + id(r), "Region", null, r);
            for (Map<String, Object> s : list(r, "subs")) {
                add(t, "S" + id(s), "SubRegion", "R" + id(r), s);
                for (Map<String, Object> c : list(s, "countries")) {
                    add(t, "C" + id(c), "Country", "S" + id(s), c);
                    for (Map<String, Object> co : distributors ? list(data, "companies") : List.<Map<String, Object>>of()) {
                        if (((List<?>) co.get("countries")).contains(id(c))) add(t, "D" + id(co) + "-" + id(c), "Company", "C" + id(c), co);
                    }
                }
            }
        }
        if (distributors) {
            List<Node> nodes = new ArrayList<>(t.values());
            for (int i = nodes.size() - 1; i >= 0; i--) {
                if (!nodes.get(i).type.equals("Company") && isLeaf(t, nodes.get(i).id)) t.remove(nodes.get(i).id);
            }
        }
        return t;
    }

    private static void add(Map<String, Node> t, String id, String type, String parent, Map<String, Object> o) {
        t.put(id, new Node(id, type, parent, id(o), (String) o.get("name")));
    }

    private static boolean isLeaf(Map<String, Node> t, String id) {
        return t.values().stream().noneMatch(n -> id.equals(n.parent));
    }

    private static Map<String, Object> treeJson(Map<String, Node> t) {
        List<Object> roots = new ArrayList<>(), others = new ArrayList<>();
        for (Node n : t.values()) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("nodeId", n.id);
            o.put("nodeType", n.type);
            if (n.parent != null) o.put("parentNodeId", n.parent);
            o.put("isLeafNode", isLeaf(t, n.id));
            o.put("objectAttribute", Map.of("id", n.objectId, "name", n.name, "uniqueId", n.id, "regionalName", n.name));
            (n.parent == null ? roots : others).add(o);
        }
        return Map.of("rootNodes", roots, "treeNodes", others);
    }

    /** True when one node is the other or one of its ancestors. */
    private static boolean related(Map<String, Node> t, String a, String b) {
        return ancestorOrSelf(t, a, b) || ancestorOrSelf(t, b, a);
    }

    private static boolean ancestorOrSelf(Map<String, Node> t, String ancestor, String id) {
        for (Node n = t.get(id); n != null; n = n.parent == null ? null : t.get(n.parent)) {
            if (n.id.equals(ancestor)) return true;
        }
        return false;
    }

    // ---- Events and promotions ----

    private Map<String, Object> item(long id) {
        Map<String, Object> e = items.get(id);
        if (e == null) throw new Fail("The event " + id + " does not exist.");
        return e;
    }

    private List<Map<String, Object>> findEvents(Map<String, Object> req, String uid, String base) {
        long current = req.get("currentTimeUTC") != null ? parseDate((String) req.get("currentTimeUTC")) : now;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> e : items.values()) {
            Map<String, Object> info = eventInfo(e, uid, base);
            String type = (String) info.get("eventType");
            String source = (String) info.get("eventSource");
            boolean cisco = source.equals("Cisco");
            if (req.get("eventSource") != null && !source.equals(req.get("eventSource"))) continue;
            if (req.get("eventTypes") instanceof List<?> types ? !types.contains(type) : PROMOTION_TYPES.contains(type)) continue;
            if (info.get("expiryDate") != null && parseDate((String) info.get("expiryDate")) < current) continue;
            if (!inTime(req, info, current)) continue;
            Object selected = req.get(cisco ? "ciscoLocationIds" : "distributorLocationIds");
            if (selected instanceof List<?> sel && !inLocation(e, cisco ? ciscoTree : distributorTree, sel)) continue;
            if (!matches(req, "architectureIds", e.get("architectureId")) || !matches(req, "deliveryTypeIds", e.get("deliveryTypeId"))
                    || !matches(req, "verticalMarketIds", e.get("verticalMarketId")) || !matches(req, "communicationLanguages", e.get("lang"))) continue;
            List<?> communities = (List<?>) e.getOrDefault("communityIds", List.of());
            if (req.get("communityIds") instanceof List<?> sel && !communities.isEmpty() && communities.stream().noneMatch(sel::contains)) continue;
            found.add(info);
        }
        return page(sort(found, req.get("sortingColumns")), req);
    }

    /** A date window keeps items overlapping it; otherwise isPastEvent keeps ended or not yet ended items. */
    private boolean inTime(Map<String, Object> req, Map<String, Object> info, long current) {
        if (info.get("dateTime") == null) return true;
        long start = parseDate((String) info.get("dateTime")), end = parseDate((String) info.get("endDateTime"));
        if (req.get("startDateTime") != null || req.get("endDateTime") != null) {
            return (req.get("endDateTime") == null || start <= parseDate((String) req.get("endDateTime")))
                    && (req.get("startDateTime") == null || end >= parseDate((String) req.get("startDateTime")));
        }
        return !(req.get("isPastEvent") instanceof Boolean past) || past == (end < current);
    }

    /** Cisco events sit at their country, distributor events at their company's node in that country, promotions at their targets. */
    private boolean inLocation(Map<String, Object> e, Map<String, Node> tree, List<?> selected) {
        List<String> places = e.containsKey("targetRegions") ? strings(e.get("targetRegions"))
                : e.get("ownerCompanyId") != null ? List.of("D" + e.get("ownerCompanyId") + "-" + e.get("ownerCountryId"))
                : List.of("C" + e.get("ownerCountryId"));
        return places.stream().anyMatch(p -> selected.stream().anyMatch(s -> related(tree, p, String.valueOf(s))));
    }

    /** An absent list does not filter; a present one must hold the value (-1 stands for "none"). */
    private static boolean matches(Map<String, Object> req, String key, Object value) {
        return !(req.get(key) instanceof List<?> sel) || sel.contains(value == null ? -1L : value);
    }

    /** Sorts by the sortingColumns: direction 0 ascending, 1 descending; missing values last. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> sort(List<Map<String, Object>> list, Object sortingColumns) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (Object c : sortingColumns instanceof List<?> l ? l : List.of()) {
            Map<String, Object> column = (Map<String, Object>) c;
            String key = SORT_KEYS.get(num(column.get("column")));
            if (key == null) continue;
            boolean descending = num(column.get("direction")) == 1;
            order = order.thenComparing((a, b) -> {
                Object x = a.get(key), y = b.get(key);
                if (x == null || y == null) return x == y ? 0 : x == null ? 1 : -1;
                int r = x instanceof String s ? s.compareToIgnoreCase((String) y) : ((Comparable<Object>) x).compareTo(y);
                return descending ? -r : r;
            });
        }
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort(order);
        return sorted;
    }

    static <T> List<T> page(List<T> list, Map<String, Object> req) {
        if (req.get("displayStart") == null || req.get("displayLength") == null) return list;
        int from = (int) Math.min(list.size(), num(req.get("displayStart")));
        return list.subList(from, (int) Math.min(list.size(), from + num(req.get("displayLength"))));
    }

    /** The EventInfo JSON of an event or promotion as the given user sees it. */
    private Map<String, Object> eventInfo(Map<String, Object> e, String uid, String base) {
        Map<String, Object> o = new LinkedHashMap<>();
        long id = id(e);
        e.forEach((k, v) -> {
            if (!DERIVED.contains(k)) o.put(k, v);
        });
        o.putIfAbsent("eventSource", "Cisco");
        if (e.get("startDay") != null) {
            long start = today + num(e.get("startDay")) * 86400 + num(e.getOrDefault("startHour", 0L)) * 3600;
            long hours = num(e.getOrDefault("hours", 0L));
            o.put("dateTime", DATE.format(Instant.ofEpochSecond(start)));
            o.put("endDateTime", DATE.format(Instant.ofEpochSecond(start + hours * 3600)));
            if (hours > 0) o.put("duration", hours % 24 == 0 ? hours / 24 + (hours == 24 ? " day" : " days") : hours + (hours == 1 ? " hour" : " hours"));
            o.put("timeZone", "UTC");
        }
        if (e.get("expiryDay") != null) o.put("expiryDate", DATE.format(Instant.ofEpochSecond(today + num(e.get("expiryDay")) * 86400)));
        o.put("architectureName", name("architectures", e.get("architectureId")));
        o.put("deliveryTypeName", name("deliveryTypes", e.get("deliveryTypeId")));
        o.put("verticalMarketName", name("verticalMarkets", e.get("verticalMarketId")));
        Node country = ciscoTree.get("C" + e.get("ownerCountryId"));
        if (country != null) {
            Node sub = ciscoTree.get(country.parent), region = ciscoTree.get(sub.parent);
            o.put("country", country.name);
            o.put("ownerSubRegionId", sub.objectId);
            o.put("ownerRegionId", region.objectId);
            o.put("ownerRegionName", region.name);
        }
        Map<String, Object> company = find(list(data, "companies"), e.get("ownerCompanyId"));
        if (company != null) {
            o.put("ownerCompanyName", company.get("name"));
            o.put("distributorLogo", fileInfo((String) company.get("logo"), base));
        }
        if (e.get("targetRegions") != null) {
            o.put("targetRegionNames", String.join(", ", strings(e.get("targetRegions")).stream().map(r -> ciscoTree.get(r).name).toList()));
        }
        o.put("communities", ((List<?>) e.getOrDefault("communityIds", List.of())).stream()
                .map(c -> Map.of("communityId", c, "communityName", name("communities", c))).toList());
        o.put("categories", strings(e.get("categories")).stream().map(c -> Map.of("categoryName", c)).toList());
        o.put("coverImageFile", fileInfo((String) e.get("cover"), base));
        o.put("backgroundImage", fileInfo((String) e.get("background"), base));
        o.put("files", strings(e.get("files")).stream().map(f -> fileInfo(f, base)).toList());
        o.put("videoFiles", videos.get(id).stream().map(f -> fileInfo(f, base)).toList());
        String kind = PROMOTION_TYPES.contains(o.get("eventType")) ? "promotion" : "event";
        o.put("shareDetailUrl", shareUrl(kind, id));
        o.put("fullShareSocialMediaUrl", shareUrl(kind, id));
        o.put("isRegistered", registrations.contains(uid + ":" + id));
        o.put("canUpdateVideoFile", canUpdateVideos(uid, o));
        return o;
    }

    /** A user may change the videos of his company's events; an employee also those of the vendor's own events. */
    private boolean canUpdateVideos(String uid, Map<String, Object> info) {
        Map<String, Object> user = uid == null ? null : users.get(uid);
        if (user == null || PROMOTION_TYPES.contains(info.get("eventType"))) return false;
        return user.get("companyId") != null && user.get("companyId").equals(info.get("ownerCompanyId"))
                || Boolean.TRUE.equals(user.get("isCiscoEmployee")) && "Cisco".equals(info.get("eventSource"));
    }

    private Map<String, Object> register(String uid, long eventId) {
        if (uid == null || !users.containsKey(uid)) throw new Fail("Please sign in to register.");
        Map<String, Object> info = eventInfo(item(eventId), uid, "");
        if (!"InAppRegistration".equals(info.get("registrationMethod"))) throw new Fail("This event has no registration in the app.");
        if (info.get("endDateTime") == null || parseDate((String) info.get("endDateTime")) < now) throw new Fail("This event has ended.");
        registrations.add(uid + ":" + eventId);
        return Map.of("eventId", eventId, "isRegistered", true);
    }

    /** Reads the multipart body (boundary taken from its first line: the app's Content-type says JSON). */
    private Map<String, Object> uploadVideo(byte[] body, String base) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "\r\n" + text.substring(0, text.indexOf("\r\n"));
        Map<String, String> fields = new HashMap<>();
        String fileName = null, content = null;
        for (String part : ("\r\n" + text).split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            if (!name.find()) continue;
            String value = part.substring(split + 4);
            if (file.find()) {
                fileName = file.group(1);
                content = value;
            } else {
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        long eventId = num(fields.get("eventId"));
        Map<String, Object> info = eventInfo(item(eventId), fields.get("cCOUserId"), base);
        if (!Boolean.TRUE.equals(info.get("canUpdateVideoFile"))) throw new Fail("You may not change the videos of this event.");
        if (fileName == null || !fileName.matches("(?i).+\\.(mp4|m4v)")) throw new Fail("Please upload an .mp4 or .m4v video.");
        if ("true".equals(fields.get("autoGenerateFileName"))) fileName = eventId + "-" + (videos.get(eventId).size() + 1) + ".mp4";
        fileName = fileName.replaceAll("[^\\w.-]", "_");
        files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
        fileId(fileName);
        videos.get(eventId).remove(fileName);
        videos.get(eventId).add(fileName);
        return fileInfo(fileName, base);
    }

    private List<Map<String, Object>> deleteVideos(String uid, long eventId, Object fileIds, String base) {
        Map<String, Object> info = eventInfo(item(eventId), uid, "");
        if (!Boolean.TRUE.equals(info.get("canUpdateVideoFile"))) throw new Fail("You may not change the videos of this event.");
        List<?> remove = fileIds instanceof List<?> l ? l : List.of();
        videos.get(eventId).removeIf(name -> remove.contains(this.fileIds.get(name)));
        return videos.get(eventId).stream().map(f -> fileInfo(f, base)).toList();
    }

    private Map<String, Object> distiMinutes(Map<String, Object> req, String base) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : list(data, "distiMinutes")) all.add(distiMinute(id(d), base));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("items", page(sort(all, req.get("sortingColumns")), req));
        r.put("totalRecords", (long) all.size());
        return r;
    }

    private Map<String, Object> distiMinute(long id, String base) {
        Map<String, Object> d = find(list(data, "distiMinutes"), id);
        if (d == null) throw new Fail("The video " + id + " does not exist.");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", id);
        o.put("title", d.get("title"));
        o.put("dateTime", DATE.format(Instant.ofEpochSecond(today + num(d.get("day")) * 86400)));
        o.put("coverImageFile", fileInfo((String) d.get("cover"), base));
        o.put("videoFiles", List.of(fileInfo((String) d.get("video"), base)));
        o.put("shareDetailUrl", shareUrl("distiminute", id));
        o.put("fullShareSocialMediaUrl", shareUrl("distiminute", id));
        return o;
    }

    private String shareUrl(String kind, long id) {
        return ((String) data.get("shareUrl")).replace("{kind}", kind).replace("{id}", String.valueOf(id));
    }

    /** Fills the data's email template of that kind and language with the item and the signed-in user's profile. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> email(HttpExchange ex, Map<String, String> query, String kind, Map<String, Object> item) {
        Map<String, Object> languages = map(data, "emails");
        String language = String.valueOf(param(ex, query, "CultureCode"));
        Map<String, Object> template = map((Map<String, Object>) languages.getOrDefault(language, languages.get("en")), kind);
        Map<String, Object> values = new HashMap<>(item);
        String uid = param(ex, query, "CCOId");
        if (uid != null) {
            profiles.getOrDefault(uid, Map.of()).forEach(values::putIfAbsent);
            users.getOrDefault(uid, Map.of()).forEach(values::putIfAbsent);
        }
        String date = (String) item.get("dateTime");
        if (date != null) {
            values.put("date", DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm 'UTC'", Locale.forLanguageTag(language))
                    .withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(parseDate(date))));
        }
        Map<String, Object> r = new LinkedHashMap<>();
        for (String key : List.of("subject", "body")) {
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher((String) template.get(key));
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                Object v = values.get(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : key.equals("body") ? escapeXml(v.toString()) : v.toString()));
            }
            r.put(key, m.appendTail(sb).toString().trim());
        }
        System.out.println("email " + kind + " for " + item.get("id") + ": " + r.get("subject"));
        return r;
    }

    // ---- Distributor locator ----

    /** Sends all three tables whole when the client's sync time is older than the data, else only the time. */
    private Map<String, Object> syncLocator(Map<String, Object> req, String base) {
        Map<String, Object> locator = map(data, "locator");
        String updated = (String) locator.get("updated");
        boolean stale = false;
        for (Map<String, Object> f : list(req, "filters")) {
            stale |= f.get("syncTime") == null || parseDate((String) f.get("syncTime")) < parseDate(updated);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        if (stale || !req.containsKey("filters")) {
            List<Map<String, Object>> profilesOut = new ArrayList<>(), capabilities = new ArrayList<>(), units = new ArrayList<>();
            for (Map<String, Object> p : list(locator, "profiles")) {
                Map<String, Object> full = regionalProfile(id(p), base), o = new LinkedHashMap<>();
                for (String k : List.of("id", "name", "countryId", "countryName", "accreditationNumber", "logo", "locationCountryIds")) o.put(k, full.get(k));
                o.put("distributorName", find(list(data, "companies"), p.get("companyId")).get("name"));
                o.put("locationNumber", list(p, "locations").size());
                o.put("capabilities", list(p, "capabilities").stream().map(c -> name(list(locator, "capabilities"), c.get("id"))).toList());
                profilesOut.add(o);
            }
            for (Map<String, Object> c : list(locator, "capabilities")) {
                Map<String, Object> o = new LinkedHashMap<>(c);
                o.remove("definition");
                o.putIfAbsent("regionId", null);
                capabilities.add(o);
            }
            for (Node n : ciscoTree.values()) {
                if (n.type.equals("Region")) units.add(unit(n.objectId, n.name, null));
                if (n.type.equals("Country")) units.add(unit(n.objectId, n.name, ciscoTree.get(ciscoTree.get(n.parent).parent).objectId));
            }
            r.put("regionalProfiles", profilesOut);
            r.put("capabilities", capabilities);
            r.put("units", units);
        }
        r.put("lastUpdateTimestamp", updated);
        return r;
    }

    private static Map<String, Object> unit(long id, String name, Long parentId) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", id);
        u.put("name", name);
        u.put("parentId", parentId);
        return u;
    }

    private Map<String, Object> regionalProfile(long id, String base) {
        Map<String, Object> locator = map(data, "locator");
        Map<String, Object> p = find(list(locator, "profiles"), id);
        if (p == null) throw new Fail("The distributor profile " + id + " does not exist.");
        Map<String, Object> o = new LinkedHashMap<>(p);
        Map<String, Object> company = find(list(data, "companies"), p.get("companyId"));
        o.remove("companyId");
        o.put("countryName", countryName(p.get("countryId")));
        o.put("logo", fileInfo((String) company.get("logo"), base));
        o.put("attachments", strings(p.get("attachments")).stream().map(f -> fileInfo(f, base)).toList());
        List<Object> capabilities = new ArrayList<>(), locations = new ArrayList<>(), countries = new ArrayList<>();
        for (Map<String, Object> c : list(p, "capabilities")) {
            Map<String, Object> definition = find(list(locator, "capabilities"), c.get("id")), cap = new LinkedHashMap<>(c);
            cap.put("capabilityName", definition.get("name"));
            cap.put("capabilityDefinition", definition.get("definition"));
            cap.put("isAccreditation", definition.get("isAccreditation"));
            capabilities.add(cap);
        }
        List<Map<String, Object>> places = list(p, "locations");
        for (int i = 0; i < places.size(); i++) {
            Map<String, Object> l = new LinkedHashMap<>(places.get(i));
            l.put("id", id * 100 + i + 1);
            l.put("country", countryName(l.remove("countryId")));
            locations.add(l);
            if (!countries.contains(places.get(i).get("countryId"))) countries.add(places.get(i).get("countryId"));
        }
        o.put("capabilities", capabilities);
        o.put("locations", locations);
        o.put("locationCountryIds", countries);
        return o;
    }

    private String countryName(Object countryId) {
        Node n = ciscoTree.get("C" + countryId);
        return n == null ? null : n.name;
    }

    // ---- Sign-in, profile and URL shortener ----

    /** The authorization page: signs in login_hint, or username and password, or the first user, and redirects with a code and the request's state. */
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> client = map(data, "client");
        String redirect = q.get("redirect_uri");
        if (!client.get("id").equals(q.get("client_id")) || !"code".equals(q.get("response_type")) || redirect == null) {
            send(ex, 400, "text/html", "<p>Invalid sign-in request.</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> user = users.values().iterator().next();
        String hint = firstNonEmpty(q.get("login_hint"), q.get("username"));
        if (hint != null) {
            user = users.values().stream().filter(u -> hint.equals(u.get("uid")) || hint.equalsIgnoreCase((String) u.get("email"))).findFirst()
                    .filter(u -> q.get("password") == null || q.get("password").equals(u.get("password"))).orElse(null);
        }
        if (user == null) {
            send(ex, 401, "text/html", "<p>Unknown user or wrong password.</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = newToken();
        codes.put(code, (String) user.get("uid"));
        String state = q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + state);
        send(ex, 302, "text/html", new byte[0]);
    }

    /** The token endpoint: code exchange, refresh, and validation of an access token. */
    private void token(HttpExchange ex, Map<String, String> q) throws IOException {
        Map<String, Object> client = map(data, "client");
        Map<String, Object> r = new LinkedHashMap<>();
        String uid = null;
        // Client credentials are read only from the client_id and client_secret form fields, and a
        // wrong client ends as invalid_grant with status 400. An OAuth 2.0 server also accepts
        // these credentials in an HTTP Basic Authorization header, and it answers a failed client
        // authentication with invalid_client instead.
        if (client.get("id").equals(q.get("client_id")) && client.get("secret").equals(q.get("client_secret"))) {
            switch (String.valueOf(q.get("grant_type"))) {
                // Removing the code on use makes each code work only once. Here a code never
                // expires, and its redirect_uri is not compared with the one from the
                // authorization request. OAuth 2.0 servers require that match and give codes a
                // short lifetime.
                case "authorization_code" -> uid = codes.remove(String.valueOf(q.get("code")));
                case "refresh_token" -> uid = refreshTokens.get(String.valueOf(q.get("refresh_token")));
                case VALIDATE_GRANT -> {
                    String[] t = accessTokens.get(String.valueOf(q.get("token")));
                    if (t != null && Long.parseLong(t[1]) > now()) {
                        r.put("access_token", Map.of("uid", t[0], "client_id", client.get("id")));
                        r.put("token_type", "urn:pingidentity.com:oauth2:validated_token");
                        r.put("expires_in", Long.parseLong(t[1]) - now());
                        r.put("client_id", client.get("id"));
                    }
                }
                default -> {
                }
            }
        }
        if (uid != null) {
            String access = newToken(), refresh = q.get("grant_type").equals("refresh_token") ? q.get("refresh_token") : newToken();
            long seconds = num(client.get("tokenSeconds"));
            accessTokens.put(access, new String[] {uid, String.valueOf(now() + seconds)});
            refreshTokens.put(refresh, uid);
            r.put("access_token", access);
            r.put("refresh_token", refresh);
            r.put("token_type", "Bearer");
            r.put("expires_in", seconds);
        }
        if (r.isEmpty()) r.put("error", "invalid_grant");
        send(ex, r.containsKey("error") ? 400 : 200, "application/json", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    /** The profile XML of searchUserId, for a valid bearer token; no User element when the id is unknown. */
    private void profile(HttpExchange ex, Map<String, String> q) throws IOException {
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String[] t = accessTokens.get(auth.replaceFirst("^Bearer ", ""));
        if (t == null || Long.parseLong(t[1]) <= now()) {
            send(ex, 401, "text/plain", "Invalid token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> u = users.get(q.get("searchUserId"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<AcknowledgeUserProfileResponse><DataArea>");
        if (u != null) {
            xml.append("<User>");
            String[][] tags = {{"UserID", "uid"}, {"UserFirstName", "firstName"}, {"UserLastName", "lastName"}, {"Company", "company"},
                    {"Street", "street"}, {"Street2", "street2"}, {"City", "city"}, {"State", "state"}, {"PostalCode", "postalCode"},
                    {"Country", "country"}, {"Phone", "phone"}, {"Email", "email"}, {"JobTitle", "jobTitle"}, {"UserType", "userType"}};
            for (String[] tag : tags) {
                if (u.get(tag[1]) != null) xml.append('<').append(tag[0]).append('>').append(escapeXml(u.get(tag[1]).toString())).append("</").append(tag[0]).append('>');
            }
            xml.append("</User>");
        }
        xml.append("</DataArea></AcknowledgeUserProfileResponse>");
        send(ex, 200, "application/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Gives each long URL one short code on the shortener's host; GET of the short path redirects to it. */
    private void shorten(HttpExchange ex, Map<String, Object> req) throws IOException {
        // No Authorization header is read, so any caller can shorten a URL. Bitly's v4 API refuses
        // requests that lack a valid access token.
        Object longUrl = req.get("long_url");
        if (!(longUrl instanceof String url) || !url.matches("https?://.+")) {
            send(ex, 400, "application/json", "{\"message\":\"INVALID_ARG_LONG_URL\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = shortLinks.entrySet().stream().filter(e -> e.getValue().equals(url)).map(Map.Entry::getKey).findFirst()
                .orElseGet(() -> Long.toString(1000 + shortLinks.size(), 36));
        shortLinks.put(code, url);
        String host = ex.getRequestHeaders().getFirst("Host");
        System.out.println("shortened " + url + " to " + scheme + "://" + host + "/" + code);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("link", scheme + "://" + host + "/" + code);
        r.put("id", host + "/" + code);
        r.put("long_url", url);
        send(ex, 200, "application/json", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Firebase Installations: POST projects/<p>/installations registers the app instance's id (fid) with a new
     * refresh token; POST …/installations/<fid>/authTokens:generate with "Authorization: FIS_v2 <refresh token>"
     * makes an auth token; DELETE …/installations/<fid> with it forgets the installation. Each needs x-goog-api-key.
     */
    @SuppressWarnings("unchecked")
    private void installation(HttpExchange ex, String path, byte[] body) throws IOException {
        Matcher m = Pattern.compile("(projects/[^/]+/installations)(?:/([^/]+?)(/authTokens:generate)?)?").matcher(path);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replaceFirst("^FIS_v2 ", "");
        // The API key only has to be present, and the project named in the path is not checked.
        // Firebase Installations rejects a request whose API key is not valid for that project.
        if (!m.matches() || ex.getRequestHeaders().getFirst("x-goog-api-key") == null) {
            send(ex, m.matches() ? 403 : 404, "application/json", "{\"error\":{\"message\":\"Bad request\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fid = m.group(2);
        Map<String, Object> r = new LinkedHashMap<>();
        if (fid == null && ex.getRequestMethod().equals("POST")) {
            fid = firstNonEmpty(((Map<String, Object>) Json.parse(new String(body, StandardCharsets.UTF_8))).get("fid"), newToken());
            installations.put(fid, newToken());
            r.put("name", m.group(1) + "/" + fid);
            r.put("fid", fid);
            r.put("refreshToken", installations.get(fid));
            // The auth tokens here are random hex strings that are never stored, so no later call
            // checks them. Firebase Installations issues signed JWTs as auth tokens.
            r.put("authToken", Map.of("token", newToken(), "expiresIn", "604800s"));
            System.out.println("installation registered: " + r.get("name"));
        } else if (fid == null || !auth.equals(installations.get(fid))) {
            send(ex, 401, "application/json", "{\"error\":{\"message\":\"Unknown installation\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        } else if (m.group(3) != null && ex.getRequestMethod().equals("POST")) {
            r.put("token", newToken());
            r.put("expiresIn", "604800s");
        } else if (m.group(3) == null && ex.getRequestMethod().equals("DELETE")) {
            installations.remove(fid);
        }
        send(ex, 200, "application/json", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Files ----

    /** Registers every file name the data holds (and a .png thumbnail for each video). */
    private void collectFileNames(Object o) {
        if (o instanceof Map<?, ?> m) m.values().forEach(this::collectFileNames);
        if (o instanceof List<?> l) l.forEach(this::collectFileNames);
        if (o instanceof String s && FILE_NAME.matcher(s).matches()) fileId(s);
    }

    private long fileId(String name) {
        if (name.matches(".*\\.(mp4|m4v)")) fileId(name.replaceAll("\\.\\w+$", ".png"));
        return fileIds.computeIfAbsent(name, n -> (long) fileIds.size() + 1);
    }

    private Map<String, Object> fileInfo(String name, String base) {
        if (name == null) return null;
        Map<String, Object> f = new LinkedHashMap<>();
        String type = name.matches(".*\\.(png|jpg)") ? "Image" : name.matches(".*\\.(mp4|m4v)") ? "Video" : name.endsWith(".pdf") ? "PDF" : "Unknown";
        f.put("id", fileId(name));
        f.put("fileName", name);
        f.put("fileType", type);
        f.put("lastUpdateTime", DATE.format(Instant.ofEpochSecond(today)));
        f.put("fileUrl", base + "/files");
        f.put("virtualFileUrl", base + "/files");
        f.put("fileSize", (long) content(name, "AC").length);
        if (type.equals("Video")) f.put("thumbnailFile", fileInfo(name.replaceAll("\\.\\w+$", ".png"), base));
        return f;
    }

    private void file(HttpExchange ex, String size, String name) throws IOException {
        if (!fileIds.containsKey(name) || !size.matches("AC|M1S|M1L|M2S|M2L")) {
            send(ex, 404, "text/plain", ("No file " + size + "/" + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".pdf") ? "application/pdf" : "video/mp4";
        send(ex, 200, type, content(name, size));
    }

    /** Uploaded bytes, or a placeholder: an image in a colour of its name sized for the size code, a bare mp4 header, a one-page PDF. */
    private byte[] content(String name, String size) {
        return files.computeIfAbsent(name.matches(".*\\.(png|jpg)") ? size + "/" + name : name, key -> {
            try {
                if (name.matches(".*\\.(mp4|m4v)")) {
                    return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
                }
                if (name.endsWith(".pdf")) {
                    return ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
                }
                int w = Map.of("AC", 320, "M1S", 160, "M1L", 480, "M2S", 48, "M2L", 96).get(size), h = size.startsWith("M2") ? w : w * 9 / 16;
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
                g.fillRect(0, 0, w, h);
                g.setColor(Color.WHITE);
                g.fillRect(w / 8, h * 3 / 8, w * 3 / 4, h / 4);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    // ---- Helpers ----

    private long now() {
        return Instant.now().getEpochSecond();
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String name(String listKey, Object id) {
        return name(list(data, listKey), id);
    }

    private static String name(List<Map<String, Object>> list, Object id) {
        Map<String, Object> o = find(list, id);
        return o == null ? null : (String) o.get("name");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, Object id) {
        return id == null ? null : list.stream().filter(o -> id.equals(o.get("id"))).findFirst().orElse(null);
    }

    private static List<Object> ids(List<Map<String, Object>> list) {
        return list.stream().map(o -> o.get("id")).toList();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> o, String key) {
        return o.get(key) instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> o, String key) {
        return o.get(key) instanceof List<?> l ? (List<Map<String, Object>>) l : List.of();
    }

    static List<String> strings(Object o) {
        return o instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of();
    }

    static long id(Map<String, Object> o) {
        return num(o.get("id"));
    }

    static long num(Object o) {
        if (o instanceof Number n) return n.longValue();
        if (o instanceof String s && s.matches("-?\\d+")) return Long.parseLong(s);
        throw new Fail("A number was expected, not " + o + ".");
    }

    static long parseDate(String s) {
        return Instant.from(DATE.parse(s.length() > 19 ? s.substring(0, 19) : s)).getEpochSecond();
    }

    static String firstNonEmpty(Object... values) {
        for (Object v : values) {
            if (v != null && !v.toString().isEmpty() && !v.toString().equals("null")) return v.toString();
        }
        return null;
    }

    /** A query or form value, else the request header of that name (the app sends some GET parameters as headers). */
    private static String param(HttpExchange ex, Map<String, String> query, String name) {
        return firstNonEmpty(query.get(name), ex.getRequestHeaders().getFirst(name));
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
        ex.close();
    }

    /** A small JSON reader (objects → LinkedHashMap, arrays → ArrayList, integers → Long) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            Json j = new Json(s);
            Object v = j.value();
            j.space();
            if (j.i != s.length()) throw new IllegalArgumentException("Extra text at " + j.i);
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                char close = c == '{' ? '}' : ']';
                i++;
                space();
                while (s.charAt(i) != close) {
                    space();
                    if (c == '{') {
                        String key = string();
                        space();
                        expect(':');
                        m.put(key, value());
                    } else {
                        l.add(value());
                    }
                    space();
                    if (s.charAt(i) == ',') i++;
                    else if (s.charAt(i) != close) throw new IllegalArgumentException("'" + close + "' expected at " + i);
                }
                i++;
                return c == '{' ? m : l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("Value expected at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("'" + c + "' expected at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c != '\\') {
                    sb.append(c);
                } else if ((c = s.charAt(i++)) == 'u') {
                    sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                    i += 4;
                } else {
                    sb.append("btnfr".indexOf(c) < 0 ? c : "\b\t\n\f\r".charAt("btnfr".indexOf(c)));
                }
            }
            return sb.toString();
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(sb, o);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object o) {
            if (o instanceof Map<?, ?> || o instanceof Collection<?>) {
                boolean isMap = o instanceof Map<?, ?>;
                sb.append(isMap ? '{' : '[');
                int n = 0;
                for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                    if (n++ > 0) sb.append(',');
                    if (isMap) {
                        write(sb, String.valueOf(((Map.Entry<?, ?>) e).getKey()));
                        sb.append(':');
                        e = ((Map.Entry<?, ?>) e).getValue();
                    }
                    write(sb, e);
                }
                sb.append(isMap ? '}' : ']');
            } else if (o instanceof String str) {
                sb.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else if (o instanceof Double d && d == Math.rint(d) && !d.isInfinite()) {
                sb.append(d.longValue());
            } else {
                sb.append(o);
            }
        }
    }
}
