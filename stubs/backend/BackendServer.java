// Stand-in for the wallet backend (the real one can't be had): an HTTPS JSON server on loopback
// serving the app's mobile API (<partner>/wallet/rest/mobile/v2/), its credit/transaction/gift-card
// API (<partner>/wallet/rest/resurs/v1/), the web pages the app opens (<partner>/wallet/web/) and a
// merchant call that starts a purchase. State lives in Store, per user (X-APPINFO personId).
package backend;

import static backend.Store.arr;
import static backend.Store.o;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer implements HttpHandler {

    private static final Store S = new Store();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static final String[] APIS = {"/wallet/rest/mobile/v2/", "m", "/wallet/rest/resurs/v1/", "r",
            "/wallet/web/", "web", "/wallet/rest/merchant/", "merchant"};
    private static final String EMAIL = "[a-zA-Z0-9\\.\\-_]{1,50}@[A-Za-z0-9\\.]{1,50}\\.[A-Za-z]{2,4}";
    private static final String PHONE = "\\+?[0-9]{6,15}";
    private static HttpsServer server;
    private static String pinCertificatePem;

    public static void main(String[] args) {
        start(port());
        System.out.println("Backend stand-in on https://127.0.0.1:" + port());
    }

    /** Port from -Dbackend.port, else $BACKEND_PORT, else 8443 (the app's server URL strings). */
    public static int port() {
        return Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8443"));
    }

    public static void ensureStarted() {
        start(port());
    }

    /** Starts once; a port already bound (another copy of this class serving it) is left as is. */
    public static synchronized void start(int port) {
        if (server != null) return;
        try {
            char[] pw = setting("backend.keystorePassword", "BACKEND_KEYSTORE_PASSWORD", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(setting("backend.keystore", "BACKEND_KEYSTORE", "target/backend-tls.p12"))) {
                ks.load(in, pw);
            }
            Certificate pin = ks.getCertificate("pin");
            pinCertificatePem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pin.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            KeyStore tls = KeyStore.getInstance("PKCS12");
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
            // served already
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    private static String setting(String property, String env, String def) {
        String v = System.getProperty(property);
        if (v == null) v = System.getenv(env);
        return v == null ? def : v;
    }

    // Plumbing ---------------------------------------------------------------------------------

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    record Route(String method, String api, Pattern path, Handler h) {
    }

    record Raw(int status, String type, byte[] data, String location) {
        static Raw html(String body) {
            return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body
                    + "</body></html>").getBytes(StandardCharsets.UTF_8), null);
        }

        static Raw redirect(String location) {
            return new Raw(303, "text/plain", new byte[0], location);
        }
    }

    static final class ApiError extends RuntimeException {
        final int http, code;
        final JsonObject extra;

        ApiError(int http, int code, String message, JsonObject extra) {
            super(message);
            this.http = http;
            this.code = code;
            this.extra = extra;
        }
    }

    static ApiError err(int http, int code, String message) {
        return new ApiError(http, code, message, null);
    }

    static final class Call {
        String method, path, base;
        Matcher m;
        JsonObject body = new JsonObject(), appInfo = new JsonObject();
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        HttpExchange x;

        String g(int i) {
            return m.group(i);
        }

        String q(String k) {
            return query.get(k);
        }

        int personId() {
            return appInfo.has("personId") ? appInfo.get("personId").getAsInt() : 0;
        }

        String device() {
            String d = str(appInfo, "btMacId");
            if (d == null) throw err(400, 1036, "Unknown device");
            return d;
        }

        Store.User u() {
            Store.User u = S.users.get(personId());
            if (u == null) throw err(401, 1006, "Unknown user");
            return u;
        }
    }

    private static void on(String method, String api, String path, Handler h) {
        String re = path.replace("{W}", "wallet/[^/]+").replaceAll("\\{\\w+\\}", "([^/]+)");
        ROUTES.add(new Route(method, api, Pattern.compile(re), h));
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
                JsonObject j = e.extra == null ? new JsonObject() : e.extra;
                j.addProperty("statusCode", e.code);
                j.addProperty("statusMessage", e.getMessage());
                result = j;
            } catch (Exception e) {
                status = 500;
                result = o("statusCode", 100, "statusMessage", "Internal error: " + e);
            }
            Raw raw = result instanceof Raw ? (Raw) result : new Raw(status, "application/json; charset=utf-8",
                    result.toString().getBytes(StandardCharsets.UTF_8), null);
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
        String full = x.getRequestURI().getRawPath();
        String api = null;
        for (int i = 0; i < APIS.length && api == null; i += 2) {
            int at = full.indexOf(APIS[i]);
            if (at >= 0) {
                api = APIS[i + 1];
                c.path = full.substring(at + APIS[i].length());
                c.base = "https://" + x.getRequestHeaders().getFirst("Host") + full.substring(0, at);
            }
        }
        if (api == null) throw err(404, 100, "No such operation");
        parsePairs(x.getRequestURI().getRawQuery(), c.query, false);
        byte[] in = x.getRequestBody().readAllBytes();
        String text = new String(in, StandardCharsets.UTF_8);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) parsePairs(text, c.form, true);
        else if (!text.isBlank()) c.body = JsonParser.parseString(text).getAsJsonObject();
        c.body.addProperty("$raw", text);
        String info = x.getRequestHeaders().getFirst("X-APPINFO");
        if (info != null) c.appInfo = JsonParser.parseString(info).getAsJsonObject();
        for (Route r : ROUTES) {
            if (!r.api.equals(api) || !r.method.equals(c.method)) continue;
            c.m = r.path.matcher(c.path);
            if (c.m.matches()) {
                synchronized (S) {
                    return r.h.handle(c);
                }
            }
        }
        throw err(404, 100, "No such operation: " + c.method + " " + c.path);
    }

    /** Query pairs stay raw but for %XX ('+' is a plus, as the app sends it); form pairs decode '+' as space. */
    private static void parsePairs(String s, Map<String, String> into, boolean form) {
        if (s == null || s.isEmpty()) return;
        for (String p : s.split("&")) {
            int eq = p.indexOf('=');
            String v = eq < 0 ? "" : p.substring(eq + 1);
            into.put(eq < 0 ? p : p.substring(0, eq), URLDecoder.decode(form ? v : v.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
    }

    static String str(JsonObject j, String... keys) {
        for (String k : keys)
            if (j != null && j.has(k) && !j.get(k).isJsonNull()) return j.get(k).getAsString();
        return null;
    }

    static boolean bool(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() && j.get(k).getAsBoolean();
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    // Login and sign ---------------------------------------------------------------------------

    private static final List<String> PROVIDERS = Arrays.asList("BANKIDNO", "BANKIDMOBILENO", "RESURS");

    private static Object newRef(Call c, String kind, String provider) {
        String ssn = c.q("ssn");
        if (ssn != null && !ssn.matches("[0-9]{10,12}|[0-9]{6,8}[-+][0-9]{4}")) throw err(400, 1128, "Bad personal number");
        if (provider != null && !PROVIDERS.contains(provider)) throw err(400, 100, "Unknown provider " + provider);
        if ("BANKIDMOBILENO".equals(provider) && (c.q("phoneNr") == null || c.q("phoneNr").isEmpty()))
            throw err(400, 1105, "Phone number needed");
        Store.Ref r = new Store.Ref();
        r.kind = kind;
        r.ssn = ssn == null ? null : ssn.replaceAll("[-+]", "");
        r.personId = c.personId();
        if (kind.equals("SIGN_REQUEST")) {
            r.signType = str(c.body, "signType");
            r.bodyHash = str(c.body, "bodyHash");
            if (r.signType == null || r.bodyHash == null) throw err(400, 100, "signType and bodyHash needed");
        }
        String ref = UUID.randomUUID().toString();
        S.refs.put(ref, r);
        return o("reference", ref, "redirectUrl", provider == null ? null : c.base + "/wallet/web/redirect?reference=" + ref);
    }

    private static Store.Ref takeRef(String ref) {
        Store.Ref r = ref == null ? null : S.refs.get(ref);
        if (r == null) throw err(400, 1153, "Unknown BankID order");
        if (r.used) throw err(400, 1152, "BankID order already used");
        r.used = true;
        return r;
    }

    /** The person behind an order: by personal number, else the app's own user, else a new one. */
    private static Store.User person(Call c, Store.Ref r) {
        String ssn = c.q("ssn") != null ? c.q("ssn").replaceAll("[-+]", "") : r.ssn;
        if (ssn != null) return S.bySsn.containsKey(ssn) ? S.bySsn.get(ssn) : S.newUser(ssn);
        Store.User u = S.users.get(r.personId);
        return u != null ? u : S.newUser(null);
    }

    private static Object authenticate(Call c) {
        Store.Ref r = takeRef(str(c.body, "reference"));
        Store.User u = person(c, r);
        if (r.kind.equals("SIGN")) u.termsSigned = Store.termsVersion;
        u.kd = Store.randomHex(32);
        return o("userId", String.valueOf(u.id), "kd", u.kd, "missingInfo", Store.missingInfo(u));
    }

    private static Object authenticateCheckout(Call c) {
        Store.Ref r = S.refs.get(str(c.body, "reference"));
        if (r == null) throw err(400, 1153, "Unknown BankID order");
        Store.User u = person(c, r);
        if (u.checkout == null) throw err(400, 123, "No purchase waiting");
        u.checkout.addProperty("authReference", str(c.body, "reference"));
        return ok();
    }

    // Profile ----------------------------------------------------------------------------------

    private static void applyProfile(Store.User u, JsonObject b) {
        String email = str(b, "email"), phone = str(b, "phoneNr"), first = str(b, "firstName"), last = str(b, "lastName");
        if (email != null && !email.matches(EMAIL)) throw err(400, 1104, "Bad e-mail address");
        if (phone != null && !(phone = phone.replaceAll("[ -]", "")).matches(PHONE)) throw err(400, 1105, "Bad phone number");
        if (first != null && (first.isBlank() || first.length() > 50)) throw err(400, 1026, "Bad first name");
        if (last != null && (last.isBlank() || last.length() > 50)) throw err(400, 1027, "Bad last name");
        if (email != null) u.profile.addProperty("email", email);
        if (phone != null) u.profile.addProperty("phoneNr", phone);
        if (first != null) u.profile.addProperty("firstName", first.trim());
        if (last != null) u.profile.addProperty("lastName", last.trim());
        if (b.has("optIn") && !b.get("optIn").isJsonNull()) u.profile.addProperty("optIn", bool(b, "optIn"));
    }

    private static Object completeProfile(Call c) {
        Store.User u = c.u();
        if (!u.acceptedPolicies && !bool(c.body, "acceptsPolicy")) throw err(400, 1285, "The terms must be accepted");
        applyProfile(u, c.body);
        if (bool(c.body, "acceptsPolicy")) {
            u.acceptedPolicies = true;
            u.termsSigned = Store.termsVersion;
        }
        if (bool(c.body, "acceptsCookiePolicy")) u.cookieVersion = Store.POLICY_VERSION;
        if (bool(c.body, "acceptsPrivacyPolicy")) u.privacyVersion = Store.POLICY_VERSION;
        return ok();
    }

    private static final Map<String, String[]> TEXTS = Map.of(
            "TAC", new String[]{"Allmänna villkor", "Terms and conditions"},
            "COOKIE_POLICY", new String[]{"Cookiepolicy", "Cookie policy"},
            "PRIVACY_POLICY", new String[]{"Integritetspolicy", "Privacy policy"},
            "WALLET_FAQ", new String[]{"Vanliga frågor", "Frequently asked questions"});

    private static Object richText(Call c) {
        String[] t = TEXTS.get(c.g(2));
        if (t == null) throw err(404, 100, "No text " + c.g(2));
        boolean sv = c.g(1).toLowerCase().startsWith("sv");
        String body = c.g(2).equals("WALLET_FAQ")
                ? (sv ? "<h3>Hur lägger jag till ett kort?</h3><p>Välj Betalkort och tryck på plus.</p><h3>Hur byter jag PIN?</h3><p>Under Inställningar, Byt PIN, med BankID.</p>"
                : "<h3>How do I add a card?</h3><p>Open Payment cards and tap plus.</p><h3>How do I change my PIN?</h3><p>In Settings, Change PIN, with BankID.</p>")
                : "<p>" + (sv ? "Version " : "Version ") + Store.POLICY_VERSION + "</p><p>"
                + (sv ? "Genom att använda plånboken godkänner du " : "By using the wallet you accept the ")
                + (sv ? t[0] : t[1]).toLowerCase() + ".</p>";
        return o("text", "<h2>" + (sv ? t[0] : t[1]) + "</h2>" + body);
    }

    // Wallet -----------------------------------------------------------------------------------

    private static Object register(Call c) {
        Store.User u = c.u();
        String device = c.device();
        if (str(c.body, "mobilePin") == null || str(c.body, "mobilePin").isEmpty()) throw err(400, 1033, "No PIN");
        String fingerprint = str(c.body, "deviceFingerprint") == null ? device : str(c.body, "deviceFingerprint");
        JsonObject keys = o("transportKey", Store.randomHex(16), "macKey", Store.randomHex(16),
                "dataEncryptionKey", Store.randomHex(16));
        JsonObject reply = o("mobileKeysetId", UUID.randomUUID().toString(), "mobileKeys", keys,
                "remoteManagementUrl", c.base + "/wallet/rmgmt/",
                "sha256HexDeviceFingerprint", Store.hex(Store.sha256(fingerprint.getBytes(StandardCharsets.UTF_8))));
        JsonObject d = reply.deepCopy();
        for (String k : new String[]{"deviceName", "deviceType", "tokenStorageType", "mobilePin", "rgk"}) d.add(k, c.body.get(k));
        u.devices.put(device, d);
        if (str(c.body, "pushToken") != null && !str(c.body, "pushToken").isEmpty()) u.pushToken = str(c.body, "pushToken");
        return reply;
    }

    private static Object changePin(Call c) {
        Store.User u = c.u();
        JsonObject d = u.devices.get(c.device());
        if (d == null) throw err(400, 1036, "Device not registered");
        Store.Ref r = takeRef(c.x.getRequestHeaders().getFirst("X-ORDER-REF"));
        String raw = str(c.body, "$raw");
        byte[] h = Store.sha256(raw.getBytes(StandardCharsets.UTF_8));
        if (!r.kind.equals("SIGN_REQUEST") || !"PIN".equals(r.signType)
                || !(r.bodyHash.equalsIgnoreCase(Store.hex(h)) || r.bodyHash.equals(Base64.getEncoder().encodeToString(h))))
            throw err(400, 154, "The signed PIN change does not match");
        if (str(c.body, "pin") == null) throw err(400, 1033, "No PIN");
        d.addProperty("mobilePin", str(c.body, "pin"));
        d.addProperty("rgk", str(c.body, "rgk"));
        return ok();
    }

    private static Object graphics(Call c, int width) {
        JsonArray a = new JsonArray();
        for (String[] g : Store.GRAPHICS) {
            JsonArray bytes = new JsonArray();
            for (byte b : Store.png(g[1], width)) bytes.add(b);
            a.add(o("id", Long.parseLong(g[0]), "imageByteArray", bytes, "textColor", g[2], "fileExtension", "png"));
        }
        return o("graphics", a);
    }

    private static Object sync(Call c) {
        Store.User u = c.u();
        return o("user", Store.userJson(u), "checkoutAvailable", u.checkout != null,
                "eligibilitySuccessful", u.devices.containsKey(str(c.appInfo, "btMacId")),
                "missingInfo", Store.missingInfo(u));
    }

    private static JsonObject card(Store.User u, String id) {
        JsonObject card = u.cards.get(Long.parseLong(id));
        if (card == null) throw err(404, 1003, "No such card");
        return card;
    }

    private static Object updateCard(Call c) {
        Store.User u = c.u();
        JsonObject card = card(u, c.g(1));
        if (str(c.body, "alias") != null) card.addProperty("alias", str(c.body, "alias"));
        if (c.body.has("hidden")) card.addProperty("hidden", bool(c.body, "hidden"));
        if (c.body.has("billingAddress") && c.body.get("billingAddress").isJsonObject())
            card.add("billingAddress", c.body.get("billingAddress"));
        if (bool(c.body, "preferred")) {
            for (JsonObject other : u.cards.values()) other.addProperty("preferred", false);
            card.addProperty("preferred", true);
        }
        return ok();
    }

    private static Object redigitize(Call c) {
        Store.User u = c.u();
        for (JsonObject card : u.cards.values())
            if (c.g(1).equals(str(card, "cardReference"))) {
                card.add("token", Store.newToken());
                return o("card", card);
            }
        throw err(404, 1003, "No such card");
    }

    private static Object tokenHistory(Call c) {
        Store.User u = c.u();
        List<String> tokens = new ArrayList<>();
        JsonElement t = c.body.get("tokens");
        if (t != null && t.isJsonArray()) t.getAsJsonArray().forEach(e -> tokens.add(e.getAsString()));
        String from = str(c.body, "fromTimestamp");
        long since = from == null ? 0 : Instant.parse(from).toEpochMilli();
        JsonArray out = new JsonArray();
        for (JsonObject p : u.purchases)
            if (tokens.contains(str(p, "token")) && p.get("time").getAsLong() >= since)
                out.add(o("merchantName", str(p, "merchant"), "amount", money(p.get("amount").getAsLong()),
                        "currencyCode", str(p, "currency"), "transactionTimestamp", Instant.ofEpochMilli(p.get("time").getAsLong()).toString(),
                        "tokenUniqueReference", str(p, "token"), "transactionType", "PURCHASE",
                        "authorizationStatus", "AUTHORIZED", "recordId", str(p, "id")));
        return o("transactions", out);
    }

    static String money(long minor) {
        return String.format(java.util.Locale.ROOT, "%d.%02d", minor / 100, Math.abs(minor % 100));
    }

    // Cards: add-card page, checkout, addresses --------------------------------------------------

    private static Object cardUrl(Call c) {
        Store.User u = c.u();
        if (S.preferredAddress(u) == null) throw err(400, 1295, "A preferred delivery address is needed first");
        String session = UUID.randomUUID().toString();
        S.cardSessions.put(session, u.id);
        return o("url", c.base + "/wallet/web/addcard?session=" + session);
    }

    private static Object addCardPage(Call c) {
        if (!S.cardSessions.containsKey(c.q("session"))) return Raw.html("<p>Sessionen har gått ut.</p>");
        return Raw.html("<h2>Lägg till kort</h2><form method=\"post\" action=\"addcard\">"
                + "<input type=\"hidden\" name=\"session\" value=\"" + c.q("session") + "\">"
                + "<p>Namn på kortet<br><input name=\"holder\"></p><p>Kortnummer<br><input name=\"pan\" inputmode=\"numeric\"></p>"
                + "<p>Giltigt till (MM / ÅÅ)<br><input name=\"month\" size=\"2\"> / <input name=\"year\" size=\"4\"></p>"
                + "<p>CVC<br><input name=\"cvc\" size=\"4\"></p><button type=\"submit\">Lägg till</button></form>");
    }

    private static Object addCardSubmit(Call c) {
        Map<String, String> f = c.form;
        String done = c.base + "/wallet/web/addcard/result?";
        Integer userId = S.cardSessions.get(f.get("session"));
        String pan = f.getOrDefault("pan", "").replaceAll("[ -]", ""), holder = f.getOrDefault("holder", "").trim();
        int month, year;
        try {
            month = Integer.parseInt(f.get("month").trim());
            year = Integer.parseInt(f.get("year").trim());
        } catch (Exception e) {
            return Raw.redirect(done + "cardFailure=1");
        }
        if (year < 100) year += 2000;
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (userId == null || holder.isEmpty() || !pan.matches("[0-9]{12,19}") || !Store.luhn(pan) || month < 1 || month > 12
                || year * 12 + month < today.getYear() * 12 + today.getMonthValue()
                || !f.getOrDefault("cvc", "").matches("[0-9]{3,4}"))
            return Raw.redirect(done + "cardFailure=1");
        String brand = Store.brand(pan);
        JsonObject card = S.addCard(S.users.get(userId), holder, pan, month, year, brand, brand.equals("MASTERCARD") || brand.equals("MAESTRO") ? 2 : 1);
        S.cardSessions.remove(f.get("session"));
        return Raw.redirect(done + "cardSuccess=1&cardId=" + str(card, "id") + "&cardType=" + brand);
    }

    private static Object checkoutData(Call c) {
        Store.User u = c.u();
        if (u.checkout == null) throw err(400, 123, "No purchase waiting");
        if (!S.refs.containsKey(c.q("authReference"))) throw err(400, 1153, "Unknown BankID order");
        u.checkout.addProperty("authReference", c.q("authReference"));
        List<JsonObject> cards = new ArrayList<>();
        JsonObject selected = null;
        for (JsonObject card : u.cards.values())
            if (!bool(card, "hidden")) {
                cards.add(card);
                if (selected == null || bool(card, "preferred")) selected = card;
            }
        JsonObject k = u.checkout;
        return o("cards", arr(cards), "shippingAddresses", arr(u.addresses.values()), "amount", k.get("amount"),
                "currency", k.get("currency"), "merchantName", k.get("merchantName"), "selectedCard", selected,
                "selectedShippingAddress", S.preferredAddress(u), "availableCardTypes", k.get("availableCardTypes"),
                "suppressShippingAddress", k.get("suppressShippingAddress"), "showCardBrandLogoOnCards", true,
                "hideCardBrandLogoOnProvisionedCards", false);
    }

    private static Object checkout(Call c) {
        Store.User u = c.u();
        JsonObject k = u.checkout;
        if (k == null) throw err(400, 123, "No purchase waiting");
        if (!String.valueOf(str(c.body, "authReference")).equals(str(k, "authReference"))) throw err(400, 122, "Purchase not identified");
        JsonObject card = card(u, str(c.body, "selectedCardId") == null ? "0" : str(c.body, "selectedCardId"));
        boolean accepted = false;
        for (JsonElement t : k.getAsJsonArray("availableCardTypes")) accepted |= t.getAsString().equals(str(card, "cardType"));
        if (!accepted) throw err(400, 1003, "The merchant does not take this card");
        long address = c.body.has("selectedShippingAddressId") ? c.body.get("selectedShippingAddressId").getAsLong() : 0;
        if (!bool(k, "suppressShippingAddress") && !u.addresses.containsKey(address)) throw err(400, 1080, "Bad delivery address");
        long amount = k.get("amount").getAsLong();
        if (card.has("creditAvailable")) {
            if (card.get("creditAvailable").getAsLong() * 100 < amount) throw err(400, 132, "Insufficient funds");
            card.addProperty("creditAvailable", card.get("creditAvailable").getAsLong() - (amount + 99) / 100);
        }
        u.purchases.add(o("id", UUID.randomUUID().toString(), "cardId", card.get("id"), "token",
                card.getAsJsonObject("token").get("tokenUniqueReference"), "accountNumber", card.get("accountNumber"),
                "amount", amount, "currency", k.get("currency"), "merchant", k.get("merchantName"), "time", Store.now()));
        u.checkout = null;
        return ok();
    }

    private static Object cancelCheckout(Call c) {
        Store.User u = c.u();
        if (u.checkout == null) throw err(404, 123, "No purchase waiting");
        u.checkout = null;
        return ok();
    }

    private static Object merchantCheckout(Call c) {
        JsonObject b = c.body;
        Store.User u = str(b, "ssn") != null ? S.bySsn.get(str(b, "ssn")) : S.users.get(b.has("personId") ? b.get("personId").getAsInt() : 0);
        if (u == null) throw err(404, 1006, "Unknown customer");
        if (!b.has("amount") || b.get("amount").getAsLong() <= 0) throw err(400, 1007, "Bad amount");
        if (str(b, "currency") == null || !str(b, "currency").matches("[A-Z]{3}")) throw err(400, 1008, "Bad currency");
        if (str(b, "merchantName") == null || str(b, "merchantName").isBlank()) throw err(400, 1042, "Bad merchant name");
        JsonArray types = b.has("availableCardTypes") ? b.getAsJsonArray("availableCardTypes")
                : Store.GSON.toJsonTree(Arrays.asList("VISA", "MASTERCARD", "MAESTRO")).getAsJsonArray();
        u.checkout = o("checkoutId", UUID.randomUUID().toString(), "amount", b.get("amount").getAsLong(),
                "currency", str(b, "currency"), "merchantName", str(b, "merchantName"), "availableCardTypes", types,
                "suppressShippingAddress", bool(b, "suppressShippingAddress"));
        String push = S.push(u, "CHECKOUT", str(b, "merchantName"), "Godkänn köpet i plånboken", o("ssn", u.ssn));
        return o("checkoutId", u.checkout.get("checkoutId"), "pushNotificationId", push);
    }

    private static JsonObject checkAddress(JsonObject a) {
        if (a == null) throw err(400, 1080, "No address");
        JsonObject addr = a.has("address") && a.get("address").isJsonObject() ? a.getAsJsonObject("address") : null;
        if (str(a, "recipientName") == null || str(a, "recipientName").isBlank()) throw err(400, 1205, "Bad name");
        if (addr == null || str(addr, "street") == null || str(addr, "street").isBlank()) throw err(400, 1213, "Bad street");
        if (str(addr, "zip") == null || !str(addr, "zip").matches("[0-9A-Za-z -]{3,10}")) throw err(400, 1030, "Bad postal code");
        if (str(addr, "city") == null || str(addr, "city").isBlank()) throw err(400, 1029, "Bad city");
        if (str(addr, "country") == null || !str(addr, "country").matches("[A-Za-z]{2}")) throw err(400, 1079, "Bad country");
        return a;
    }

    private static Object saveAddress(Call c, Long id) {
        Store.User u = c.u();
        JsonObject a = checkAddress(c.body.has("shippingAddress") && c.body.get("shippingAddress").isJsonObject()
                ? c.body.getAsJsonObject("shippingAddress").deepCopy() : null);
        if (id == null) id = S.ids.incrementAndGet();
        else if (!u.addresses.containsKey(id)) throw err(404, 1028, "No such address");
        boolean preferred = bool(a, "preferred") || u.addresses.isEmpty()
                || (u.addresses.size() == 1 && u.addresses.containsKey(id));
        if (preferred) for (JsonObject other : u.addresses.values()) other.addProperty("preferred", false);
        a.addProperty("id", id);
        a.addProperty("preferred", preferred);
        a.addProperty("available", true);
        if (str(a, "displayName") == null)
            a.addProperty("displayName", str(a, "recipientName") + ", " + str(a.getAsJsonObject("address"), "street"));
        u.addresses.put(id, a);
        return ok();
    }

    private static Object deleteAddress(Call c) {
        Store.User u = c.u();
        JsonObject a = u.addresses.remove(Long.parseLong(c.g(1)));
        if (a == null) throw err(404, 1028, "No such address");
        if (bool(a, "preferred") && !u.addresses.isEmpty()) u.addresses.values().iterator().next().addProperty("preferred", true);
        return ok();
    }

    // Loyalty and gift cards -------------------------------------------------------------------

    private static JsonObject loyaltyType(String id) {
        for (String[] t : Store.LOYALTY_TYPES)
            if (t[0].equals(id)) return o("id", Integer.parseInt(t[0]), "name", t[1], "barcodeType", t[2],
                    "cdnUrl", null, "digits", Integer.parseInt(t[3]));
        return null;
    }

    private static String checkLoyaltyNr(JsonObject type, String nr) {
        int digits = type.get("digits").getAsInt();
        if (nr == null || nr.isBlank() || (digits > 0 && !nr.matches("[0-9]{" + digits + "}")))
            throw err(400, 1003, "Bad card number for " + str(type, "name"));
        return nr.trim();
    }

    private static Object addLoyalty(Call c) {
        Store.User u = c.u();
        JsonObject type = loyaltyType(str(c.body, "appCardTypeId"));
        if (type == null) throw err(400, 100, "Unknown card type");
        String nr = checkLoyaltyNr(type, str(c.body, "cardNr"));
        long id = S.ids.incrementAndGet();
        type.remove("digits");
        u.loyalty.put(id, o("id", id, "cardNr", nr, "loyaltyCardType", type));
        return ok();
    }

    private static Object updateLoyalty(Call c) {
        JsonObject card = c.u().loyalty.get(Long.parseLong(c.g(1)));
        if (card == null) throw err(404, 1003, "No such card");
        JsonObject type = loyaltyType(str(card.getAsJsonObject("loyaltyCardType"), "id"));
        card.addProperty("cardNr", checkLoyaltyNr(type, str(c.body, "cardNr")));
        return ok();
    }

    private static String[] chain(String id) {
        for (String[] ch : Store.GIFT_CHAINS) if (ch[1].equals(id) || ch[0].equals(id)) return ch;
        return null;
    }

    private static Object addGift(Call c) {
        Store.User u = c.u();
        String[] ch = chain(str(c.body, "chainId"));
        String nr = str(c.body, "cardNr");
        if (ch == null) throw err(400, 100, "Unknown chain");
        if (nr == null || !(nr = nr.replace(" ", "")).matches("[0-9]{8,19}")) throw err(400, 1003, "Bad gift card number");
        for (JsonObject g : u.gift.values()) if (nr.equals(str(g, "cardNr"))) throw err(400, 1003, "Gift card already added");
        int total = 100 * (1 + nr.chars().map(d -> d - '0').sum() % 10);
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        long id = S.ids.incrementAndGet();
        u.gift.put(id, o("id", id, "cardNr", nr, "chainId", ch[1], "name", ch[2], "cdnUrl", null,
                "fillDate", today.toString(), "expireDate", today.plusYears(1).toString(), "totalAmount", total,
                "usableAmount", (double) total));
        return ok();
    }

    // Credit -----------------------------------------------------------------------------------

    private static String[] type(String urlId) {
        String[] t = Store.cardType(urlId);
        if (t == null || t[2].isEmpty()) throw err(404, 100, "Unknown product " + urlId);
        return t;
    }

    private static JsonObject account(Store.User u, String urlId) {
        for (JsonObject a : u.accounts.values()) if (urlId.equalsIgnoreCase(str(a, "authorizedBankProductId"))) return a;
        return null;
    }

    private static int age(Store.User u) {
        if (u.ssn == null) return -1;
        String s = u.ssn.length() == 10 ? (Integer.parseInt(u.ssn.substring(0, 2)) > LocalDate.now().getYear() % 100 ? "19" : "20") + u.ssn : u.ssn;
        try {
            LocalDate born = LocalDate.of(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)), Integer.parseInt(s.substring(6, 8)) % 60);
            return java.time.Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    private static Object offer(Call c, String urlId) {
        Store.User u = c.u();
        type(urlId);
        int age = age(u);
        boolean offer = account(u, urlId) == null && age >= 18;
        return o("offer", offer, "amount", offer ? Math.min(50000, Math.max(5000, (age - 18) * 1000 + 5000)) / 5000 * 5000 : 0);
    }

    private static JsonObject options(String[][] labelValue) {
        JsonArray opts = new JsonArray();
        for (String[] lv : labelValue) opts.add(o("label", lv[0], "value", lv[1], "description", lv.length > 2 ? lv[2] : null, "checked", false));
        return o("option", opts);
    }

    private static Object applicationForm(Call c) {
        Store.User u = c.u();
        String[] t = type(c.g(1));
        boolean increase = "true".equals(c.q("is_limit_increase"));
        JsonObject acct = account(u, t[2]);
        if (increase && acct == null) throw err(404, 1031, "No account to raise");
        int desired = c.q("desired_amount") == null ? 10000 : Integer.parseInt(c.q("desired_amount"));
        int from = increase ? acct.get("approvedCredit").getAsInt() + 5000 : 5000;
        List<String[]> amounts = new ArrayList<>();
        for (int a = from; a <= from + 45000; a += 5000) amounts.add(new String[]{String.format("%,d", a).replace(',', ' ') + " kr", String.valueOf(a)});
        List<JsonObject> f = new ArrayList<>();
        f.add(o("name", "title", "type", "heading", "label", increase ? "Höj krediten på " + t[0] : "Ansök om " + t[0], "mandatory", false));
        f.add(o("name", "amount", "type", "list", "label", "Kreditbelopp", "unit", "SEK", "mandatory", true,
                "defaultValue", String.valueOf(Math.max(from, Math.min(desired, from + 45000)) / 5000 * 5000),
                "options", List.of(options(amounts.toArray(new String[0][])))));
        f.add(o("name", "monthlyIncome", "type", "integer", "label", "Månadsinkomst före skatt", "unit", "SEK", "mandatory", true, "min", 0, "max", 1000000));
        f.add(o("name", "housingCost", "type", "integer", "label", "Boendekostnad per månad", "unit", "SEK", "mandatory", true, "min", 0, "max", 100000));
        f.add(o("name", "employment", "type", "radio", "label", "Sysselsättning", "mandatory", true, "options", List.of(options(new String[][]{
                {"Tillsvidareanställd", "FULL_TIME"}, {"Visstidsanställd", "TEMPORARY"}, {"Egen företagare", "SELF_EMPLOYED"},
                {"Student", "STUDENT"}, {"Pensionär", "RETIRED"}, {"Arbetssökande", "UNEMPLOYED"}}))));
        if (!increase) {
            f.add(o("name", "email", "type", "text", "label", "E-post", "mandatory", true, "length", 50, "format", EMAIL, "formatMessage", "Ange en giltig e-postadress"));
            f.add(o("name", "mobile", "type", "text", "label", "Mobilnummer", "mandatory", true, "length", 16, "format", PHONE, "formatMessage", "Ange ett giltigt mobilnummer"));
        }
        f.add(o("name", increase ? "accountNumber" : "productId", "type", "hidden", "mandatory", false, "defaultValue", increase ? str(acct, "accountNumber") : t[2]));
        f.add(o("name", "consent", "type", "confirmation", "label", "Jag har läst villkoren och SEKKI-informationen", "mandatory", true,
                "options", List.of(options(new String[][]{{"Jag godkänner", "true"}}))));
        return o("formElementList", f);
    }

    /** The decision: income after housing times three, capped; risky employment over 50 000 goes to a person. */
    private static Object submit(Call c, boolean increase) {
        Store.User u = c.u();
        String[] t = type(c.g(1));
        Map<String, String> v = new HashMap<>();
        JsonElement list = c.body.get("resursFormKeyPairList");
        if (list != null && list.isJsonArray())
            for (JsonElement e : list.getAsJsonArray()) v.put(str(e.getAsJsonObject(), "name"), str(e.getAsJsonObject(), "value"));
        JsonObject acct = account(u, t[2]);
        if (increase && acct == null) throw err(404, 1031, "No account to raise");
        if (!increase && acct != null) throw err(500, 100, "There is already an account for " + t[0]);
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
        int max = Math.min(increase ? 150000 : 100000, Math.max(0, (income - housing) * 3) / 1000 * 1000);
        String decision;
        if (work.equals("UNEMPLOYED") || income < 10000 || max < 5000 || (increase && max <= acct.get("approvedCredit").getAsInt())) decision = "REJECTED";
        else if (amount > 50000 && !(work.equals("FULL_TIME") || work.equals("RETIRED"))) decision = "MANUAL_INSPECTION";
        else decision = "APPROVED";
        int id = (int) S.ids.incrementAndGet();
        JsonObject app = o("applicationId", id, "personId", u.id, "urlId", t[2], "limitIncrease", increase,
                "decision", decision, "status", "DECIDED", "requestedLimit", amount, "selectedCreditLimit", amount,
                "approvedLimit", decision.equals("APPROVED") ? Math.min(amount, max) : 0, "governmentId", u.ssn,
                "timeOfCreation", Instant.now().toString(), "signed", false,
                "accountNbr", acct == null ? null : str(acct, "accountNumber"), "email", v.get("email"), "mobile", v.get("mobile"));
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
        return o("agreement", "Kredit " + a.get("approvedLimit").getAsInt() + " SEK, " + str(a, "urlId"),
                "signURL", c.base + "/wallet/web/redirect?reference=" + ref, "autoStartToken", ref);
    }

    /** After signing: opens the account and its card, or raises the limit. */
    private static Object finishApplication(Call c, boolean increase) {
        Store.User u = c.u();
        JsonObject a = application(c, c.g(1));
        if (a.get("limitIncrease").getAsBoolean() != increase || !a.has("signRef") || bool(a, "signed"))
            throw new ApiError(400, 100, "Application not signed", o("signed", false, "subErrors", "Ansökan är inte signerad"));
        int limit = a.get("approvedLimit").getAsInt();
        String[] t = Store.cardType(str(a, "urlId"));
        JsonObject acct = account(u, t[2]);
        if (increase) {
            int raise = limit - acct.get("approvedCredit").getAsInt();
            acct.addProperty("approvedCredit", limit);
            for (JsonObject card : u.cards.values())
                if (str(acct, "accountNumber").equals(str(card, "accountNumber"))) {
                    card.addProperty("creditTotal", limit);
                    card.addProperty("creditAvailable", card.get("creditAvailable").getAsLong() + raise);
                }
        } else {
            String pan = "5" + String.format("%014d", Math.abs(Store.RANDOM.nextLong()) % 100000000000000L);
            for (int d = 0; d < 10; d++) if (Store.luhn(pan + d)) { pan += d; break; }
            String name = str(u.profile, "firstName") == null ? "Kortinnehavare" : str(u.profile, "firstName") + " " + str(u.profile, "lastName");
            LocalDate exp = LocalDate.now(ZoneOffset.UTC).plusYears(3);
            JsonObject card = S.addCard(u, name, pan, exp.getMonthValue(), exp.getYear(), t[1].equals("MEMBER") ? "OTHER" : "MASTERCARD", Long.parseLong(t[3]));
            String number = String.format("%010d", Math.abs(Store.RANDOM.nextLong()) % 10000000000L);
            card.addProperty("accountNumber", number);
            card.addProperty("creditTotal", limit);
            card.addProperty("creditAvailable", limit);
            card.addProperty("creditCurrencyCode", "SEK");
            card.addProperty("bonusPoints", 0);
            u.accounts.put(number, o("accountNumber", number, "cardType", t[5], "authorizedBankProductName", t[0],
                    "authorizedBankProductId", t[2], "cardHolder", name, "accountOwnerFirstname", str(u.profile, "firstName"),
                    "accountOwnerLastname", str(u.profile, "lastName"), "approvedCredit", limit, "cardNumber", str(card, "truncatedCardNr"),
                    "accountRole", "MAIN", "createdDate", Store.now(), "validTo", exp.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
                    "state", "ACTIVE", "incomingBonus", 0, "totalBonus", 0));
            a.addProperty("accountNbr", number);
        }
        a.addProperty("signed", true);
        a.addProperty("status", "SIGNED");
        a.addProperty("timeOfSigning", Instant.now().toString());
        return a;
    }

    // Accounts and statements ------------------------------------------------------------------

    private static JsonObject ownAccount(Call c, String number) {
        JsonObject a = c.u().accounts.get(number);
        if (a == null) throw err(404, 122, "No such account");
        return a;
    }

    private static List<JsonObject> monthPurchases(Store.User u, String account, String year, String month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : u.purchases) {
            ZonedDateTime t = Instant.ofEpochMilli(p.get("time").getAsLong()).atZone(ZoneOffset.UTC);
            if (account.equals(str(p, "accountNumber")) && t.getYear() == Integer.parseInt(year) && t.getMonthValue() == Integer.parseInt(month))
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
            long total = a.get("approvedCredit").getAsLong(), usable = total;
            for (JsonObject card : u.cards.values())
                if (str(a, "accountNumber").equals(str(card, "accountNumber"))) usable = card.get("creditAvailable").getAsLong();
            j.addProperty("approvedCredit", String.valueOf(total));
            j.addProperty("usableCreditAmount", String.valueOf(usable));
            j.addProperty("usedCreditAmount", String.valueOf(total - usable));
            out.add(j);
        }
        return o("accounts", out);
    }

    private static Object transactions(Call c) {
        ownAccount(c, c.g(1));
        JsonArray t = new JsonArray();
        for (JsonObject p : monthPurchases(c.u(), c.g(1), c.g(2), c.g(3)))
            t.add(o("type", "PURCHASE", "name", str(p, "merchant"), "formattedAmount", "-" + money(p.get("amount").getAsLong()) + " " + str(p, "currency"),
                    "transactionDate", p.get("time").getAsLong()));
        return o("subAccount", List.of(o("accountTransactions", t)));
    }

    private static Object statement(Call c) {
        JsonObject a = ownAccount(c, c.g(1));
        List<JsonObject> ps = monthPurchases(c.u(), c.g(1), c.g(2), c.g(3));
        if (ps.isEmpty()) throw err(404, 100, "No statement for " + c.g(2) + "-" + c.g(3));
        List<String> lines = new ArrayList<>();
        long sum = 0;
        for (JsonObject p : ps) {
            lines.add(Instant.ofEpochMilli(p.get("time").getAsLong()).toString().substring(0, 10) + "   " + str(p, "merchant") + "   -" + money(p.get("amount").getAsLong()) + " " + str(p, "currency"));
            sum += p.get("amount").getAsLong();
        }
        lines.add("Att betala: " + money(sum) + " SEK");
        String ocr = c.g(1) + c.g(2) + c.g(3);
        lines.add("OCR: " + ocr);
        byte[] pdf = Store.pdf("Kontoutdrag " + c.g(2) + "-" + c.g(3) + "  konto " + c.g(1), lines);
        return o("accountStatements", List.of(o("accountNumber", str(a, "accountNumber"), "subAccountNumber", "1",
                "accountStatementNumber", c.g(2) + c.g(3), "ocrNumber", ocr, "subAccountState", "ACTIVE",
                "pdfAsBase64", Base64.getEncoder().encodeToString(pdf))));
    }

    private static Object document(Call c) {
        String[] parts = c.g(1).split("_");
        String[] t = parts.length == 2 ? type(parts[1]) : null;
        if (t == null) throw err(404, 100, "No such document");
        List<String> lines = new ArrayList<>();
        String title;
        if (parts[0].equals("sekki")) {
            int amount = c.q("amount") == null ? 10000 : Integer.parseInt(c.q("amount"));
            double r = 0.199 / 12;
            double monthly = amount * r / (1 - Math.pow(1 + r, -24));
            title = "SEKKI - " + t[0];
            lines.addAll(List.of("Kreditbelopp: " + amount + " SEK", "Nominell ränta: 19,90 %",
                    String.format(java.util.Locale.ROOT, "Månadsbelopp vid 24 månader: %.2f SEK", monthly),
                    String.format(java.util.Locale.ROOT, "Totalt att betala: %.2f SEK", monthly * 24)));
        } else if (parts[0].equals("terms") || parts[0].equals("prices")) {
            title = (parts[0].equals("terms") ? "Allmänna villkor - " : "Prislista - ") + t[0];
            lines.addAll(parts[0].equals("terms") ? List.of("1. Krediten gäller tills vidare.", "2. Ränta debiteras månadsvis.")
                    : List.of("Årsavgift: 0 SEK", "Aviavgift: 25 SEK", "Nominell ränta: 19,90 %"));
        } else throw err(404, 100, "No such document");
        return new Raw(200, "application/pdf", Store.pdf(title, lines), null);
    }

    // Routing table ----------------------------------------------------------------------------

    static {
        // login and sign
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
        on("GET", "web", "redirect", c -> {
            if (!S.refs.containsKey(c.q("reference"))) return Raw.html("<p>Okänd order.</p>");
            return Raw.html("<p>Legitimering klar.</p><p><a id=\"done\" href=\"ralvavio://auth_success\">Fortsätt</a></p>"
                    + "<script>window.location.href='ralvavio://auth_success';</script>");
        });
        // profile and texts
        on("PUT", "m", "{W}/user/", BackendServer::completeProfile);
        on("PUT", "m", "{W}/user/profile", c -> {
            applyProfile(c.u(), c.body);
            return ok();
        });
        on("GET", "m", "{W}/user/", c -> o("user", Store.userJson(c.u())));
        on("GET", "m", "{W}/richtext/{lang}/{type}", BackendServer::richText);
        // wallet
        on("POST", "m", "{W}/user/hce/register", BackendServer::register);
        on("DELETE", "m", "{W}/user/hce/unregister", c -> {
            if (c.u().devices.remove(c.device()) == null) throw err(404, 1036, "Device not registered");
            return ok();
        });
        on("POST", "m", "{W}/user/hce/pin", BackendServer::changePin);
        on("GET", "m", "{W}/config", c -> o("displayOptIn", true, "hideCardBrandLogoOnProvisionedCards", false,
                "activateHideCards", true, "showCardBrandLogoOnCards", true));
        on("GET", "m", "{W}/config/pkCertificate", c -> o("certificateData", pinCertificatePem));
        on("GET", "m", "{W}/card/graphics", c -> graphics(c, 344));
        on("GET", "m", "{W}/card/graphics/url", c -> graphics(c, c.q("width") == null ? 344 : Integer.parseInt(c.q("width"))));
        on("POST", "m", "{W}/user/push/token", c -> {
            String token = str(c.body, "pushToken");
            if (token == null || token.isEmpty()) throw err(400, 1129, "No push token");
            c.u().pushToken = token;
            return ok();
        });
        on("PUT", "m", "{W}/user/hce/updateRnsInfo", c -> {
            String token = str(c.body, "pushToken");
            if (token == null || token.isEmpty()) throw err(400, 1129, "No push token");
            c.u().pushToken = token;
            return ok();
        });
        on("GET", "m", "{W}/user/push/{guid}", c -> {
            JsonObject p = c.u().pushes.get(c.g(1));
            if (p == null) throw err(404, 100, "No such message");
            return p;
        });
        on("GET", "m", "{W}/user/hce/redigitalizeCard/{ref}", BackendServer::redigitize);
        on("POST", "m", "{W}/transactionhistory/hce/tokens", BackendServer::tokenHistory);
        // cards
        on("GET", "m", "{W}/user/hce/sync", BackendServer::sync);
        on("GET", "m", "{W}/card/addCard", BackendServer::cardUrl);
        on("GET", "web", "addcard", BackendServer::addCardPage);
        on("POST", "web", "addcard", BackendServer::addCardSubmit);
        on("GET", "web", "addcard/result", c -> Raw.html(c.q("cardSuccess") != null ? "<p>Kortet är tillagt.</p>" : "<p>Kortet kunde inte läggas till.</p>"));
        on("DELETE", "m", "{W}/card/{id}", c -> {
            c.u().cards.remove(card(c.u(), c.g(1)).get("id").getAsLong());
            return ok();
        });
        on("PUT", "m", "{W}/card/{id}", BackendServer::updateCard);
        on("GET", "m", "{W}/checkout", BackendServer::checkoutData);
        on("POST", "m", "{W}/checkout", BackendServer::checkout);
        on("DELETE", "m", "{W}/checkout", BackendServer::cancelCheckout);
        on("POST", "merchant", "checkout", BackendServer::merchantCheckout);
        on("POST", "merchant", "terms", c -> {
            Store.termsVersion++;
            return ok();
        });
        on("POST", "m", "{W}/shippingaddress", c -> saveAddress(c, null));
        on("PUT", "m", "{W}/shippingaddress/{id}", c -> saveAddress(c, Long.parseLong(c.g(1))));
        on("DELETE", "m", "{W}/shippingaddress/{id}", BackendServer::deleteAddress);
        // loyalty and gift cards
        on("GET", "m", "{W}/user/loyaltycards/types", c -> {
            List<JsonObject> types = new ArrayList<>();
            for (String[] t : Store.LOYALTY_TYPES) {
                JsonObject j = loyaltyType(t[0]);
                j.remove("digits");
                types.add(j);
            }
            return o("loyaltyCardTypes", types);
        });
        on("GET", "m", "{W}/user/loyaltycards", c -> o("loyaltyCards", arr(c.u().loyalty.values())));
        on("POST", "m", "{W}/user/loyaltycards", BackendServer::addLoyalty);
        on("PUT", "m", "{W}/user/loyaltycards/{id}", BackendServer::updateLoyalty);
        on("DELETE", "m", "{W}/user/loyaltycards/{id}", c -> {
            if (c.u().loyalty.remove(Long.parseLong(c.g(1))) == null) throw err(404, 1003, "No such card");
            return ok();
        });
        on("GET", "r", "giftcard/{W}/chains", c -> {
            List<JsonObject> chains = new ArrayList<>();
            for (String[] ch : Store.GIFT_CHAINS)
                chains.add(o("id", Integer.parseInt(ch[0]), "chainId", ch[1], "name", ch[2], "barcodeType", ch[3], "cdnId", ch[1]));
            return o("giftCardChains", chains);
        });
        on("GET", "r", "giftcard/{W}/{lang}", c -> o("giftCards", arr(c.u().gift.values())));
        on("POST", "r", "giftcard/{W}/{lang}", BackendServer::addGift);
        on("DELETE", "r", "giftcard/{W}/{id}", c -> {
            if (c.u().gift.remove(Long.parseLong(c.g(1))) == null) throw err(404, 1003, "No such gift card");
            return ok();
        });
        // credit
        on("GET", "r", "credit/{W}/application/getOffer/{urlId}", c -> offer(c, c.g(1)));
        on("GET", "r", "{W}/credit/wallet/{mp}/application/offer/{urlId}", c -> offer(c, c.g(2)));
        on("GET", "r", "credit/{W}/application/generalTerms/{urlId}", c -> {
            type(c.g(1));
            return o("terms", List.of(o("documentName", "Allmänna villkor", "documentUrl", c.base + "/wallet/web/doc/terms_" + c.g(1) + ".pdf"),
                    o("documentName", "Prislista", "documentUrl", c.base + "/wallet/web/doc/prices_" + c.g(1) + ".pdf")));
        });
        on("GET", "r", "credit/{W}/application/sekki/{urlId}", c -> {
            type(c.g(1));
            return o("documentUrl", c.base + "/wallet/web/doc/sekki_" + c.g(1) + ".pdf?amount=" + Integer.parseInt(c.q("amount")));
        });
        on("GET", "web", "doc/([^/]+)\\.pdf", BackendServer::document);
        on("GET", "web", "img/([0-9]+)\\.png", c -> {
            for (String[] g : Store.GRAPHICS) if (g[0].equals(c.g(1))) return new Raw(200, "image/png", Store.png(g[1], 344), null);
            throw err(404, 100, "No such image");
        });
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
        // customer, accounts and statements
        on("GET", "r", "transactionHistory/wallet/{v}/customer/{cc}", c -> Store.userJson(c.u()));
        on("PUT", "r", "transactionHistory/wallet/{v}/customer/{cc}", c -> {
            applyProfile(c.u(), c.body);
            return ok();
        });
        on("GET", "r", "transactionHistory/wallet/{v}/customer/{cc}/accounts", BackendServer::accounts);
        on("GET", "r", "transactionHistory/wallet/[^/]+/[^/]+/account/{a}/transactions/{y}/{m}", BackendServer::transactions);
        on("GET", "r", "transactionHistory/wallet/[^/]+/[^/]+/account/{a}/statement/{y}/{m}", BackendServer::statement);
        on("GET", "r", "transactionHistory/wallet/[^/]+/customer/[^/]+/account/{a}/statement/{y}/{m}/check",
                c -> o("hasStatements", !monthPurchases(c.u(), ownAccount(c, c.g(1)).get("accountNumber").getAsString(), c.g(2), c.g(3)).isEmpty()));
    }
}
