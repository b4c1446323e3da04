// Stand-in for the wallet backend (the real one can't be had): an HTTPS JSON server on loopback for
// the app's mobile API (<partner>/wallet/rest/mobile/v2/), its credit, transaction and gift-card API
// (<partner>/wallet/rest/resurs/v1/), the web pages the app opens (<partner>/wallet/web/) and a
// merchant call that starts a purchase. State lives in Store, per user (X-APPINFO personId).
package backend;

import static backend.Store.arr;
import static backend.Store.o;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

import javax.net.ssl.*;

public final class BackendServer implements HttpHandler {

    private static final Store S = new Store();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final String[] APIS = {"/wallet/rest/mobile/v2/", "m", "/wallet/rest/resurs/v1/", "r",
            "/wallet/web/", "web", "/wallet/rest/merchant/", "merchant"};
    private static final String EMAIL = "[a-zA-Z0-9\\.\\-_]{1,50}@[A-Za-z0-9\\.\\-]{1,50}\\.[A-Za-z]{2,}", PHONE = "\\+?[0-9]{6,15}";
    private static HttpsServer server;
    private static String pinCertificatePem;

    public static void main(String[] args) {
        start(port());
        if (server == null) throw new IllegalStateException("port " + port() + " is in use");
        System.out.println("Backend stand-in on https://127.0.0.1:" + port());
    }

