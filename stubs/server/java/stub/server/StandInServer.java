/*
 * Stand-in for the app's REST server (the real one can't be had here): a small working
 * replacement on the JDK's HttpServer that serves every call of the app's REST interfaces from
 * the data file shipped beside it (stubs/server/data.json) and keeps what is posted in memory.
 */
package stub.server;

import app.network.factory.ApiClientFactory;
import co.galtalin.api.client.model.config.ClientConfig;
import co.galtalin.api.client.model.place.DiscoveredPlace;
import co.galtalin.api.client.model.place.DiscoveredPlaceAssociation;
import co.galtalin.api.client.model.place.DiscoveredPlaceIdentifier;
import co.galtalin.api.client.model.place.Location;
import co.galtalin.api.client.model.place.PlaceOpeningHours;
import co.galtalin.api.client.model.place.SuggestedEdit;
import co.galtalin.api.client.model.place.WifiProvider;
import co.galtalin.api.client.model.place.image.PlacesApiImage;
import co.galtalin.api.client.model.place.image.SourcedImage;
import co.galtalin.api.client.model.place.network.AccessPoint;
import co.galtalin.api.client.model.place.network.WifiNetwork;
import co.galtalin.api.client.model.place.network.eval.EvaluationAssistant;
import co.galtalin.api.client.model.place.network.eval.NetworkEvaluationSession;
import co.galtalin.api.client.model.place.network.eval.ProviderEvaluationSummary;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

public class StandInServer implements AutoCloseable {

    /** Places kept by the server; "hours" (Sunday first, "HH:mm-HH:mm" or "" for closed) makes opening_hours. */
    static class Place extends DiscoveredPlace {
        String[] hours;
    }

    /** The data file. */
    static class Data {
        String time_zone;
        Map<String, ClientConfig> config;
        List<Place> places;
        List<WifiProvider> providers;
        List<EvaluationAssistant> assistants;
    }

    /** What tests may read and change: the client config per environment and everything posted. */
    public static final class Store {
        /** Put a new ClientConfig (it has no setters) to change what GET config/{env} answers. */
        public final Map<String, ClientConfig> config = new ConcurrentHashMap<>();
        public final List<WifiProvider> providers = new CopyOnWriteArrayList<>();
        public final List<AccessPoint> accessPoints = new CopyOnWriteArrayList<>();
        /** Created and updated associations, in the order they arrived. */
        public final List<DiscoveredPlaceAssociation> associations = new CopyOnWriteArrayList<>();
        public final List<SuggestedEdit> suggestedEdits = new CopyOnWriteArrayList<>();
        /** Evaluation sessions keyed "providerId/networkId/accessPointId". */
        public final Map<String, List<NetworkEvaluationSession>> evaluations = new ConcurrentHashMap<>();
    }

    static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final double NEAR_NETWORK_METRES = 250;
    private static final List<String> DETAILS = Arrays.asList("description", "website", "phone", "opening_hours",
            "price_level", "map_icon", "rating_summary", "photos");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    /** Reads request bodies and writes replies: every exposed field, including the ones the client never sends. */
    static final Gson OUT = builder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Expose e = f.getAnnotation(Expose.class);
            return e == null || !e.serialize() && !e.deserialize();
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();
    private static final Gson LOAD = builder().create();

    private final Store store = new Store();
    private final Map<DiscoveredPlaceIdentifier, Place> places = new LinkedHashMap<>();
    private final List<WifiProvider> providers = new ArrayList<>();
    private final List<EvaluationAssistant> assistants;
    private final ZoneId zone;
    private final HttpServer http;
    private long lastId;

    private static GsonBuilder builder() {
        return new GsonBuilder().setDateFormat(ApiClientFactory.DATE_FORMAT)
                .registerTypeAdapter(SourcedImage.class, (JsonSerializer<SourcedImage>) (src, t, c) -> c.serialize(src, src.getClass()))
                .registerTypeAdapter(SourcedImage.class, (JsonDeserializer<SourcedImage>) (j, t, c) -> c.deserialize(j, PlacesApiImage.class));
    }

