// Stand-in for the wallet backend's data: the users with their profile, devices, cards, addresses,
// loyalty and gift cards, credit applications, accounts and purchases, the BankID orders, and the
// catalogues (card types, graphics, loyalty types, gift chains). Held in memory while it runs.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

    /** One BankID (or redirect) order. It counts as completed as soon as the app returns. */
    static final class Ref {
        String kind, ssn, bodyHash, signType;
        int personId;
        boolean used;
    }

    static final class User {
        int id;
        String ssn, kd, pushToken;
        boolean acceptedPolicies;
        /** The terms version the user accepted or last signed with BankID. */
        int termsSigned;
        Integer cookieVersion, privacyVersion;
        final JsonObject profile = new JsonObject();
        final Map<Long, JsonObject> cards = new LinkedHashMap<>();
        final Map<Long, JsonObject> addresses = new LinkedHashMap<>();
        final Map<Long, JsonObject> loyalty = new LinkedHashMap<>();
        final Map<Long, JsonObject> gift = new LinkedHashMap<>();
        final Map<String, JsonObject> devices = new HashMap<>();
        final Map<String, JsonObject> pushes = new LinkedHashMap<>();
        final Map<String, JsonObject> accounts = new LinkedHashMap<>();
        /** Every purchase: cardId, token, accountNumber, amount (minor units), currency, merchant, time. */
        final List<JsonObject> purchases = new ArrayList<>();
        JsonObject checkout;
    }

    // Catalogues -------------------------------------------------------------------------------

    /** Card graphics: id, colour, text colour. Ids 1-5 are the card types below. */
    static final String[][] GRAPHICS = {{"1", "1A1F71", "#ffffff"}, {"2", "EB001B", "#ffffff"},
            {"3", "2E7D32", "#ffffff"}, {"4", "F9A825", "#000000"}, {"5", "6A1B9A", "#ffffff"}};

    /** displayName, appCardType, urlId, graphic id, allowApply/increase, account cardType. */
    static final String[][] CARD_TYPES = {{"Visa", "PAY", "", "1", "false", ""},
            {"Mastercard", "PAY", "", "2", "false", ""},
            {"Kreditkort", "PAY", "se12", "3", "true", "INTERNATIONAL"},
            {"Kundkort", "MEMBER", "se31", "4", "true", "MEMBER"},
            {"Loyo konto", "LOYO", "se46", "5", "true", "LOYOPAY"}};

    static String[] cardType(String urlId) {
        for (String[] t : CARD_TYPES) if (t[2].equalsIgnoreCase(urlId)) return t;
        return null;
    }

    /** Loyalty card types: id, name, barcode type, digits (0 = any). */
    static final String[][] LOYALTY_TYPES = {{"1", "Matkedjan", "EAN_13", "13"},
            {"2", "Bokhandeln", "EAN_8", "8"}, {"3", "Sportbutiken", "CODE_128", "0"},
            {"4", "Kaféet", "QR", "0"}};

    /** Gift chains: id, chainId, name, barcode type. */
    static final String[][] GIFT_CHAINS = {{"1", "CH100", "Presentkort Mode", "EAN_13"},
            {"2", "CH200", "Presentkort Hem", "CODE_128"}, {"3", "CH300", "Presentkort Resor", "QR"}};

    // Helpers ----------------------------------------------------------------------------------

    /** Builds a JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) j.add((String) kv[i], kv[i + 1] instanceof JsonElement
                    ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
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

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return Instant.now().toEpochMilli();
    }

    // Users ------------------------------------------------------------------------------------

    User newUser(String ssn) {
        User u = new User();
        u.id = (int) ids.incrementAndGet();
        u.ssn = ssn;
        u.profile.addProperty("id", u.id);
        u.profile.addProperty("country", "SE");
        u.profile.addProperty("language", "sv");
        u.profile.addProperty("active", true);
        u.profile.addProperty("customer", true);
        u.profile.addProperty("optIn", false);
        u.profile.addProperty("mpWalletId", 1);
        u.profile.addProperty("createdAt", Instant.now().toString());
        users.put(u.id, u);
        if (ssn != null) bySsn.put(ssn, u);
        return u;
    }

    /** What the user still has to give before the wallet can be used. */
    static List<String> missingInfo(User u) {
        List<String> m = new ArrayList<>();
        String[][] fields = {{"firstName", "FIRST_NAME"}, {"lastName", "LAST_NAME"},
                {"email", "EMAIL"}, {"phoneNr", "PHONENR"}};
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
        if (u.cookieVersion != null) j.addProperty("cookiePolicyVersion", u.cookieVersion);
        if (u.privacyVersion != null) j.addProperty("privacyPolicyVersion", u.privacyVersion);
        j.add("cards", arr(u.cards.values()));
        j.add("shippingAddresses", arr(u.addresses.values()));
        return j;
    }

    JsonObject preferredAddress(User u) {
        for (JsonObject a : u.addresses.values())
            if (a.get("preferred").getAsBoolean()) return a;
        return null;
    }

    // Cards ------------------------------------------------------------------------------------

    static String brand(String pan) {
        int two = Integer.parseInt(pan.substring(0, 2)), four = Integer.parseInt(pan.substring(0, 4));
        if (pan.startsWith("4")) return "VISA";
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return "MASTERCARD";
        if (two == 34 || two == 37) return "AMEX";
        if (four == 6011 || two == 65) return "DISCOVER";
        if (two == 35) return "JCB";
        if (two == 30 || two == 36 || two == 38) return "DINERS";
        if (two == 50 || (two >= 56 && two <= 69)) return "MAESTRO";
        return "OTHER";
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    static JsonObject newToken() {
        return o("id", RANDOM.nextInt(1_000_000), "status", "ACTIVE",
                "tokenUniqueReference", "DWSPMC" + randomHex(16).toUpperCase());
    }

    /** Creates a card for the user; graphic from the brand (pay cards) or the card type. */
    JsonObject addCard(User u, String holder, String pan, int month, int year, String brand, long graphicId) {
        long id = ids.incrementAndGet();
        JsonObject addr = preferredAddress(u);
        JsonObject card = o("id", id, "graphicId", graphicId, "cardReference", randomHex(16),
                "truncatedCardNr", "************" + pan.substring(pan.length() - 4), "cardHolderName", holder,
                "alias", holder, "expMonth", month, "expYear", year, "preferred", u.cards.isEmpty(),
                "deleted", false, "provisioned", true, "aliasProvisioned", false, "accountOwner", true,
                "active", true, "hidden", false, "providerId", "RALVAVIO", "cardType", brand,
                "token", newToken(), "billingAddress", addr == null ? null
                        : o("walletAddress", addr.get("address"), "provisioned", false));
        u.cards.put(id, card);
        push(u, "TOKENSTATUS", "Kortet är klart", "Kortet " + card.get("truncatedCardNr").getAsString()
                + " kan användas.", o("tokenUniqueReference", card.getAsJsonObject("token")
                .get("tokenUniqueReference").getAsString(), "tokenStatus", "ACTIVE"));
        return card;
    }

    /** Stores a push message and returns its id (the app fetches it by id). */
    String push(User u, String functionality, String title, String message, JsonObject customData) {
        String id = java.util.UUID.randomUUID().toString();
        customData.addProperty("pushNotificationId", id);
        u.pushes.put(id, o("title", title, "message", message, "pushedFunctionality", functionality,
                "customData", customData.toString()));
        return id;
    }

    // Documents --------------------------------------------------------------------------------

    /** A one-page PDF with a title and lines of text (WinAnsi, Helvetica). */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 50 800 Td (" + esc(title) + ") Tj /F1 11 Tf");
        for (String l : lines) c.append(" 0 -18 Td (").append(esc(l)).append(") Tj");
        c.append(" ET");
        byte[] stream = c.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] obj = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + stream.length + " >>\nstream\n" + new String(stream, StandardCharsets.ISO_8859_1) + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[obj.length];
        for (int i = 0; i < obj.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A solid card picture in the graphic's colour, as PNG. */
    static byte[] png(String rrggbb, int width) {
        try {
            int w = Math.max(16, Math.min(width, 2000)), h = w * 54 / 86;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(rrggbb, 16)));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String isoDate(LocalDate d) {
        return d.atStartOfDay(ZoneOffset.UTC).toInstant().toString();
    }
}