    /** Port from -Dbackend.port, else $BACKEND_PORT, else 8443 (as in the app's server URL strings). */
    public static int port() { return Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8443")); }

    public static void ensureStarted() {
        start(port());
    }

    /** The port this JVM's server listens on, or -1 when it serves none (another process has the port). */
    public static synchronized int boundPort() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /**
     * Starts once. TLS key and PIN certificate come from the build's key store; the TLS provider is
     * the platform's default (Conscrypt under Robolectric). A port already bound is left as it is.
     */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            char[] pw = setting("backend.keystorePassword", "BACKEND_KEYSTORE_PASSWORD", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12"), tls = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(setting("backend.keystore", "BACKEND_KEYSTORE", "target/backend-tls.p12"))) {
                ks.load(in, pw);
            }
            pinCertificatePem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'})
                    .encodeToString(ks.getCertificate("pin").getEncoded()) + "\n-----END CERTIFICATE-----\n";
            tls.load(null, null);
            tls.setKeyEntry("tls", ks.getKey("tls", pw), pw, ks.getCertificateChain("tls"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(tls, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.createContext("/", new BackendServer());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (BindException e) {
            // served already (e.g. by this class in another Robolectric sandbox)
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    private static String setting(String property, String env, String def) {
        String v = System.getProperty(property, System.getenv(env));
        return v == null ? def : v;
    }


    interface Handler {
        Object handle(Call c) throws Exception;
    }

    record Route(String method, String api, Pattern path, Handler h) {}

    /** A non-JSON answer: a web page, a PDF or PNG, or a redirect. */
    record Raw(int status, String type, byte[] data, String location) {
        static Raw html(String body) {
            return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>"
                    + body + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
        }
    }

    static final class ApiError extends RuntimeException {
        final int http, code;
        final JsonObject body;

        ApiError(int http, int code, String message, JsonObject body) {
            super(message);
            this.http = http;
            this.code = code;
            this.body = body;
        }
    }

    static ApiError err(int http, int code, String message) { return new ApiError(http, code, message, new JsonObject()); }

    static final class Call {
        String method, path, base;
        Matcher m;
        HttpExchange x;
        String raw = "";
        JsonObject body = new JsonObject(), appInfo = new JsonObject();
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();

        String g(int i) { return m.group(i); }

        String q(String k) { return query.get(k); }

        String b(String k) { return str(body, k); }

        int personId() { return appInfo.has("personId") ? appInfo.get("personId").getAsInt() : 0; }

        String device() {
            if (str(appInfo, "btMacId") == null) throw err(400, 1036, "Unknown device");
            return str(appInfo, "btMacId");
        }

        Store.User u() {
            Store.User u = S.users.get(personId());
            if (u == null) throw err(401, 1006, "Unknown user");
            if (u.demand != 0) throw err(403, u.demand, "Demanded by the operator");
            return u;
        }
    }

    /** Path patterns: {W} is the wallet string (wallet/2), any other {name} one path segment. */
    private static void on(String method, String api, String path, Handler h) {
        ROUTES.add(new Route(method, api, Pattern.compile(path.replace("{W}", "wallet/[^/]+").replaceAll("\\{\\w+\\}", "([^/]+)")), h));
    }

    @Override
    public void handle(HttpExchange x) {
        try (x) {
            Object result;
            int status = 200;
            try {
                result = dispatch(x);
            } catch (ApiError e) {
                status = e.http;
                e.body.addProperty("statusCode", e.code);
                e.body.addProperty("statusMessage", e.getMessage());
                result = e.body;
            } catch (Exception e) {
                status = 500;
                result = o("statusCode", 100, "statusMessage", "Internal error: " + e);
            }
            Raw raw = result instanceof Raw ? (Raw) result
                    : new Raw(status, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8), null);
            x.getResponseHeaders().set("Content-Type", raw.type);
            if (raw.location != null) x.getResponseHeaders().set("Location", raw.location);
            x.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
            if (raw.data.length > 0) x.getResponseBody().write(raw.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object dispatch(HttpExchange x) throws Exception {
        Call c = new Call();
        c.x = x;
        c.method = x.getRequestMethod();
        String full = x.getRequestURI().getRawPath(), api = null;
        for (int i = 0; i < APIS.length && api == null; i += 2) {
            int at = full.indexOf(APIS[i]);
            if (at < 0) continue;
            api = APIS[i + 1];
            c.path = full.substring(at + APIS[i].length());
            c.base = "https://" + x.getRequestHeaders().getFirst("Host") + full.substring(0, at);
        }
        if (api == null) throw err(404, 100, "No such operation");
        parsePairs(x.getRequestURI().getRawQuery(), c.query, false);
        c.raw = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
            parsePairs(c.raw, c.form, true);
        else if (!c.raw.isBlank()) c.body = JsonParser.parseString(c.raw).getAsJsonObject();
        String info = x.getRequestHeaders().getFirst("X-APPINFO");
        if (info != null) c.appInfo = JsonParser.parseString(info).getAsJsonObject();
        for (Route r : ROUTES)
            if (r.api.equals(api) && r.method.equals(c.method) && (c.m = r.path.matcher(c.path)).matches())
                synchronized (S) { return r.h.handle(c); }
        throw err(404, 100, "No such operation: " + c.method + " " + c.path);
    }

    /** Query values stay raw but for %XX ('+' is a plus, as the app sends it); form values decode '+' too. */
    private static void parsePairs(String s, Map<String, String> into, boolean form) {
        if (s != null && !s.isEmpty()) for (String p : s.split("&")) {
            int eq = p.indexOf('=');
            String v = eq < 0 ? "" : p.substring(eq + 1);
            into.put(eq < 0 ? p : p.substring(0, eq), URLDecoder.decode(form ? v : v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
    }

    static String str(JsonObject j, String k) {
        return j != null && j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null;
    }

    static boolean bool(JsonObject j, String k) { return j.has(k) && !j.get(k).isJsonNull() && j.get(k).getAsBoolean(); }

    static long num(JsonObject j, String k) { return j.get(k).getAsLong(); }

    static String money(long minor) { return String.format(Locale.ROOT, "%d.%02d", minor / 100, Math.abs(minor % 100)); }


    private static Object newRef(Call c, String kind, String provider) {
        String ssn = c.q("ssn");
        if (ssn != null && !ssn.matches("[0-9]{10,12}|[0-9]{6,8}[-+][0-9]{4}")) throw err(400, 1128, "Bad personal number");
        if (provider != null && !List.of("BANKIDNO", "BANKIDMOBILENO", "RESURS").contains(provider)) throw err(400, 100, "Unknown provider");
        if ("BANKIDMOBILENO".equals(provider) && (c.q("phoneNr") == null || c.q("phoneNr").isEmpty())) throw err(400, 1105, "Phone number needed");
        Store.Ref r = new Store.Ref();
        r.kind = kind;
        r.ssn = ssn == null ? null : ssn.replaceAll("[-+]", "");
        r.personId = c.personId();
        r.signType = c.b("signType");
        r.bodyHash = c.b("bodyHash");
        if (kind.equals("SIGN_REQUEST") && (r.signType == null || r.bodyHash == null)) throw err(400, 100, "signType and bodyHash needed");
        String ref = UUID.randomUUID().toString();
        S.refs.put(ref, r);
        return o("reference", ref, "redirectUrl", provider == null ? null : c.base + "/wallet/web/redirect?reference=" + ref);
    }

    private static Store.Ref ref(String ref, boolean take) {
        Store.Ref r = ref == null ? null : S.refs.get(ref);
        if (r == null) throw err(400, 1153, "Unknown BankID order");
        if (take && r.used) throw err(400, 1152, "BankID order already used");
        r.used |= take;
        return r;
    }

    /** The person behind an order: by personal number, else the user the order was started for, else new. */
    private static Store.User person(Call c, Store.Ref r) {
        String ssn = c.q("ssn") != null ? c.q("ssn").replaceAll("[-+]", "") : r.ssn;
        Store.User u = ssn != null ? S.bySsn.get(ssn) : S.users.get(r.personId);
        return u != null ? u : S.newUser(ssn);
    }

    private static Object authenticate(Call c) {
        Store.Ref r = ref(c.b("reference"), true);
        Store.User u = person(c, r);
        if (r.kind.equals("SIGN")) u.termsSigned = Store.termsVersion;
        u.kd = Store.randomHex(32);
        return o("userId", String.valueOf(u.id), "kd", u.kd, "missingInfo", Store.missingInfo(u));
    }

    private static Object authenticateCheckout(Call c) {
        Store.User u = person(c, ref(c.b("reference"), false));
        if (u.checkout == null) throw err(400, 123, "No purchase waiting");
        u.checkout.addProperty("authReference", c.b("reference"));
        return o();
    }


    private static Object profile(Call c, boolean complete) {
        Store.User u = c.u();
        JsonObject b = c.body;
        String email = c.b("email"), phone = c.b("phoneNr"), first = c.b("firstName"), last = c.b("lastName");
        if (complete && !u.acceptedPolicies && !bool(b, "acceptsPolicy")) throw err(400, 1285, "The terms must be accepted");
        if (email != null && !email.matches(EMAIL)) throw err(400, 1104, "Bad e-mail address");
        if (phone != null && !(phone = phone.replaceAll("[ -]", "")).matches(PHONE)) throw err(400, 1105, "Bad phone number");
        if (first != null && (first.isBlank() || first.length() > 50)) throw err(400, 1026, "Bad first name");
        if (last != null && (last.isBlank() || last.length() > 50)) throw err(400, 1027, "Bad last name");
        String[][] set = {{"email", email}, {"phoneNr", phone}, {"firstName", first}, {"lastName", last}};
        for (String[] kv : set) if (kv[1] != null) u.profile.addProperty(kv[0], kv[1].trim());
        if (c.b("optIn") != null) u.profile.addProperty("optIn", bool(b, "optIn"));
        u.acceptedPolicies |= bool(b, "acceptsPolicy");
        if (bool(b, "acceptsPolicy")) u.termsSigned = Store.termsVersion;
        if (bool(b, "acceptsCookiePolicy")) u.cookieVersion = Store.POLICY_VERSION;
        if (bool(b, "acceptsPrivacyPolicy")) u.privacyVersion = Store.POLICY_VERSION;
        return o();
    }

    private static final Map<String, String> TEXTS = Map.of("TAC", "Allmänna villkor|Terms and conditions",
            "COOKIE_POLICY", "Cookiepolicy|Cookie policy", "PRIVACY_POLICY", "Integritetspolicy|Privacy policy",
            "WALLET_FAQ", "Vanliga frågor|Frequently asked questions");

    /** The policy texts (with their version) and the FAQ, in Swedish or English. */
    private static Object richText(Call c) {
        if (!TEXTS.containsKey(c.g(2))) throw err(404, 100, "No text " + c.g(2));
        boolean sv = c.g(1).toLowerCase().startsWith("sv");
        String title = TEXTS.get(c.g(2)).split("\\|")[sv ? 0 : 1];
        return o("text", "<h2>" + title + "</h2><p>" + (c.g(2).equals("WALLET_FAQ") ? sv ? "Kort läggs till under Betalkort; PIN byts under Inställningar med BankID."
                : "Cards are added under Payment cards; the PIN is changed in Settings with BankID." : "Version " + Store.POLICY_VERSION) + "</p>");
    }

    private static Object register(Call c) {
        Store.User u = c.u();
        String device = c.device(), fingerprint = c.b("deviceFingerprint") == null ? device : c.b("deviceFingerprint");
        if (c.b("mobilePin") == null || c.b("mobilePin").isEmpty()) throw err(400, 1033, "No PIN");
        JsonObject reply = o("mobileKeysetId", UUID.randomUUID().toString(), "mobileKeys", o("transportKey", Store.randomHex(16),
                        "macKey", Store.randomHex(16), "dataEncryptionKey", Store.randomHex(16)),
                "remoteManagementUrl", c.base + "/wallet/rmgmt/", "sha256HexDeviceFingerprint", Store.hex(Store.sha256(fingerprint)));
        JsonObject d = reply.deepCopy();
        for (String k : new String[]{"deviceName", "deviceType", "tokenStorageType", "mobilePin", "rgk"}) d.add(k, c.body.get(k));
        u.devices.put(device, d);
        if (c.b("pushToken") != null && !c.b("pushToken").isEmpty()) u.rnsToken = c.b("pushToken");
        return reply;
    }

    /** The new PIN needs a signed order whose body hash (SHA-256, hex) is that of this very body. */
    private static Object changePin(Call c) {
        JsonObject d = c.u().devices.get(c.device());
        if (d == null) throw err(400, 1036, "Device not registered");
        Store.Ref r = ref(c.x.getRequestHeaders().getFirst("X-ORDER-REF"), true);
        if (!"PIN".equals(r.signType) || !r.bodyHash.equalsIgnoreCase(Store.hex(Store.sha256(c.raw))))
            throw err(400, 154, "The signed PIN change does not match");
        if (c.b("pin") == null) throw err(400, 1033, "No PIN");
        d.add("mobilePin", c.body.get("pin"));
        d.add("rgk", c.body.get("rgk"));
        return o();
    }

    private static Object pushToken(Call c, boolean rns) {
        if (c.b("pushToken") == null || c.b("pushToken").isEmpty()) throw err(400, 1129, "No push token");
        if (rns) c.u().rnsToken = c.b("pushToken");
        else c.u().pushToken = c.b("pushToken");
        return o();
    }

    private static Object graphics(int width) {
        JsonArray a = new JsonArray();
        for (String[] g : Store.GRAPHICS) {
            JsonArray bytes = new JsonArray();
            for (byte b : Store.png(g[1], width)) bytes.add(b);
            a.add(o("id", Long.parseLong(g[0]), "imageByteArray", bytes, "textColor", g[2], "fileExtension", "png"));
        }
        return o("graphics", a);
    }

    private static JsonObject card(Store.User u, String id) { return owned(u.cards, id); }

    private static Object updateCard(Call c) {
        Store.User u = c.u();
        JsonObject card = card(u, c.g(1)), b = c.body;
        if (c.b("alias") != null) card.addProperty("alias", c.b("alias"));
        if (b.has("hidden")) card.addProperty("hidden", bool(b, "hidden"));
        if (b.has("billingAddress") && b.get("billingAddress").isJsonObject()) card.add("billingAddress", b.get("billingAddress"));
        if (bool(b, "preferred")) for (JsonObject other : u.cards.values()) other.addProperty("preferred", other == card);
        return o();
    }

    private static Object redigitize(Call c) {
        for (JsonObject card : c.u().cards.values())
            if (c.g(1).equals(str(card, "cardReference"))) {
                card.add("token", Store.newToken());
                return o("card", card);
            }
        throw err(404, 1003, "No such card");
    }

    private static Object tokenHistory(Call c) {
        List<String> tokens = new ArrayList<>();
        if (c.body.has("tokens")) c.body.getAsJsonArray("tokens").forEach(e -> tokens.add(e.getAsString()));
        long since = c.b("fromTimestamp") == null ? 0 : Instant.parse(c.b("fromTimestamp")).toEpochMilli();
        JsonArray out = new JsonArray();
        for (JsonObject p : c.u().purchases)
            if (tokens.contains(str(p, "token")) && num(p, "time") >= since)
                out.add(o("merchantName", p.get("merchant"), "amount", money(num(p, "amount")), "currencyCode", p.get("currency"),
                        "transactionTimestamp", Instant.ofEpochMilli(num(p, "time")).truncatedTo(ChronoUnit.SECONDS).toString(), "tokenUniqueReference", p.get("token"),
                        "recordId", p.get("id")));
        return o("transactions", out);
    }


    private static Object cardUrl(Call c) {
        Store.User u = c.u();
        if (S.preferredAddress(u) == null) throw err(400, 1295, "A preferred delivery address is needed first");
        String session = UUID.randomUUID().toString();
        S.cardSessions.put(session, u.id);
        return o("url", c.base + "/wallet/web/addcard?session=" + session);
    }

    private static Object addCardPage(Call c) {
        if (!S.cardSessions.containsKey(c.q("session"))) return Raw.html("<p>Sessionen har gått ut.</p>");
        StringBuilder f = new StringBuilder("<h2>Lägg till kort</h2><form method=\"post\" action=\"addcard\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + c.q("session") + "\">");
        for (String[] in : new String[][]{{"holder", "Namn på kortet"}, {"pan", "Kortnummer"}, {"month", "Giltigt till, månad"},
                {"year", "Giltigt till, år"}, {"cvc", "CVC"}})
            f.append("<p>").append(in[1]).append("<br><input name=\"").append(in[0]).append("\"></p>");
        return Raw.html(f + "<button type=\"submit\">Lägg till</button></form>");
    }

    /** Checks the card (Luhn, expiry not passed, CVC) and goes to the result URL the app watches for. */
    private static Object addCardSubmit(Call c) {
        Map<String, String> f = c.form;
        String done = c.base + "/wallet/web/addcard/result?", pan = f.getOrDefault("pan", "").replaceAll("[ -]", "");
        String holder = f.getOrDefault("holder", "").trim();
        Integer userId = S.cardSessions.get(f.get("session"));
        int month, year;
        try {
            month = Integer.parseInt(f.get("month").trim());
            year = Integer.parseInt(f.get("year").trim());
            year += year < 100 ? 2000 : 0;
        } catch (Exception e) {
            month = year = 0;
        }
        LocalDate now = LocalDate.now(ZoneOffset.UTC);
        if (userId == null || holder.isEmpty() || !pan.matches("[0-9]{12,19}") || !Store.luhn(pan) || month < 1 || month > 12
                || year * 12 + month < now.getYear() * 12 + now.getMonthValue() || !f.getOrDefault("cvc", "").matches("[0-9]{3,4}"))
            return new Raw(303, "text/plain", new byte[0], done + "cardFailure=1");
        String brand = Store.brand(pan);
        JsonObject card = S.addCard(S.users.get(userId), holder, pan, month, year, brand, brand.matches("MASTERCARD|MAESTRO") ? 2 : 1);
        card.addProperty("provisioned", false); // the user's own card, not one the issuer provisioned: it may be deleted
        S.cardSessions.remove(f.get("session"));
        return new Raw(303, "text/plain", new byte[0], done + "cardSuccess=1&cardId=" + card.get("id") + "&cardType=" + brand);
    }

    private static Object checkoutData(Call c) {
        Store.User u = c.u();
        JsonObject k = u.checkout, selected = null;
        if (k == null) throw err(400, 123, "No purchase waiting");
        ref(c.q("authReference"), false);
        k.addProperty("authReference", c.q("authReference"));
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject card : u.cards.values())
            if (!bool(card, "hidden")) {
                cards.add(card);
                if (selected == null || bool(card, "preferred")) selected = card;
            }
        return o("cards", arr(cards), "shippingAddresses", arr(u.addresses.values()), "amount", k.get("amount"), "currency", k.get("currency"),
                "merchantName", k.get("merchantName"), "selectedCard", selected, "selectedShippingAddress", S.preferredAddress(u),
                "availableCardTypes", k.get("availableCardTypes"), "suppressShippingAddress", k.get("suppressShippingAddress"),
                "showCardBrandLogoOnCards", true, "hideCardBrandLogoOnProvisionedCards", false);
    }

    /** Pays the identified purchase with a card the merchant takes; a credit card needs the credit. */
    private static Object checkout(Call c) {
        Store.User u = c.u();
        JsonObject k = u.checkout;
        if (k == null) throw err(400, 123, "No purchase waiting");
        if (c.b("authReference") == null || !c.b("authReference").equals(str(k, "authReference"))) throw err(400, 122, "Purchase not identified");
        JsonObject card = card(u, c.b("selectedCardId") == null ? "0" : c.b("selectedCardId"));
        if (!k.getAsJsonArray("availableCardTypes").contains(card.get("cardType"))) throw err(400, 1003, "The merchant does not take this card");
        long address = c.b("selectedShippingAddressId") == null ? 0 : num(c.body, "selectedShippingAddressId"), amount = num(k, "amount");
        if (!bool(k, "suppressShippingAddress") && !u.addresses.containsKey(address)) throw err(400, 1080, "Bad delivery address");
        if (card.has("creditAvailable")) {
            if (num(card, "creditAvailable") < amount) throw err(400, 132, "Insufficient funds");
            card.addProperty("creditAvailable", num(card, "creditAvailable") - amount);
        }
        u.purchases.add(o("id", UUID.randomUUID().toString(), "cardId", card.get("id"), "token", card.getAsJsonObject("token")
                        .get("tokenUniqueReference"), "accountNumber", card.get("accountNumber"), "amount", amount * 100,
                "currency", k.get("currency"), "merchant", k.get("merchantName"), "time", Store.now()));
        u.checkout = null;
        return o();
    }

    /** The merchant side: a purchase waiting for the user (sync says checkoutAvailable) and its push. */
    private static Object merchantCheckout(Call c) {
        JsonObject b = c.body;
        Store.User u = c.b("ssn") != null ? S.bySsn.get(c.b("ssn")) : S.users.get(b.has("personId") ? b.get("personId").getAsInt() : 0);
        if (u == null) throw err(404, 1006, "Unknown customer");
        if (!b.has("amount") || num(b, "amount") <= 0) throw err(400, 1007, "Bad amount");
        if (c.b("currency") == null || !c.b("currency").matches("[A-Z]{3}")) throw err(400, 1008, "Bad currency");
        if (c.b("merchantName") == null || c.b("merchantName").isBlank()) throw err(400, 1042, "Bad merchant name");
        if (b.has("availableCardTypes")) for (JsonElement t : b.getAsJsonArray("availableCardTypes"))
            if (!t.getAsString().matches("VISA|MASTERCARD|AMEX|DISCOVER|JCB|DINERS|MAESTRO|OTHER")) throw err(400, 1003, "Bad card type " + t);
        u.checkout = o("checkoutId", UUID.randomUUID().toString(), "amount", num(b, "amount"), "currency", c.b("currency"),
                "merchantName", c.b("merchantName"), "suppressShippingAddress", bool(b, "suppressShippingAddress"),
                "availableCardTypes", b.has("availableCardTypes") ? b.get("availableCardTypes") : o("t", List.of("VISA", "MASTERCARD", "MAESTRO")).get("t"));
        String push = S.push(u, "CHECKOUT", c.b("merchantName"), "Godkänn köpet i plånboken", o("ssn", u.ssn));
        return o("checkoutId", u.checkout.get("checkoutId"), "pushNotificationId", push);
    }

    /** The issuer changes a token's status (card lost, found again): stores the TOKENSTATUS push the app fetches by id. */
    private static Object tokenStatus(Call c) {
        String tur = c.b("tokenUniqueReference"), status = c.b("tokenStatus");
        for (Store.User u : S.users.values())
            for (JsonObject card : u.cards.values())
                if (card.getAsJsonObject("token").get("tokenUniqueReference").getAsString().equals(tur)) {
                    card.getAsJsonObject("token").addProperty("status", status);
                    return o("pushNotificationId", S.push(u, "TOKENSTATUS", "Kortet " + str(card, "truncatedCardNr"), status,
                            o("tokenUniqueReference", tur, "tokenStatus", status)));
                }
        throw err(404, 1003, "No such token");
    }

    private static Object saveAddress(Call c, Long id) {
        Store.User u = c.u();
        JsonObject a = c.body.has("shippingAddress") ? c.body.getAsJsonObject("shippingAddress").deepCopy() : o();
        JsonObject addr = a.has("address") ? a.getAsJsonObject("address") : o();
        if (str(a, "recipientName") == null || str(a, "recipientName").isBlank()) throw err(400, 1205, "Bad name");
        if (str(addr, "street") == null || str(addr, "street").isBlank()) throw err(400, 1213, "Bad street");
        if (str(addr, "zip") == null || !str(addr, "zip").matches("[0-9A-Za-z -]{3,10}")) throw err(400, 1030, "Bad postal code");
        if (str(addr, "city") == null || str(addr, "city").isBlank()) throw err(400, 1029, "Bad city");
        if (str(addr, "country") == null || !str(addr, "country").matches("[A-Za-z]{2}")) throw err(400, 1079, "Bad country");
        if (id != null && !u.addresses.containsKey(id)) throw err(404, 1028, "No such address");
        long key = id == null ? S.ids.incrementAndGet() : id;
        boolean preferred = bool(a, "preferred") || u.addresses.isEmpty() || (u.addresses.size() == 1 && id != null);
        if (preferred) for (JsonObject other : u.addresses.values()) other.addProperty("preferred", false);
        a.addProperty("id", key);
        a.addProperty("preferred", preferred);
        a.addProperty("available", true);
        if (str(a, "displayName") == null) a.addProperty("displayName", str(a, "recipientName") + ", " + str(addr, "street"));
        u.addresses.put(key, a);
        return o();
    }

    private static Object deleteAddress(Call c) {
        Store.User u = c.u();
        JsonObject a = u.addresses.remove(Long.parseLong(c.g(1)));
        if (a == null) throw err(404, 1028, "No such address");
        if (bool(a, "preferred") && !u.addresses.isEmpty()) u.addresses.values().iterator().next().addProperty("preferred", true);
        return o();
    }


    private static String[] loyaltyType(String id) {
        for (String[] t : Store.LOYALTY_TYPES) if (t[0].equals(id)) return t;
        throw err(400, 100, "Unknown card type");
    }

    private static String loyaltyNr(String[] t, String nr) {
        if (nr == null || nr.isBlank() || (!t[3].equals("0") && !nr.matches("[0-9]{" + t[3] + "}"))) throw err(400, 1003, "Bad card number for " + t[1]);
        return nr.trim();
    }

    private static JsonObject loyaltyTypeJson(String[] t) {
        return o("id", Integer.parseInt(t[0]), "name", t[1], "barcodeType", t[2]);
    }

    private static Object addLoyalty(Call c) {
        Store.User u = c.u();
        String[] t = loyaltyType(c.b("appCardTypeId"));
        long id = S.ids.incrementAndGet();
        u.loyalty.put(id, o("id", id, "cardNr", loyaltyNr(t, c.b("cardNr")), "loyaltyCardType", loyaltyTypeJson(t)));
        return o();
    }

    private static JsonObject owned(Map<Long, JsonObject> m, String id) {
        JsonObject j = m.get(Long.parseLong(id));
        if (j == null) throw err(404, 1003, "No such card");
        return j;
    }

    private static Object removed(Map<Long, JsonObject> m, String id) {
        m.remove(num(owned(m, id), "id"));
        return o();
    }

    private static Object addGift(Call c) {
        Store.User u = c.u();
        String nr = c.b("cardNr") == null ? "" : c.b("cardNr").replace(" ", "");
        String[] ch = null;
        for (String[] x : Store.GIFT_CHAINS) if (x[1].equals(c.b("chainId")) || x[0].equals(c.b("chainId"))) ch = x;
        if (ch == null) throw err(400, 100, "Unknown chain");
        if (!nr.matches("[0-9]{8,19}")) throw err(400, 1003, "Bad gift card number");
        for (JsonObject g : u.gift.values()) if (nr.equals(str(g, "cardNr"))) throw err(400, 1003, "Gift card already added");
        int total = 100 * (1 + nr.chars().map(d -> d - '0').sum() % 10);
        long id = S.ids.incrementAndGet();
        u.gift.put(id, o("id", id, "cardNr", nr, "chainId", ch[1], "name", ch[2], "fillDate", LocalDate.now(ZoneOffset.UTC).toString(),
                "expireDate", LocalDate.now(ZoneOffset.UTC).plusYears(1).toString(), "totalAmount", total, "usableAmount", (double) total));
        return o();
    }


    private static String[] type(String urlId) {
        String[] t = Store.cardType(urlId);
        if (t == null) throw err(404, 100, "Unknown product " + urlId);
        return t;
    }

    private static JsonObject account(Store.User u, String urlId) {
        for (JsonObject a : u.accounts.values()) if (urlId.equalsIgnoreCase(str(a, "authorizedBankProductId"))) return a;
        return null;
    }

    /** Age from a Swedish personal number (YYYYMMDDNNNN or YYMMDDNNNN); -1 if none. */
    private static int age(Store.User u) {
        try {
            String s = u.ssn.length() == 10 ? (Integer.parseInt(u.ssn.substring(0, 2)) > LocalDate.now().getYear() % 100 ? "19" : "20") + u.ssn : u.ssn;
            LocalDate born = LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6, 8)) % 60);
            return Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    /** An offer for adults without this account; the older, the more (5 000 to 50 000). */
    private static Object offer(Call c, String urlId) {
        Store.User u = c.u();
        int age = age(u);
        boolean offer = account(u, type(urlId)[2]) == null && age >= 18;
        return o("offer", offer, "amount", offer ? Math.min(50000, (age - 18) * 1000 + 5000) / 5000 * 5000 : 0);
    }

    private static List<JsonObject> options(String... labelValue) {
        JsonArray opts = new JsonArray();
        for (int i = 0; i < labelValue.length; i += 2) opts.add(o("label", labelValue[i], "value", labelValue[i + 1], "checked", false));
        return List.of(o("option", opts));
    }

    private static JsonObject field(String name, String type, String label, Object... more) {
        JsonObject f = o(more);
        f.addProperty("name", name);
        f.addProperty("type", type);
        f.addProperty("label", label);
        f.addProperty("mandatory", !type.matches("heading|hidden"));
        return f;
    }

    private static Object applicationForm(Call c) {
        String[] t = type(c.g(1));
        boolean raise = "true".equals(c.q("is_limit_increase"));
        JsonObject acct = account(c.u(), t[2]);
        if (raise && acct == null) throw err(404, 1031, "No account to raise");
        int from = raise ? acct.get("approvedCredit").getAsInt() + 5000 : 5000;
        int desired = c.q("desired_amount") == null ? 10000 : Integer.parseInt(c.q("desired_amount"));
        String[] amounts = new String[20];
        for (int i = 0; i < 10; i++) {
            amounts[2 * i] = from + 5000 * i + " kr";
            amounts[2 * i + 1] = String.valueOf(from + 5000 * i);
        }
        List<JsonObject> f = new ArrayList<>(List.of(field("title", "heading", (raise ? "Höj krediten på " : "Ansök om ") + t[0]),
                field("amount", "list", "Kreditbelopp", "unit", "SEK", "options", options(amounts),
                        "defaultValue", String.valueOf(Math.max(from, Math.min(desired, from + 45000)) / 5000 * 5000)),
                field("monthlyIncome", "integer", "Månadsinkomst före skatt", "unit", "SEK", "min", 0, "max", 1000000),
                field("housingCost", "integer", "Boendekostnad per månad", "unit", "SEK", "min", 0, "max", 100000),
                field("employment", "radio", "Sysselsättning", "options", options("Tillsvidareanställd", "FULL_TIME",
                        "Visstidsanställd", "TEMPORARY", "Egen företagare", "SELF_EMPLOYED", "Student", "STUDENT",
                        "Pensionär", "RETIRED", "Arbetssökande", "UNEMPLOYED"))));
        if (!raise) {
            f.add(field("email", "text", "E-post", "length", 50, "format", EMAIL, "formatMessage", "Ange en giltig e-postadress"));
            f.add(field("mobile", "text", "Mobilnummer", "length", 16, "format", PHONE, "formatMessage", "Ange ett giltigt mobilnummer"));
        }
        f.add(field(raise ? "accountNumber" : "productId", "hidden", null, "defaultValue", raise ? str(acct, "accountNumber") : t[2]));
        f.add(field("consent", "confirmation", "Jag har läst villkoren och SEKKI-informationen", "options", options("Jag godkänner", "true")));
        return o("formElementList", f);
    }

    /**
     * The decision from the submitted values: the limit is three times income after housing (capped);
     * no work, low income or too small a limit is a no; over 50 000 without steady work goes to a person.
     */
    private static Object submit(Call c, boolean raise) {
        Store.User u = c.u();
        String[] t = type(c.g(1));
        Map<String, String> v = new HashMap<>();
        if (c.body.has("resursFormKeyPairList"))
            for (JsonElement e : c.body.getAsJsonArray("resursFormKeyPairList")) v.put(str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "value"));
        JsonObject acct = account(u, t[2]);
        if (raise && acct == null) throw err(404, 1031, "No account to raise");
        if (!raise && acct != null) throw err(500, 100, "There is already an account for " + t[0]);
        if (!"true".equals(v.get("consent"))) throw err(400, 1285, "The terms must be accepted");
        int amount, income, housing;
        try {
            amount = Integer.parseInt(v.get("amount"));
            income = Integer.parseInt(v.get("monthlyIncome"));
            housing = Integer.parseInt(v.get("housingCost"));
        } catch (Exception e) {
            throw err(400, 118, "Amount, income and housing cost are needed");
        }
        if (amount <= 0) throw err(400, 1007, "Bad amount");
        String work = v.getOrDefault("employment", "");
        int max = Math.min(raise ? 150000 : 100000, Math.max(0, (income - housing) * 3) / 1000 * 1000);
        String decision = work.equals("UNEMPLOYED") || income < 10000 || max < 5000 || (raise && max <= acct.get("approvedCredit").getAsInt())
                ? "REJECTED" : amount > 50000 && !work.matches("FULL_TIME|RETIRED") ? "MANUAL_INSPECTION" : "APPROVED";
        int id = (int) S.ids.incrementAndGet();
        JsonObject app = o("applicationId", id, "personId", u.id, "urlId", t[2], "limitIncrease", raise, "decision", decision,
                "status", "DECIDED", "requestedLimit", amount, "selectedCreditLimit", amount, "governmentId", u.ssn,
                "approvedLimit", decision.equals("APPROVED") ? Math.min(amount, max) : 0, "timeOfCreation", Instant.now().toString(),
                "signed", false, "accountNbr", acct == null ? null : acct.get("accountNumber"));
        S.applications.put(id, app);
        return app;
    }

    private static JsonObject application(Call c, String id) {
        JsonObject a = S.applications.get(Integer.parseInt(id));
        if (a == null || a.get("personId").getAsInt() != c.u().id) throw err(404, 122, "No such application");
        return a;
    }

    private static Object signApplication(Call c) {
        JsonObject a = application(c, c.q("application_id"));
        if (!"APPROVED".equals(str(a, "decision"))) throw err(400, 126, "The application is not approved");
        Store.Ref r = new Store.Ref();
        r.kind = "SIGN_APPLICATION";
        r.personId = c.u().id;
        String ref = UUID.randomUUID().toString();
        S.refs.put(ref, r);
        a.addProperty("signRef", ref);
        return o("agreement", "Kredit " + a.get("approvedLimit") + " SEK, " + str(a, "urlId"),
                "signURL", c.base + "/wallet/web/redirect?reference=" + ref, "autoStartToken", ref);
    }

    /** After signing: opens the account with its card (credit = the approved limit), or raises the limit. */
    private static Object finishApplication(Call c, boolean raise) {
        Store.User u = c.u();
        JsonObject a = application(c, c.g(1));
        if (a.get("limitIncrease").getAsBoolean() != raise || !a.has("signRef") || bool(a, "signed"))
            throw new ApiError(400, 100, "Application not signed", o("signed", false, "subErrors", "Ansökan är inte signerad"));
        int limit = a.get("approvedLimit").getAsInt();
        String[] t = Store.cardType(str(a, "urlId"));
        if (raise) {
            JsonObject acct = account(u, t[2]);
            long more = limit - num(acct, "approvedCredit");
            acct.addProperty("approvedCredit", limit);
            for (JsonObject card : u.cards.values())
                if (acct.get("accountNumber").equals(card.get("accountNumber"))) {
                    card.addProperty("creditTotal", limit);
                    card.addProperty("creditAvailable", num(card, "creditAvailable") + more);
                }
        } else {
            String pan = "5" + String.format("%014d", Math.floorMod(Store.RANDOM.nextLong(), 100000000000000L));
            for (int d = 0; d < 10; d++) if (Store.luhn(pan + d)) { pan += d; break; }
            String first = str(u.profile, "firstName"), name = first == null ? "Kortinnehavare" : first + " " + str(u.profile, "lastName");
            LocalDate exp = LocalDate.now(ZoneOffset.UTC).plusYears(3);
            JsonObject card = S.addCard(u, name, pan, exp.getMonthValue(), exp.getYear(), t[1].equals("MEMBER") ? "OTHER" : "MASTERCARD", Long.parseLong(t[3]));
            String number = String.format("%010d", Math.floorMod(Store.RANDOM.nextLong(), 10000000000L));
            for (String k : new String[]{"creditTotal", "creditAvailable"}) card.addProperty(k, limit);
            card.addProperty("accountNumber", number);
            card.addProperty("creditCurrencyCode", "SEK");
            card.addProperty("bonusPoints", 0);
            u.accounts.put(number, o("accountNumber", number, "cardType", t[5], "authorizedBankProductName", t[0],
                    "authorizedBankProductId", t[2], "cardHolder", name, "approvedCredit", limit, "cardNumber", card.get("truncatedCardNr"),
                    "createdDate", Store.now(), "state", "ACTIVE"));
            a.addProperty("accountNbr", number);
        }
        a.addProperty("signed", true);
        a.addProperty("status", "SIGNED");
        a.addProperty("timeOfSigning", Instant.now().toString());
        return a;
    }


    private static List<JsonObject> monthPurchases(Call c) {
        if (!c.u().accounts.containsKey(c.g(1))) throw err(404, 122, "No such account");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : c.u().purchases) {
            ZonedDateTime t = Instant.ofEpochMilli(num(p, "time")).atZone(ZoneOffset.UTC);
            if (c.g(1).equals(str(p, "accountNumber")) && t.getYear() == Integer.parseInt(c.g(2)) && t.getMonthValue() == Integer.parseInt(c.g(3)))
                out.add(p);
        }
        return out;
    }

    private static Object accounts(Call c) {
        Store.User u = c.u();
        if (u.accounts.isEmpty()) throw err(500, 1031, "No accounts");
        JsonArray out = new JsonArray();
        for (JsonObject a : u.accounts.values()) {
            JsonObject j = a.deepCopy();
            long total = num(a, "approvedCredit"), usable = total;
            for (JsonObject card : u.cards.values()) if (a.get("accountNumber").equals(card.get("accountNumber"))) usable = num(card, "creditAvailable");
            j.addProperty("approvedCredit", String.valueOf(total));
            j.addProperty("usableCreditAmount", String.valueOf(usable));
            j.addProperty("usedCreditAmount", String.valueOf(total - usable));
            out.add(j);
        }
        return o("accounts", out);
    }

    private static Object transactions(Call c) {
        JsonArray t = new JsonArray();
        for (JsonObject p : monthPurchases(c))
            t.add(o("type", "PURCHASE", "name", p.get("merchant"), "formattedAmount", "-" + money(num(p, "amount")) + " " + str(p, "currency"),
                    "transactionDate", num(p, "time")));
        return o("subAccount", List.of(o("accountTransactions", t)));
    }

    private static Object statement(Call c) {
        List<JsonObject> ps = monthPurchases(c);
        if (ps.isEmpty()) throw err(404, 100, "No statement for " + c.g(2) + "-" + c.g(3));
        List<String> lines = new ArrayList<>();
        long sum = 0;
        for (JsonObject p : ps) {
            lines.add(Instant.ofEpochMilli(num(p, "time")).toString().substring(0, 10) + "   " + str(p, "merchant") + "   -" + money(num(p, "amount")) + " " + str(p, "currency"));
            sum += num(p, "amount");
        }
        String ocr = c.g(1) + c.g(2) + c.g(3);
        lines.addAll(List.of("Att betala: " + money(sum) + " SEK", "OCR: " + ocr));
        byte[] pdf = Store.pdf("Kontoutdrag " + c.g(2) + "-" + c.g(3) + ", konto " + c.g(1), lines);
        return o("accountStatements", List.of(o("accountNumber", c.g(1), "subAccountNumber", "1", "accountStatementNumber", c.g(2) + c.g(3),
                "ocrNumber", ocr, "subAccountState", "ACTIVE", "pdfAsBase64", Base64.getEncoder().encodeToString(pdf))));
    }

    /** SEKKI (annuity over 24 months at 19.9 %) and general terms of a product, as PDF. */
    private static Object document(Call c) {
        int amount = c.q("amount") == null ? 10000 : Integer.parseInt(c.q("amount"));
        double r = 0.199 / 12, monthly = amount * r / (1 - Math.pow(1 + r, -24));
        List<String> lines = c.g(1).equals("sekki") ? List.of("Kreditbelopp " + amount + " SEK, ränta 19,90 %",
                String.format(Locale.ROOT, "24 månader à %.2f SEK", monthly)) : List.of("Krediten gäller tills vidare.", "Årsavgift 0 SEK, ränta 19,90 %.");
        return new Raw(200, "application/pdf", Store.pdf(c.g(1).toUpperCase() + " - " + type(c.g(2))[0], lines), null);
    }

    static {
        on("POST", "m", "{W}/user/bankid/identify", c -> newRef(c, "IDENTIFY", null));
        on("POST", "m", "{W}/user/bankid/authenticate", BackendServer::authenticate);
        on("POST", "m", "{W}/user/bankid/sign", c -> newRef(c, "SIGN", null));
        on("POST", "m", "{W}/user/bankid/signRequest", c -> newRef(c, "SIGN_REQUEST", null));
        on("POST", "m", "{W}/user/bankid/authenticate/checkout", BackendServer::authenticateCheckout);
        on("POST", "m", "{W}/user/redirect/identify/{p}", c -> newRef(c, "IDENTIFY", c.g(1)));
        on("POST", "m", "{W}/user/redirect/authenticate", BackendServer::authenticate);
        on("POST", "m", "{W}/user/redirect/sign/{p}", c -> newRef(c, "SIGN", c.g(1)));
        on("POST", "m", "{W}/user/redirect/signRequest/{p}", c -> newRef(c, "SIGN_REQUEST", c.g(1)));
        on("POST", "m", "{W}/user/redirect/authenticate/checkout", BackendServer::authenticateCheckout);
        // Any reference this server has handed out gets the success page at once, with no
        // identification step, and the authenticate routes then accept that order without further
        // checks. With the real BankID service, an order only completes after the person confirms
        // it in the BankID app.
        on("GET", "web", "redirect", c -> Raw.html(!S.refs.containsKey(c.q("reference")) ? "<p>Okänd order.</p>"
                : "<p>Legitimering klar.</p><p><a href=\"ralvavio://auth_success\">Fortsätt</a></p><script>location.href='ralvavio://auth_success';</script>"));
        on("PUT", "m", "{W}/user/", c -> profile(c, true));
        on("PUT", "m", "{W}/user/profile", c -> profile(c, false));
        on("GET", "m", "{W}/user/", c -> o("user", Store.userJson(c.u())));
        on("GET", "m", "{W}/richtext/{lang}/{type}", BackendServer::richText);
        on("POST", "m", "{W}/user/hce/register", BackendServer::register);
        on("DELETE", "m", "{W}/user/hce/unregister", c -> {
            if (c.u().devices.remove(c.device()) == null) throw err(404, 1036, "Device not registered");
            return o();
        });
        on("POST", "m", "{W}/user/hce/pin", BackendServer::changePin);
        on("GET", "m", "{W}/config", c -> o("displayOptIn", true, "hideCardBrandLogoOnProvisionedCards", false, "activateHideCards", true,
                "showCardBrandLogoOnCards", true));
        on("GET", "m", "{W}/config/pkCertificate", c -> o("certificateData", pinCertificatePem));
        on("GET", "m", "{W}/card/graphics", c -> graphics(344));
        on("GET", "m", "{W}/card/graphics/url", c -> graphics(c.q("width") == null ? 344 : Integer.parseInt(c.q("width"))));
        on("POST", "m", "{W}/user/push/token", c -> pushToken(c, false));
        on("PUT", "m", "{W}/user/hce/updateRnsInfo", c -> pushToken(c, true));
        on("GET", "m", "{W}/user/push/{guid}", c -> {
            if (!c.u().pushes.containsKey(c.g(1))) throw err(404, 100, "No such message");
            return c.u().pushes.get(c.g(1));
        });
        on("GET", "m", "{W}/user/hce/redigitalizeCard/{ref}", BackendServer::redigitize);
        on("POST", "m", "{W}/transactionhistory/hce/tokens", BackendServer::tokenHistory);
        on("GET", "m", "{W}/user/hce/sync", c -> o("user", Store.userJson(c.u()), "checkoutAvailable", c.u().checkout != null,
                "eligibilitySuccessful", c.u().devices.containsKey(str(c.appInfo, "btMacId")), "missingInfo", Store.missingInfo(c.u())));
        on("GET", "m", "{W}/card/addCard", BackendServer::cardUrl);
        on("GET", "web", "addcard", BackendServer::addCardPage);
        on("POST", "web", "addcard", BackendServer::addCardSubmit);
        on("GET", "web", "addcard/result", c -> Raw.html(c.q("cardSuccess") != null ? "<p>Kortet är tillagt.</p>" : "<p>Kortet kunde inte läggas till.</p>"));
        on("DELETE", "m", "{W}/card/{id}", c -> removed(c.u().cards, c.g(1)));
        on("PUT", "m", "{W}/card/{id}", BackendServer::updateCard);
        on("GET", "m", "{W}/checkout", BackendServer::checkoutData);
        on("POST", "m", "{W}/checkout", BackendServer::checkout);
        on("DELETE", "m", "{W}/checkout", c -> {
            if (c.u().checkout == null) throw err(404, 123, "No purchase waiting");
            c.u().checkout = null;
            return o();
        });
        on("POST", "merchant", "checkout", BackendServer::merchantCheckout);
        on("POST", "merchant", "token/status", BackendServer::tokenStatus);
        on("POST", "merchant", "terms", c -> {
            Store.termsVersion++;
            return o();
        });
        // a status code (device locked 1117, upgrade 1302/1303; 0 clears) answered to the user's calls
        on("PUT", "merchant", "user/{id}/demand", c -> {
            Store.User u = S.users.get(Integer.parseInt(c.g(1)));
            if (u == null) throw err(404, 1006, "Unknown user");
            u.demand = c.body.get("statusCode").getAsInt();
            return o();
        });
        // the tokens the user's pushes are addressed to
        on("GET", "merchant", "user/{id}/tokens", c -> {
            Store.User u = S.users.get(Integer.parseInt(c.g(1)));
            if (u == null) throw err(404, 1006, "Unknown user");
            return o("pushToken", u.pushToken, "rnsToken", u.rnsToken);
        });
        on("POST", "m", "{W}/shippingaddress", c -> saveAddress(c, null));
        on("PUT", "m", "{W}/shippingaddress/{id}", c -> saveAddress(c, Long.parseLong(c.g(1))));
        on("DELETE", "m", "{W}/shippingaddress/{id}", BackendServer::deleteAddress);
        on("GET", "m", "{W}/user/loyaltycards/types", c -> {
            List<JsonObject> types = new ArrayList<>();
            for (String[] t : Store.LOYALTY_TYPES) types.add(loyaltyTypeJson(t));
            return o("loyaltyCardTypes", types);
        });
        on("GET", "m", "{W}/user/loyaltycards", c -> o("loyaltyCards", arr(c.u().loyalty.values())));
        on("POST", "m", "{W}/user/loyaltycards", BackendServer::addLoyalty);
        on("PUT", "m", "{W}/user/loyaltycards/{id}", c -> {
            JsonObject card = owned(c.u().loyalty, c.g(1));
            card.addProperty("cardNr", loyaltyNr(loyaltyType(str(card.getAsJsonObject("loyaltyCardType"), "id")), c.b("cardNr")));
            return o();
        });
        on("DELETE", "m", "{W}/user/loyaltycards/{id}", c -> removed(c.u().loyalty, c.g(1)));
        on("GET", "r", "giftcard/{W}/chains", c -> {
            List<JsonObject> chains = new ArrayList<>();
            for (String[] ch : Store.GIFT_CHAINS) chains.add(o("id", Integer.parseInt(ch[0]), "chainId", ch[1], "name", ch[2], "barcodeType", ch[3], "cdnId", ch[1]));
            return o("giftCardChains", chains);
        });
        on("GET", "r", "giftcard/{W}/{lang}", c -> o("giftCards", arr(c.u().gift.values())));
        on("POST", "r", "giftcard/{W}/{lang}", BackendServer::addGift);
        on("DELETE", "r", "giftcard/{W}/{id}", c -> removed(c.u().gift, c.g(1)));
        on("GET", "r", "credit/{W}/application/getOffer/{urlId}", c -> offer(c, c.g(1)));
        on("GET", "r", "{W}/credit/wallet/{mp}/application/offer/{urlId}", c -> offer(c, c.g(2)));
        on("GET", "r", "credit/{W}/application/generalTerms/{urlId}", c -> o("terms", List.of(
                o("documentName", "Allmänna villkor", "documentUrl", c.base + "/wallet/web/doc/terms_" + type(c.g(1))[2] + ".pdf"))));
        on("GET", "r", "credit/{W}/application/sekki/{urlId}", c -> o("documentUrl",
                c.base + "/wallet/web/doc/sekki_" + type(c.g(1))[2] + ".pdf?amount=" + Integer.parseInt(c.q("amount"))));
        on("GET", "web", "doc/(sekki|terms)_([^/]+)\\.pdf", BackendServer::document);
        on("GET", "web", "img/([1-5])\\.png", c -> new Raw(200, "image/png", Store.png(Store.GRAPHICS[Integer.parseInt(c.g(1)) - 1][1], 344), null));
        on("GET", "r", "credit/{W}/application/{urlId}", BackendServer::applicationForm);
        on("POST", "r", "credit/{W}/application/submit/limit_increase/{urlId}", c -> submit(c, true));
        on("POST", "r", "credit/{W}/application/submit/{urlId}", c -> submit(c, false));
        on("POST", "r", "credit/{W}/application/sign/{urlId}", BackendServer::signApplication);
        on("POST", "r", "credit/{W}/application/register/{id}", c -> finishApplication(c, false));
        on("POST", "r", "credit/{W}/application/verify/limit_increase/{id}", c -> finishApplication(c, true));
        on("GET", "r", "{W}/credit/wallet/{mp}/application/status/{urlId}", c -> application(c, c.q("application_id")));
        on("GET", "r", "cardtype/{W}/extrainfo", c -> {
            List<JsonObject> types = new ArrayList<>();
            for (String[] t : Store.CARD_TYPES)
                types.add(o("displayName", t[0], "appCardType", t[1], "urlId", t[2], "allowCreditIncrease", Boolean.parseBoolean(t[4]),
                        "allowApplyForCard", Boolean.parseBoolean(t[4]), "cardGraphicId", Integer.parseInt(t[3]),
                        "graphic", o("id", Integer.parseInt(t[3]), "url", c.base + "/wallet/web/img/" + t[3] + ".png")));
            return o("cardType", types);
        });
        on("GET", "r", "transactionHistory/wallet/{v}/customer/{cc}", c -> Store.userJson(c.u()));
        on("PUT", "r", "transactionHistory/wallet/{v}/customer/{cc}", c -> profile(c, false));
        on("GET", "r", "transactionHistory/wallet/{v}/customer/{cc}/accounts", BackendServer::accounts);
        on("GET", "r", "transactionHistory/wallet/[^/]+/[^/]+/account/{a}/transactions/{y}/{m}", BackendServer::transactions);
        on("GET", "r", "transactionHistory/wallet/[^/]+/[^/]+/account/{a}/statement/{y}/{m}", BackendServer::statement);
        on("GET", "r", "transactionHistory/wallet/[^/]+/customer/[^/]+/account/{a}/statement/{y}/{m}/check",
                c -> o("hasStatements", !monthPurchases(c).isEmpty()));
    }
}
