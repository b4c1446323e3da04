// Stand-in for the wallet backend's data, in memory: users (profile, devices, cards, addresses,
// loyalty and gift cards, accounts, purchases, push messages), BankID orders, credit applications,
// the catalogues, and the PDF and PNG makers.
package backend;

import com.google.gson.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

final class Store {
    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    /** Version of the cookie and privacy policies a user must have accepted. */
    static final int POLICY_VERSION = 1;
    /** Version of the terms of use; POST <partner>/wallet/rest/merchant/terms publishes a new one. */
    static volatile int termsVersion = 1;

    final AtomicLong ids = new AtomicLong(100);
    final Map<Integer, User> users = new HashMap<>();
    final Map<String, User> bySsn = new HashMap<>();
    final Map<String, Ref> refs = new HashMap<>();
    /** Add-card web sessions: token to user id. */
    final Map<String, Integer> cardSessions = new HashMap<>();
    final Map<Integer, JsonObject> applications = new HashMap<>();

    /** A BankID (or redirect) order; it counts as completed as soon as the app comes back. */
    static final class Ref {
        String kind, ssn, bodyHash, signType;
        int personId;
        boolean used;
    }

    static final class User {
        int id, demand;
        /** pushToken: the wallet's own pushes (push/token); rnsToken: the payment SDK's (register, updateRnsInfo). */
        String ssn, kd, pushToken, rnsToken;
        boolean acceptedPolicies;
        /** The terms version the user accepted or last signed with BankID. */
        int termsSigned;
        Integer cookieVersion, privacyVersion;
        final JsonObject profile = new JsonObject();
        final Map<Long, JsonObject> cards = new LinkedHashMap<>(), addresses = new LinkedHashMap<>(),
                loyalty = new LinkedHashMap<>(), gift = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new HashMap<>(), pushes = new HashMap<>(), accounts = new LinkedHashMap<>();
        /** Purchases: id, cardId, token, accountNumber, amount (minor units), currency, merchant, time. */
        final List<JsonObject> purchases = new ArrayList<>();
        JsonObject checkout;
    }

    /** Card graphics: id, colour, text colour; ids 1-5 are the card types below. */
    static final String[][] GRAPHICS = {{"1", "1A1F71", "#ffffff"}, {"2", "EB001B", "#ffffff"},
            {"3", "2E7D32", "#ffffff"}, {"4", "F9A825", "#000000"}, {"5", "6A1B9A", "#ffffff"}};
    /** displayName, appCardType, urlId, graphic id, may apply/raise, account cardType. */
    static final String[][] CARD_TYPES = {{"Visa", "PAY", "", "1", "false", ""},
            {"Mastercard", "PAY", "", "2", "false", ""}, {"Kreditkort", "PAY", "se12", "3", "true", "INTERNATIONAL"},
            {"Kundkort", "MEMBER", "se31", "4", "true", "MEMBER"}, {"Loyo konto", "LOYO", "se46", "5", "true", "LOYOPAY"}};
    /** Loyalty card types: id, name, barcode type, digits (0 = any). */
    static final String[][] LOYALTY_TYPES = {{"1", "Matkedjan", "EAN_13", "13"}, {"2", "Bokhandeln", "EAN_8", "8"},
            {"3", "Sportbutiken", "CODE_128", "0"}, {"4", "Kaféet", "QR", "0"}};
    /** Gift card chains: id, chainId, name, barcode type. */
    static final String[][] GIFT_CHAINS = {{"1", "CH100", "Presentkort Mode", "EAN_13"},
            {"2", "CH200", "Presentkort Hem", "CODE_128"}, {"3", "CH300", "Presentkort Resor", "QR"}};