    private StandInServer(int port, int[] iperfPorts) throws IOException {
        Data data;
        try (InputStreamReader in = new InputStreamReader(StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            data = LOAD.fromJson(in, Data.class);
        }
        zone = ZoneId.of(data.time_zone);
        store.config.putAll(data.config);
        for (Place p : data.places) {
            places.put(p.getPlaceIdentifier(), p);
        }
        for (WifiProvider p : data.providers) {
            register(p);
            if (p.getLocation() == null && p.getPrimaryPlaceAssociation() != null) {
                p.setLocation(places.get(p.getPrimaryPlaceAssociation().getDiscoveredPlace().getPlaceIdentifier()).getLocation());
            }
        }
        assistants = data.assistants;
        if (iperfPorts.length > 0) {
            List<Integer> ports = new ArrayList<>();
            for (int p : iperfPorts) {
                ports.add(p);
            }
            for (EvaluationAssistant a : assistants) {
                put(a, "speedTestPorts", ports);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api", this::handle);
        http.start();
    }

    /** Port 0 takes a free port; the iperf ports become the assistants' speed_test_ports. */
    public static StandInServer start(int port, int... iperfPorts) {
        try {
            return new StandInServer(port, iperfPorts);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUri() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    public Store store() {
        return store;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** Args: [port [iperfPort...]]; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int[] iperf = new int[Math.max(0, args.length - 1)];
        for (int i = 0; i < iperf.length; i++) {
            iperf[i] = Integer.parseInt(args[i + 1]);
        }
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18088, iperf);
        System.out.println("Stand-in REST server at " + server.baseUri());
        new CountDownLatch(1).await();
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object reply;
        try {
            String path = x.getRequestURI().getPath().replaceFirst("^/api/?", "");
            String[] s = path.isEmpty() ? new String[0] : path.split("/");
            String key = x.getRequestHeaders().getFirst(ApiClientFactory.API_KEY_HEADER);
            if (s.length > 0 && (key == null || key.isEmpty())) {
                throw new Status(401, "missing " + ApiClientFactory.API_KEY_HEADER);
            }
            reply = s.length == 0 ? Collections.singletonMap("status", "ok") : route(x, x.getRequestMethod(), s, query(x));
        } catch (Status e) {
            code = e.code;
            reply = Collections.singletonMap("error", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = Collections.singletonMap("error", String.valueOf(e));
        }
        byte[] body = reply == null ? new byte[0] : OUT.toJson(reply).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No body at all is 204, which Retrofit hands on as a null body: "none found".
        x.sendResponseHeaders(reply == null ? 204 : code, reply == null ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange x, String m, String[] s, Map<String, String> q) {
        boolean get = m.equals("GET"), post = m.equals("POST");
        int n = s.length;
        String one = n > 1 ? s[1] : "";
        if (s[0].equals("config") && get && n == 2) {
            return found(store.config.get(one), "config " + one);
        } else if (s[0].equals("eval") && get && n == 2 && one.equals("assistants")) {
            return assistants(q);
        } else if (s[0].equals("places") && get && n == 2 && one.equals("nearby")) {
            Long min = longOrNull(q, "min_radius"), max = longOrNull(q, "max_radius");
            List<JsonObject> hits = find(q, min != null ? min : max, null);
            if (hits.isEmpty() && min != null && max != null) {
                hits = find(q, max, null);
            }
            Long limit = longOrNull(q, "max_results");
            return limit != null && hits.size() > limit ? hits.subList(0, limit.intValue()) : hits;
        } else if (s[0].equals("places") && get && n == 2 && one.equals("search")) {
            return find(q, longOrNull(q, "radius"), required(q, "query"));
        } else if (s[0].equals("places") && get && n == 2 && one.equals("matches")) {
            return matches(required(q, "ssid"), number(q, "lat"), number(q, "lng"));
        } else if (s[0].equals("places") && get && n == 3) {
            return placeJson(found(places.get(new DiscoveredPlaceIdentifier(s[1], s[2])), "place " + s[1] + "/" + s[2]), true);
        } else if (s[0].equals("providers") && post && n == 1) {
            WifiProvider p = register(read(x, WifiProvider.class));
            store.providers.add(p);
            return providerJson(p, true);
        } else if (s[0].equals("providers") && get && n == 2 && one.equals("by_access_point")) {
            return byAccessPoint(required(q, "ssid"), required(q, "bssid"), hydrate(q));
        } else if (s[0].equals("providers") && get && n == 2 && one.equals("by_network")) {
            return byNetwork(required(q, "ssid"), number(q, "lat"), number(q, "lng"), hydrate(q));
        } else if (s[0].equals("providers") && n > 1) {
            WifiProvider p = provider(one);
            if (get && n == 2) {
                return providerJson(p, true);
            } else if (post && n == 3 && s[2].equals("assoc_places")) {
                return associate(p, read(x, DiscoveredPlaceAssociation.class), null);
            } else if (m.equals("PUT") && n == 4 && s[2].equals("assoc_places")) {
                return associate(p, read(x, DiscoveredPlaceAssociation.class), Long.valueOf(s[3]));
            } else if (post && n == 3 && s[2].equals("suggested_edits")) {
                return suggestEdit(p, read(x, SuggestedEdit.class));
            } else if (n >= 5 && s[2].equals("networks") && s[4].equals("access_points")) {
                WifiNetwork net = null;
                for (WifiNetwork w : p.getWifiNetworks()) {
                    net = String.valueOf(w.getId()).equals(s[3]) ? w : net;
                }
                found(net, "network " + s[3]);
                if (post && n == 5) {
                    AccessPoint ap = read(x, AccessPoint.class);
                    put(ap, "id", ++lastId);
                    if (net.getAccessPoints() == null) {
                        net.setAccessPoints(new ArrayList<>());
                    }
                    net.getAccessPoints().add(ap);
                    store.accessPoints.add(ap);
                    return ap;
                } else if (n == 7 && s[6].equals("evaluations")) {
                    AccessPoint ap = null;
                    for (AccessPoint a : net.getAccessPoints() == null ? Collections.<AccessPoint>emptyList() : net.getAccessPoints()) {
                        ap = String.valueOf(a.getId()).equals(s[5]) ? a : ap;
                    }
                    found(ap, "access point " + s[5]);
                    String key = p.getId() + "/" + net.getId() + "/" + ap.getId();
                    if (post) {
                        NetworkEvaluationSession session = found(read(x, NetworkEvaluationSession.class), "session");
                        store.evaluations.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(session);
                        return session;
                    } else if (get) {
                        return store.evaluations.getOrDefault(key, Collections.emptyList());
                    }
                }
            }
        }
        throw new Status(404, "no such resource: " + m + " " + String.join("/", s));
    }

    /** Gives ids to the provider (as its WIFI_RATINGS place id), its networks, access points and associations. */
    private WifiProvider register(WifiProvider p) {
        put(p, "placeIdentifier", new DiscoveredPlaceIdentifier(DiscoveredPlaceIdentifier.SOURCE_WIFI_RATINGS, String.valueOf(++lastId)));
        for (WifiNetwork net : p.getWifiNetworks() == null ? Collections.<WifiNetwork>emptyList() : p.getWifiNetworks()) {
            put(net, "id", ++lastId);
            for (AccessPoint ap : net.getAccessPoints() == null ? Collections.<AccessPoint>emptyList() : net.getAccessPoints()) {
                put(ap, "id", ++lastId);
            }
        }
        List<DiscoveredPlaceAssociation> given = p.getAssociatedPlaces() == null ? Collections.emptyList() : p.getAssociatedPlaces();
        p.setAssociatedPlaces(new ArrayList<>());
        for (DiscoveredPlaceAssociation a : given) {
            associate(p, a, null);
        }
        if (p.getSuggestedEdits() == null) {
            p.setSuggestedEdits(new ArrayList<>());
        }
        providers.add(p);
        return p;
    }

    /**
     * Creates (id null) or replaces an association. One that the user confirms in this request (a
     * create with a user confirmation that is not auto-confirmed, or an update that raises the
     * count) becomes the primary and demotes the others; otherwise the first one a provider gets is
     * its primary.
     */
    private JsonObject associate(WifiProvider p, DiscoveredPlaceAssociation a, Long id) {
        List<DiscoveredPlaceAssociation> list = new ArrayList<>(p.getAssociatedPlaces());
        int index = list.size();
        Date now = new Date(), created = now;
        boolean confirmed = a.getUserConfirmedCount() > 0 && !a.isAutoConfirmed();
        if (id != null) {
            for (index = 0; index < list.size() && !id.equals(list.get(index).getId()); index++) {
            }
            DiscoveredPlaceAssociation old = found(index < list.size() ? list.get(index) : null, "association " + id);
            created = old.getCreatedAt();
            confirmed = a.getUserConfirmedCount() > old.getUserConfirmedCount();
            a.setPrimary(old.isPrimary());
            if (a.getDiscoveredPlace() == null) {
                a.setDiscoveredPlace(old.getDiscoveredPlace());
            }
            list.remove(index);
        }
        put(a, "id", id != null ? id : ++lastId);
        put(a, "wifiProviderId", p.getId());
        put(a, "createdAt", created);
        put(a, "updatedAt", now);
        boolean hasPrimary = false;
        for (DiscoveredPlaceAssociation other : list) {
            other.setPrimary(other.isPrimary() && !confirmed);
            hasPrimary |= other.isPrimary();
        }
        a.setPrimary(confirmed || a.isPrimary() && !hasPrimary || list.isEmpty());
        list.add(index, a);
        p.setAssociatedPlaces(list);
        if (providers.contains(p)) {
            store.associations.add(a);
        }
        return associationJson(a);
    }

    private SuggestedEdit suggestEdit(WifiProvider p, SuggestedEdit e) {
        Date now = new Date();
        put(e, "id", ++lastId);
        put(e, "status", SuggestedEdit.STATUS_PENDING_REVIEW);
        put(e, "createdAt", now);
        put(e, "updatedAt", now);
        List<SuggestedEdit> edits = new ArrayList<>(p.getSuggestedEdits());
        edits.add(e);
        p.setSuggestedEdits(edits);
        store.suggestedEdits.add(e);
        return e;
    }

    private List<EvaluationAssistant> assistants(Map<String, String> q) {
        List<EvaluationAssistant> list = new ArrayList<>(assistants);
        if (q.containsKey("lat") && q.containsKey("lng")) {
            double lat = number(q, "lat"), lng = number(q, "lng");
            list.sort(Comparator.comparingDouble(a -> metres(lat, lng, a.getLatitude(), a.getLongitude())));
        }
        return list;
    }

    /** Providers and the places no provider has yet (wrapped as providers without id), nearest first. */
    private List<JsonObject> find(Map<String, String> q, Long radius, String query) {
        double lat = number(q, "lat"), lng = number(q, "lng");
        String category = q.get("category");
        List<WifiProvider> all = new ArrayList<>(providers);
        Set<DiscoveredPlaceIdentifier> linked = new HashSet<>();
        for (WifiProvider p : providers) {
            for (DiscoveredPlaceAssociation a : p.getAssociatedPlaces()) {
                linked.add(a.getDiscoveredPlace() == null ? null : a.getDiscoveredPlace().getPlaceIdentifier());
            }
        }
        for (Place place : places.values()) {
            if (!linked.contains(place.getPlaceIdentifier())) {
                all.add(new WifiProvider(new DiscoveredPlaceAssociation(place, true)));
            }
        }
        final Map<WifiProvider, Double> distance = new IdentityHashMap<>();
        for (WifiProvider p : all) {
            DiscoveredPlace place = primaryPlace(p);
            List<String> types = place != null && place.getTypes() != null ? place.getTypes() : Collections.emptyList();
            String name = p.getName() != null ? p.getName() : place != null ? place.getName() : null;
            double d = metres(p, lat, lng);
            if (!(d <= (radius == null ? Double.MAX_VALUE : radius))
                    || category != null && !category.equals("establishment") && !types.contains(category)) {
                continue;
            }
            String text = fold(name + " " + String.join(" ", types).replace('_', ' '));
            boolean matched = true;
            for (String word : query == null ? new String[0] : fold(query).trim().split("\\s+")) {
                matched &= text.contains(word);
            }
            if (matched) {
                distance.put(p, d);
            }
        }
        List<WifiProvider> hits = new ArrayList<>(distance.keySet());
        hits.sort(Comparator.comparingDouble(distance::get));
        List<JsonObject> out = new ArrayList<>();
        for (WifiProvider p : hits) {
            out.add(providerJson(p, hydrate(q)));
        }
        return out;
    }

    private JsonObject byAccessPoint(String ssid, String bssid, boolean hydrate) {
        for (WifiProvider p : providers) {
            WifiNetwork net = p.getNetworkBySSID(ssid);
            for (AccessPoint ap : net == null || net.getAccessPoints() == null ? Collections.<AccessPoint>emptyList() : net.getAccessPoints()) {
                if (bssid.equalsIgnoreCase(ap.getMacAddress())) {
                    return providerJson(p, hydrate);
                }
            }
        }
        return null;
    }

    /** The nearest provider with a network of this ssid within 250 m. */
    private JsonObject byNetwork(String ssid, double lat, double lng, boolean hydrate) {
        WifiProvider best = null;
        double bestDistance = NEAR_NETWORK_METRES;
        for (WifiProvider p : providers) {
            double d = metres(p, lat, lng);
            if (p.getNetworkBySSID(ssid) != null && d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best == null ? null : providerJson(best, hydrate);
    }

    /** Places within 450 m, confidence 90 at 0 m down by 1 per 5 m, 10 more when the ssid names the place; best first. */
    private List<JsonObject> matches(String ssid, double lat, double lng) {
        List<JsonObject> out = new ArrayList<>();
        String folded = fold(ssid).replaceAll("[^a-z0-9]", "");
        for (Place place : places.values()) {
            boolean named = false;
            for (String word : fold(place.getName()).split("[^a-z0-9]+")) {
                named |= word.length() >= 4 && folded.contains(word);
            }
            double d = metres(lat, lng, place.getLocation().getLatitude(), place.getLocation().getLongitude());
            double confidence = Math.round((named ? 100 : 90) - d / 5);
            if (confidence > 0) {
                JsonObject match = new JsonObject();
                match.add("discovered_place", placeJson(place, true));
                match.addProperty("confidence", confidence);
                out.add(match);
            }
        }
        out.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("confidence").getAsDouble()));
        return out;
    }

    private JsonObject providerJson(WifiProvider p, boolean hydrate) {
        JsonObject o = OUT.toJsonTree(p).getAsJsonObject();
        o.addProperty("hydrated", hydrate);
        ProviderEvaluationSummary summary = summary(p);
        if (summary != null) {
            o.add("eval_summary", OUT.toJsonTree(summary));
        }
        JsonArray assocs = o.getAsJsonArray("assoc_places");
        for (int i = 0; assocs != null && i < assocs.size(); i++) {
            assocs.get(i).getAsJsonObject().add("discovered_place", placeJson(p.getAssociatedPlaces().get(i).getDiscoveredPlace(), hydrate));
        }
        return o;
    }

    private JsonObject associationJson(DiscoveredPlaceAssociation a) {
        JsonObject o = OUT.toJsonTree(a).getAsJsonObject();
        o.add("discovered_place", placeJson(a.getDiscoveredPlace(), true));
        return o;
    }

    /** The place as kept here (else as given); hydrated with details and opening hours, or without them. */
    private JsonElement placeJson(DiscoveredPlace given, boolean hydrate) {
        if (given == null) {
            return JsonNull.INSTANCE;
        }
        Place kept = places.get(given.getPlaceIdentifier());
        JsonObject o = OUT.toJsonTree(kept != null ? kept : given).getAsJsonObject();
        o.addProperty("hydrated", hydrate);
        if (!hydrate) {
            DETAILS.forEach(o::remove);
        } else if (kept != null && kept.hours != null) {
            o.add("opening_hours", OUT.toJsonTree(openingHours(kept.hours)));
        }
        return o;
    }

    /** This week's periods in the data's time zone, weekday texts from Monday, open_now from the clock. */
    private PlaceOpeningHours openingHours(String[] hours) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate sunday = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        List<PlaceOpeningHours.OpenPeriod> periods = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        boolean open = false;
        for (int d = -1; d < 7; d++) {
            LocalDate day = sunday.plusDays(d);
            String h = hours[(d + 7) % 7];
            String label = day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US) + ": ";
            if (h.isEmpty()) {
                texts.add(label + "Closed");
                continue;
            }
            LocalDateTime from = day.atTime(LocalTime.parse(h.split("-")[0])), to = day.atTime(LocalTime.parse(h.split("-")[1]));
            to = to.isAfter(from) ? to : to.plusDays(1);
            open |= !now.toLocalDateTime().isBefore(from) && now.toLocalDateTime().isBefore(to);
            texts.add(label + (to.equals(from.plusDays(1)) ? "Open 24 hours" : TIME.format(from) + " – " + TIME.format(to)));
            periods.add(new PlaceOpeningHours.OpenPeriod(calendar(from), calendar(to)));
        }
        // Day -1 (last Saturday) only counts for open_now, past midnight.
        texts.remove(0);
        if (!hours[6].isEmpty()) {
            periods.remove(0);
        }
        Collections.rotate(texts, -1);
        return new PlaceOpeningHours(open, periods, texts);
    }

    private Calendar calendar(LocalDateTime time) {
        return GregorianCalendar.from(time.atZone(zone));
    }

    /** From the sessions posted for the provider when there are any, else as in the data file. */
    private ProviderEvaluationSummary summary(WifiProvider p) {
        List<NetworkEvaluationSession> sessions = new ArrayList<>();
        for (Map.Entry<String, List<NetworkEvaluationSession>> e : store.evaluations.entrySet()) {
            if (p.getId() != null && e.getKey().startsWith(p.getId() + "/")) {
                sessions.addAll(e.getValue());
            }
        }
        if (sessions.isEmpty()) {
            return p.getEvaluationSummary();
        }
        Double[] down = aggregate(sessions, s -> new Number[] {s.getDownloadSpeedAvgMbps(), s.getDownloadSpeedEvalsCount(),
                s.getDownloadSpeedMinMbps(), s.getDownloadSpeedMaxMbps()});
        Double[] up = aggregate(sessions, s -> new Number[] {s.getUploadSpeedAvgMbps(), s.getUploadSpeedEvalsCount(),
                s.getUploadSpeedMinMbps(), s.getUploadSpeedMaxMbps()});
        Double[] ping = aggregate(sessions, s -> new Number[] {s.getPingTimeAvgMs(), s.getPingTimeEvalsCount(),
                s.getPingTimeMinMs(), s.getPingTimeMaxMs()});
        // 0-10: half from download (50 Mbps = full), 3/10 from upload (20 Mbps), 1/5 from ping (20 ms full, 300 ms none).
        Double rating = down[0] == null && up[0] == null ? null : Math.round(100 * (
                0.5 * Math.min(1, down[0] == null ? 0 : down[0] / 50) + 0.3 * Math.min(1, up[0] == null ? 0 : up[0] / 20)
                        + 0.2 * (ping[0] == null ? 0 : Math.max(0, Math.min(1, (300 - ping[0]) / 280))))) / 10.0;
        return new ProviderEvaluationSummary(rating, down[0], down[1], down[2], up[0], up[1], up[2], ping[0],
                ping[1] == null ? null : ping[1].intValue(), ping[2] == null ? null : ping[2].intValue());
    }

    /** {average weighted by count, min, max} over the sessions that have the value. */
    private static Double[] aggregate(List<NetworkEvaluationSession> sessions, Function<NetworkEvaluationSession, Number[]> values) {
        double sum = 0, weight = 0;
        Double min = null, max = null;
        for (NetworkEvaluationSession s : sessions) {
            Number[] v = values.apply(s);
            if (v[0] != null) {
                double w = Math.max(1, v[1].intValue());
                sum += v[0].doubleValue() * w;
                weight += w;
                if (v[2] != null) {
                    min = min == null ? v[2].doubleValue() : Math.min(min, v[2].doubleValue());
                }
                if (v[3] != null) {
                    max = max == null ? v[3].doubleValue() : Math.max(max, v[3].doubleValue());
                }
            }
        }
        return new Double[] {weight == 0 ? null : Math.round(sum / weight * 100) / 100.0, min, max};
    }

    private DiscoveredPlace primaryPlace(WifiProvider p) {
        for (DiscoveredPlaceAssociation a : p.getAssociatedPlaces()) {
            if (a.isPrimary() && a.getDiscoveredPlace() != null) {
                Place kept = places.get(a.getDiscoveredPlace().getPlaceIdentifier());
                return kept != null ? kept : a.getDiscoveredPlace();
            }
        }
        return null;
    }

    /** From the point to the provider's primary place (else its own location); NaN when it has none. */
    private double metres(WifiProvider p, double lat, double lng) {
        DiscoveredPlace place = primaryPlace(p);
        Location at = place != null && place.getLocation() != null ? place.getLocation() : p.getLocation();
        return at == null ? Double.NaN : metres(lat, lng, at.getLatitude(), at.getLongitude());
    }

    private WifiProvider provider(String id) {
        for (WifiProvider p : providers) {
            if (String.valueOf(p.getId()).equals(id)) {
                return p;
            }
        }
        throw new Status(404, "provider " + id);
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static String fold(String s) {
        return Normalizer.normalize(String.valueOf(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static <T> T found(T value, String what) {
        if (value == null) {
            throw new Status(404, "no " + what);
        }
        return value;
    }

    private static <T> T read(HttpExchange x, Class<T> type) {
        return OUT.fromJson(new InputStreamReader(x.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    private static Map<String, String> query(HttpExchange x) {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) {
            throw new Status(400, "missing " + name);
        }
        return v;
    }

    private static double number(Map<String, String> q, String name) {
        return Double.parseDouble(required(q, name));
    }

    private static Long longOrNull(Map<String, String> q, String name) {
        return q.get(name) == null ? null : Long.valueOf(q.get(name));
    }

    /** hydrate=0 leaves place details out; any other value or none gives them, with hydrated=true. */
    private static boolean hydrate(Map<String, String> q) {
        return !"0".equals(q.get("hydrate"));
    }

    /** Sets a field the model offers no setter for (ids, status, dates). */
    private static void put(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}