    static String[] cardType(String urlId) {
        for (String[] t : CARD_TYPES) if (!t[2].isEmpty() && t[2].equalsIgnoreCase(urlId)) return t;
        return null;
    }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e.deepCopy());
        return a;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wall-clock time through java.time (Robolectric rewrites System.currentTimeMillis in its sandbox). */
    static long now() { return Instant.now().toEpochMilli(); }

    User newUser(String ssn) {
        User u = new User();
        u.id = (int) ids.incrementAndGet();
        u.ssn = ssn;
        u.profile.addProperty("id", u.id);
        for (String[] kv : new String[][]{{"country", "SE"}, {"language", "sv"}, {"createdAt", Instant.now().toString()}})
            u.profile.addProperty(kv[0], kv[1]);
        for (String k : new String[]{"active", "customer"}) u.profile.addProperty(k, true);
        u.profile.addProperty("optIn", false);
        u.profile.addProperty("mpWalletId", 1);
        users.put(u.id, u);
        if (ssn != null) bySsn.put(ssn, u);
        return u;
    }

    /** What the user still has to give before the wallet can be used. */
    static List<String> missingInfo(User u) {
        List<String> m = new ArrayList<>();
        String[][] fields = {{"firstName", "FIRST_NAME"}, {"lastName", "LAST_NAME"}, {"email", "EMAIL"}, {"phoneNr", "PHONENR"}};
        for (String[] f : fields) if (!u.profile.has(f[0])) m.add(f[1]);
        if (!u.acceptedPolicies) m.add("ACCEPT_POLICY");
        else if (u.termsSigned < termsVersion) m.add("NEED_SIGN");
        if (u.cookieVersion == null || u.cookieVersion < POLICY_VERSION) m.add("NEED_COOKIE_POLICY");
        if (u.privacyVersion == null || u.privacyVersion < POLICY_VERSION) m.add("NEED_PRIVACY_POLICY");
        return m;
    }

    /** The WalletUser with its cards and shipping addresses. */
    static JsonObject userJson(User u) {
        JsonObject j = u.profile.deepCopy();
        j.addProperty("acceptedPolicies", u.acceptedPolicies);
        j.addProperty("cookiePolicyVersion", u.cookieVersion);
        j.addProperty("privacyPolicyVersion", u.privacyVersion);
        j.add("cards", arr(u.cards.values()));
        j.add("shippingAddresses", arr(u.addresses.values()));
        return j;
    }

    JsonObject preferredAddress(User u) {
        for (JsonObject a : u.addresses.values()) if (a.get("preferred").getAsBoolean()) return a;
        return null;
    }

    static String brand(String pan) {
        int two = Integer.parseInt(pan.substring(0, 2)), four = Integer.parseInt(pan.substring(0, 4));
        if (pan.startsWith("4")) return "VISA";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MASTERCARD";
        if (two == 34 || two == 37) return "AMEX";
        if (four == 6011 || two == 65) return "DISCOVER";
        if (two == 35) return "JCB";
        if (two == 30 || two == 36 || two == 38) return "DINERS";
        return two == 50 || (two >= 56 && two <= 69) ? "MAESTRO" : "OTHER";
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = (pan.charAt(pan.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }

    static JsonObject newToken() {
        return o("id", RANDOM.nextInt(1_000_000), "status", "ACTIVE", "tokenUniqueReference", "DWSPMC" + randomHex(16).toUpperCase());
    }

    /** Creates a card (token active, billing address = the preferred delivery address) and its push message. */
    JsonObject addCard(User u, String holder, String pan, int month, int year, String brand, long graphicId) {
        long id = ids.incrementAndGet();
        JsonObject addr = preferredAddress(u);
        JsonObject card = o("id", id, "graphicId", graphicId, "cardReference", randomHex(16),
                "truncatedCardNr", "************" + pan.substring(pan.length() - 4), "cardHolderName", holder, "alias", holder,
                "expMonth", month, "expYear", year, "preferred", u.cards.isEmpty(), "deleted", false, "provisioned", true,
                "aliasProvisioned", false, "accountOwner", true, "active", true, "hidden", false, "providerId", "RALVAVIO",
                "cardType", brand, "token", newToken(),
                "billingAddress", addr == null ? null : o("walletAddress", addr.get("address"), "provisioned", false));
        u.cards.put(id, card);
        String ref = card.getAsJsonObject("token").get("tokenUniqueReference").getAsString();
        push(u, "TOKENSTATUS", "Kortet är klart", "Kortet " + card.get("truncatedCardNr").getAsString() + " kan användas.",
                o("tokenUniqueReference", ref, "tokenStatus", "ACTIVE"));
        return card;
    }

    /** Keeps a push message (the app fetches it by id) and returns the id. */
    String push(User u, String functionality, String title, String message, JsonObject customData) {
        String id = UUID.randomUUID().toString();
        customData.addProperty("pushNotificationId", id);
        u.pushes.put(id, o("title", title, "message", message, "pushedFunctionality", functionality, "customData", customData.toString()));
        return id;
    }

    /** A one-page PDF: a title and lines of text (Helvetica, WinAnsi). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 50 800 Td (" + esc(title) + ") Tj /F1 11 Tf");
        for (String l : lines) c.append(" 0 -18 Td (").append(esc(l)).append(") Tj");
        String stream = c.append(" ET").toString();
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder();
        for (int i = 0; i < obj.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int at = out.length();
        out.append("xref\n0 6\n0000000000 65535 f \n").append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n")
                .append(at).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"); }

    /** A card picture in one colour, as PNG. */
    static byte[] png(String rrggbb, int width) {
        try {
            int w = Math.max(16, Math.min(width, 2000));
            BufferedImage img = new BufferedImage(w, w * 54 / 86, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(rrggbb, 16)));
            g.fillRect(0, 0, w, w);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
