/*
 * Stands in for the app's backend, which cannot be had. A small in-memory HTTP server (JDK HttpServer
 * on 127.0.0.1, JSON by Gson) serving every endpoint RequestApi calls, with the statuses and JSON keys
 * the client reads. Mail cannot be sent: each message and its code goes to this server's log
 * (System.out and log()); lastCode(email) reads the last code sent to an address back from that log.
 * Start: Backend.start(port) (0 = a free port) then baseUrl(); or `java backend.Backend [port=8000]
 * [min version]`. The app takes its base URL from -Dmytime.base_url=<baseUrl()>. Requests whose
 * `version` header is below setMinVersion(v) (or -Dbackend.min_version) get 426.
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US);
    private static final long TRIAL = Duration.ofDays(14).toMillis();
    /** Served without a token; every other route needs "Authorization: Token <t>". */
    private static final Set<String> PUBLIC = Set.of("sign-up", "sign-up-validation", "sign-in", "sign-in-validation",
            "forgot-password", "forgot-password-validation", "send-otp", "verify-otp", "register-device",
            "device-register", "min-app-version-check");
    /** Still served once the trial or subscription has lapsed; the other routes answer 403. */
    private static final Set<String> UNPAID_OK = Set.of("subscriptions", "active-subscription", "main-subscription",
            "subscription_auto_renew", "check-child", "sign-out", "logout");
    /** The keys of the client's MainSubscription (all strings). */
    private static final Set<String> MAIN = Set.of("id", "name", "expire_time", "start_time", "is_paid", "product_id",
            "auto_renewing", "token");
    /** Keys a sync may not overwrite. */
    private static final Set<String> FIXED = Set.of("id", "token", "user_type", "email", "created_by", "created_for");
    private static final String[] ALLOWANCE = {"daily_allowance", "max_daily_allowance", "start_time", "end_time"};
    private static final String[] DEVICE = {"device_name", "latitude", "longitude", "time", "id", "device_id",
            "is_add_time_applied", "is_restricted_applied"};
    /** product id, name, kind, months, price. */
    private static final String[][] PRODUCTS = {{"1monthsubscription", "Monthly", "main", "1", "4.99"},
            {"12monthssubscription", "Yearly", "main", "12", "49.99"},
            {"1monthslitesubscription", "Lite monthly", "main", "1", "2.99"},
            {"12monthslitesubscription", "Lite yearly", "main", "12", "29.99"},
            {"1monthpremiumreportsubscription", "Reports monthly", "report", "1", "1.99"},
            {"12monthspremiumreportsubscription", "Reports yearly", "report", "12", "19.99"}};
    /** setting_id and name, as AppConstants numbers them. */
    private static final String[][] PARENT_SETTINGS = {{"2", "Parent device"}, {"3", "Finalize week reminder"},
            {"4", "Five minute warning"}, {"5", "Weekly report"}, {"8", "Email notifications"}, {"10", "Gold version"}};
    private static final String[][] CHILD_SETTINGS = {{"6", "Five minute warning"}, {"7", "Limit notifications"}};
    private static final String[] DEFAULT_ACTIVITIES = {"Do homework", "Be kind", "Make the bed", "Brush teeth"};
    private static final String CHILD = "{last_name:'',email:'',dob:'',gender:'',user_type:'child',pin:'0000',"
            + "profile_picture:'',is_active:false,is_grey:false,finalized_time:'',type:'2',previous_week_finalized:'0',"
            + "last_to_last_week_finalized:'0',duration_used:'0',unlock_at:'',is_usage_restricted:false,"
            + "is_allow_profile_edit:false,is_allow_location_fetch:false,is_mytime_enabled:true,is_offline_enabled:false,"
            + "previous_time:'0',child_bonus:'300',child_deduction:'900',current_week_deduction_time:'0',"
            + "previous_week_deduction_time:'0',settings:[],responsibilities:[],bonus:[],child_apps:[],"
            + "daily_allowance:[],_assign:[],_finalized:[]}";

    /** A parent account; children, devices and the rest are kept as the JSON the client reads ("_" keys stay here). */
    private static final class Acct {
        int id, mau;
        String email, first, last, pin;
        boolean verified;
        JsonObject main, report;
        final List<JsonObject> children = new ArrayList<>(), settings = new ArrayList<>(),
                activities = new ArrayList<>(), rewards = new ArrayList<>();
        final Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    private static final class Err extends RuntimeException {
        final int status;
        final JsonObject body;

        Err(int status, JsonObject body) {
            super(body.toString(), null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final List<String> log = new ArrayList<>();
    private final Map<Integer, Acct> accts = new LinkedHashMap<>();
    private final Map<String, int[]> sessions = new HashMap<>();
    private final Map<String, Boolean> deleted = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Long> otpSent = new HashMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, JsonObject> loose = new HashMap<>();
    private final Random random = new Random();
    private int ids = 100;
    private long shift;
    private String minVersion = System.getProperty("backend.min_version", "");

    private Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 picks a free one). */
    public static Backend start(int port) throws IOException { return new Backend(port); }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        if (args.length > 1) b.setMinVersion(args[1]);
        b.log("serving " + b.baseUrl() + " (run the app with -Dmytime.base_url=" + b.baseUrl() + ")");
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }
    public void stop() { http.stop(0); }
    /** Requests whose `version` header is below this get 426; "" turns the check off. */
    public synchronized void setMinVersion(String version) { minVersion = version == null ? "" : version; }
    /** Moves the server's clock on, e.g. past the trial or into the next week. */
    public synchronized void advanceClock(Duration d) { shift += d.toMillis(); }
    public synchronized List<String> log() { return new ArrayList<>(log); }

    /** The code (OTP, or the PIN for forgot-PIN) in the last mail the log shows sent to the address. */
    public synchronized String lastCode(String email) {
        String head = "MAIL to=" + email.trim().toLowerCase(Locale.ROOT) + " ";
        for (int i = log.size() - 1; i >= 0; i--) {
            String l = log.get(i);
            int k = l.indexOf(" code=");
            if (l.startsWith(head) && k > 0) return l.substring(k + 6, l.indexOf(' ', k + 6));
        }
        return null;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private void mail(String to, String subject, String text, String code) {
        log("MAIL to=" + to + " subject=\"" + subject + "\"" + (code == null ? "" : " code=" + code) + " text=\"" + text + "\"");
    }

    private long now() { return System.currentTimeMillis() + shift; }
    private int next() { return ++ids; }

    // ---- HTTP ----

    private final class Req {
        final String method;
        final String[] seg;
        final Map<String, String> q = new HashMap<>();
        final Headers h;
        final byte[] raw;
        final ZoneId zone;
        String token = "";
        Acct a;
        int childId;
        private JsonElement json;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod();
            h = ex.getRequestHeaders();
            this.raw = raw;
            seg = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            String tz = h.getFirst("timezone");
            zone = tz != null && ZoneId.getAvailableZoneIds().contains(tz) ? ZoneId.of(tz) : ZoneId.systemDefault();
        }

        String seg(int i) { return i < seg.length ? seg[i] : ""; }

        JsonElement json() {
            if (json == null) json = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, UTF_8));
            return json;
        }

        JsonObject obj() {
            if (!json().isJsonObject()) throw err(400, "A JSON object is expected.");
            return json.getAsJsonObject();
        }

        String s(String k) { return str(obj(), k); }

        boolean bool(String k, boolean def) {
            JsonElement e = obj().get(k);
            return e == null || !e.isJsonPrimitive() ? def : e.getAsBoolean();
        }

        boolean qb(String k) { return "true".equalsIgnoreCase(q.get(k)); }
        LocalDate today() { return Instant.ofEpochMilli(now()).atZone(zone).toLocalDate(); }
        LocalDate monday() { return today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); }
        int weekday() { return today().getDayOfWeek().getValue() - 1; }
        String ts(long ms) { return TS.format(Instant.ofEpochMilli(ms).atZone(zone)); }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes(), out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            Req r = new Req(ex, raw);
            try {
                Object res = route(r);
                if (res instanceof byte[]) type = "image/jpeg";
                out = res instanceof byte[] ? (byte[]) res : GSON.toJson((JsonElement) res).getBytes(UTF_8);
            } catch (Err e) {
                status = e.status;
                out = GSON.toJson(e.body).getBytes(UTF_8);
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException
                     | DateTimeException | IndexOutOfBoundsException e) {
                status = 400;
                out = GSON.toJson(detail("Malformed request: " + e.getMessage())).getBytes(UTF_8);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                out = GSON.toJson(detail("Server error: " + e)).getBytes(UTF_8);
            }
            log(r.method + " " + ex.getRequestURI() + " -> " + status + (status >= 400 ? " " + new String(out, UTF_8) : ""));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(Req r) {
        String k = r.seg(0), m = r.method;
        if (k.equals("media") && m.equals("GET")) {
            byte[] img = media.get(r.seg(1));
            if (img == null) throw err(404, "Not found.");
            return img;
        }
        String v = r.h.getFirst("version");
        if (!minVersion.isEmpty() && v != null && !v.isEmpty() && !r.qb("bypass_version_check") && older(v, minVersion))
            throw new Err(426, obj("detail", "This version of the app is no longer supported. Please update it.", "min_version", minVersion));
        String auth = r.h.getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) r.token = auth.substring(6).trim();
        int[] s = sessions.get(r.token);
        if (s != null) {
            r.a = accts.get(s[0]);
            r.childId = s[1];
        }
        if (!PUBLIC.contains(k)) {
            if (r.a == null) {
                Boolean parent = deleted.get(r.token);
                if (parent == null) throw err(401, r.token.isEmpty() ? "Authentication credentials were not provided." : "Invalid token.");
                throw new Err(401, obj("detail", parent ? "This account has been deleted." : "This child has been removed.",
                        "delete_err", true, "is_parent", parent));
            }
            device(r, r.a);
            if (!UNPAID_OK.contains(k) && !(k.equals("me") && m.equals("DELETE"))) checkPaid(r.a, r.token);
        }
        Acct a = r.a;
        switch (k) {
            case "sign-up-validation":
                emailFree(email(only(r, "POST").s("email")));
                return ok();
            case "sign-up": return signUp(only(r, "POST"));
            case "sign-in-validation":
                credentials(only(r, "POST"));
                return ok();
            case "sign-in": {
                Acct b = credentials(only(r, "POST"));
                register(r, b);
                log("account " + b.id + " signed in");
                return user(r, b, session(b, 0));
            }
            case "forgot-password-validation":
                account(only(r, "POST").s("email"));
                return ok();
            case "forgot-password": {
                Acct b = account(only(r, "POST").s("email"));
                mail(b.email, "Your PIN", "You asked for your PIN. It is " + b.pin + ".", b.pin);
                return ok();
            }
            case "send-otp": {
                Acct b = only(r, "POST").s("email") != null ? account(r.s("email")) : a;
                if (b == null) throw err(400, "Please enter your email address.");
                sendOtp(b.email, "Verify your email address");
                return ok();
            }
            case "verify-otp": {
                Acct b = account(only(r, "POST").s("email"));
                checkOtp(b.email, r.s("otp"));
                b.verified = true;
                return user(r, b, a == b && r.childId == 0 ? r.token : session(b, 0));
            }
            case "send-email-otp": {
                String e = email(only(r, "POST").s("email"));
                if (e.equals(a.email)) throw err(400, "This is already your email address.");
                Long last = otpSent.get(emailFree(e));
                if (last != null && now() - last < 60_000 && !r.qb("force")) throw err(400, "A code was sent to " + e + " less than a minute ago.");
                sendOtp(e, "Confirm your new email address");
                return ok();
            }
            case "change-email": {
                String e = emailFree(email(only(r, "POST").s("email")));
                checkOtp(e, r.s("otp"));
                log("account " + a.id + " changed its email from " + a.email + " to " + e);
                a.email = e;
                a.verified = true;
                return ok();
            }
            case "login": return login(only(r, "POST"));
            case "me": return me(r);
            case "logout":
            case "sign-out": {
                sessions.remove(only(r, "GET").token);
                JsonObject d = device(r, a);
                if (d != null && k.equals("sign-out")) a.devices.remove(str(d, "device_id"));
                else if (d != null && (r.childId == 0 || str(d, "_child").equals(String.valueOf(r.childId)))) d.addProperty("_child", "");
                return ok();
            }
            case "check-duplicate-names":
                dupName(a, required(only(r, "POST"), "name", "Please enter the child's name."), "");
                return ok();
            case "children": return children(r);
            case "reset-pin":
                child(parent(only(r, "POST")), r.s("child_id")).addProperty("pin", "0000");
                return ok();
            case "activities": return activities(r);
            case "rewards": return rewards(r);
            case "my-settings": {
                JsonObject st = find(a.settings, "id", only(r, "PUT").seg(1));
                for (JsonObject c : a.children) if (st == null) st = find(c.getAsJsonArray("settings"), "id", r.seg(1));
                if (st == null) throw err(404, "No such setting.");
                JsonElement e = r.obj().get("status");
                if (e == null || !e.isJsonPrimitive()) throw err(400, "status (true or false) is required.");
                return put(st, "status", e.getAsBoolean());
            }
            case "upload-image": return upload(only(r, "POST"));
            case "report": {
                StringBuilder sb = new StringBuilder("Usage today:");
                for (JsonObject c : only(r, "GET").a.children) {
                    normalize(r, a, c);
                    JsonObject d = find(c.getAsJsonArray("daily_allowance"), "day", String.valueOf(r.weekday()));
                    sb.append(' ').append(str(c, "first_name")).append(" used ").append(secs(str(c, "duration_used")) / 60)
                            .append(" of ").append(secs(str(d, "daily_allowance")) / 60).append(" min;");
                }
                mail(a.email, "Your usage report", a.children.isEmpty() ? "No children yet." : sb.toString(), null);
                return ok();
            }
            case "login-devices": {
                JsonArray l = new JsonArray();
                for (JsonObject c : only(r, "GET").a.children) {
                    normalize(r, a, c);
                    l.add(obj("devices", devicesOf(a, str(c, "id")), "child", c.get("id"), "date", r.today(), "type", c.get("type"),
                            "is_add_time", r.today().toString().equals(str(c, "_add_time")),
                            "is_usage_restricted", c.get("is_usage_restricted"), "unlock_at", c.get("unlock_at")));
                }
                return obj("login_devices", l);
            }
            case "user-devices": {
                if (m.equals("GET")) {
                    JsonArray l = new JsonArray();
                    for (JsonObject d : a.devices.values()) l.add(pick(d, "device_name", "id", "device_id"));
                    return obj("devices", l);
                }
                JsonObject d = find(a.devices.values(), "id", only(r, "PUT").s("id"));
                if (d == null) d = a.devices.get(r.s("device_id"));
                if (d == null) throw err(404, "No such device.");
                String name = required(r, "device_name", "Please enter a device name.");
                for (JsonObject o : a.devices.values())
                    if (o != d && name.equalsIgnoreCase(str(o, "device_name"))) throw err(409, "A device named " + name + " already exists.");
                return pick(put(d, "device_name", name), "device_name", "id", "device_id");
            }
            case "subscriptions": return products(only(r, "GET"));
            case "active-subscription": return activeSubscription(only(r, "GET"));
            case "main-subscription": return purchase(only(r, "POST"));
            case "subscription_auto_renew":
                if (only(r, "POST").json().isJsonObject() && r.obj().has("auto_renewing")) put(a.main, "auto_renewing", r.bool("auto_renewing", true));
                log("renewal data for account " + a.id + ": " + r.json());
                return ok();
            case "check-child": {
                long end = only(r, "GET").a.main.get("_end").getAsLong();
                return obj("is_paid", a.main.get("is_paid").getAsBoolean() && now() < end, "is_expired", now() >= end,
                        "expire_time", utc(end), "child_count", a.children.size(), "subscription_err", now() >= end);
            }
            case "check-child-device-exists": return obj("is_child_device_exists", childDevice(only(r, "GET").a));
            case "offline-sync": return sync(only(r, "POST"));
            case "app-packages": {
                JsonElement apps = only(r, "POST").json();
                log("account " + a.id + " sent its app list: " + (apps.isJsonArray() ? apps.getAsJsonArray().size() + " apps" : apps));
                return ok();
            }
            case "sync-data-request":
                log("account " + only(r, "POST").a.id + " asked its " + a.devices.size() + " device(s) to sync (no push service here)");
                return ok();
            case "device-register":
            case "register-device": {
                String reg = only(r, "POST").s("registration_id");
                if (reg == null || reg.isEmpty()) throw err(400, "registration_id is required.");
                JsonObject d = device(r, a);
                if (d == null) d = loose.computeIfAbsent(String.valueOf(r.s("device_id") != null ? r.s("device_id") : r.h.getFirst("device")), x -> new JsonObject());
                put(d, "_registration", reg, "_time_zone", r.s("time_zone") != null ? r.s("time_zone") : r.zone.getId());
                return ok();
            }
            case "min-app-version-check":
                only(r, "GET");
                return ok();
            default: throw err(404, "Not found.");
        }
    }

    // ---- accounts ----

    private JsonObject signUp(Req r) {
        String e = emailFree(email(r.s("email")));
        String first = required(r, "first_name", "Please enter your first name."), pin = pin(r.s("password"));
        Acct a = new Acct();
        a.id = next();
        a.mau = next();
        a.email = e;
        a.first = first;
        a.last = r.s("last_name") == null ? "" : r.s("last_name").trim();
        a.pin = pin;
        a.main = put(parse("{name:'Free trial',type:'main',product_id:'trial',is_paid:false,auto_renewing:false,is_recurring:false}"),
                "id", next(), "_start", now(), "_end", now() + TRIAL);
        for (String[] s : PARENT_SETTINGS) a.settings.add(setting(s));
        for (String n : DEFAULT_ACTIVITIES) a.activities.add(activity(r, a, n, "1"));
        accts.put(a.id, a);
        register(r, a);
        log("account " + a.id + " signed up as " + e + ", trial until " + utc(now() + TRIAL));
        sendOtp(e, "Verify your email address");
        return user(r, a, session(a, 0));
    }

    /** Checks email and PIN (400 with detail; "email": true for a wrong PIN) and the subscription (403). */
    private Acct credentials(Req r) {
        Acct a = account(r.s("email"));
        if (!a.pin.equals(r.s("password"))) throw new Err(400, obj("detail", "Incorrect PIN. Please try again.", "email", true));
        checkPaid(a, null);
        return a;
    }

    private JsonObject login(Req r) {
        Acct a = r.a;
        String id = r.s("email"), pin = r.s("password");
        JsonObject d = device(r, a);
        if (r.bool("is_parent", true)) {
            if (!String.valueOf(a.id).equals(id) && !a.email.equalsIgnoreCase(String.valueOf(id)))
                throw err(400, "This user does not belong to this account.");
            if (!a.pin.equals(pin)) throw err(400, "Incorrect PIN. Please try again.");
            if (d != null) d.addProperty("_child", "");
            return user(r, a, session(a, 0));
        }
        JsonObject c = child(r, id);
        if (!str(c, "pin").equals(pin)) throw err(400, "Incorrect PIN. Please try again.");
        if (d != null) put(d, "_child", str(c, "id"), "_kids", true);
        return childUser(r, a, c, session(a, c.get("id").getAsInt()));
    }

    private JsonObject me(Req r) {
        Acct a = r.a;
        JsonObject c = r.childId == 0 ? null : child(r, String.valueOf(r.childId));
        if (r.method.equals("DELETE")) {
            revoke(s -> s[0] == a.id, true);
            accts.remove(a.id);
            mail(a.email, "Your account was deleted", "Your account and all its children were deleted.", null);
            return ok();
        } else if (!r.method.equals("GET")) { // PATCH (PUT and POST taken alike)
            String pw = r.s("password"), f = r.s("first_name"), l = r.s("last_name");
            if (pw != null) {
                if (!(c == null ? a.pin : str(c, "pin")).equals(r.s("old_password"))) throw err(400, "The current PIN is incorrect.");
                if (c == null) a.pin = pin(pw);
                else c.addProperty("pin", pin(pw));
            }
            if (f != null && f.isBlank()) throw err(400, "Please enter a first name.");
            if (f != null && c == null) a.first = f.trim();
            else if (f != null) c.addProperty("first_name", dupName(a, f, str(c, "id")));
            if (l != null && c == null) a.last = l.trim();
            else if (l != null) c.addProperty("last_name", l.trim());
        }
        return c == null ? user(r, a, r.token) : childUser(r, a, c, r.token);
    }

    private void checkPaid(Acct a, String token) {
        long end = a.main.get("_end").getAsLong();
        if (now() < end) return;
        throw new Err(403, obj("detail", a.main.get("is_paid").getAsBoolean() ? "Your subscription has ended. Please renew it to continue."
                        : "Your 14-day free trial has ended. Please subscribe to continue.", "subscription_err", true,
                "first_name", a.first, "last_name", a.last, "token", token != null ? token : session(a, 0),
                "subscription_data", obj("is_paid", false, "expire_time", utc(end))));
    }

    private JsonObject user(Req r, Acct a, String token) {
        JsonArray cs = new JsonArray();
        for (JsonObject c : a.children) cs.add(view(r, a, c));
        return obj("id", a.id, "first_name", a.first, "last_name", a.last, "dob", "", "email", a.email, "user_type", "parent",
                "token", token, "is_otp_verified", String.valueOf(a.verified), "gender", "", "pin", a.pin, "profile_picture", "",
                "is_android_user_only", a.devices.values().stream().allMatch(d -> "android".equals(str(d, "_type"))),
                "is_child_device_exists", childDevice(a), "mau_user_id", String.valueOf(a.mau),
                "settings", GSON.toJsonTree(a.settings), "children", cs, "subscriptions", subscriptions(a));
    }

    private JsonObject childUser(Req r, Acct a, JsonObject c, String token) {
        JsonObject u = user(r, a, token), v = view(r, a, c);
        for (String k : new String[]{"id", "first_name", "last_name", "dob", "gender", "pin", "profile_picture", "settings"}) u.add(k, v.get(k));
        JsonArray one = new JsonArray();
        one.add(v);
        return put(u, "user_type", "child", "email", "", "children", one);
    }

    private String session(Acct a, int child) {
        String t = UUID.randomUUID().toString().replace("-", "");
        sessions.put(t, new int[]{a.id, child});
        return t;
    }

    /** Ends the matching sessions; their tokens then answer delete_err (is_parent = parent). */
    private void revoke(Predicate<int[]> which, boolean parent) {
        sessions.entrySet().removeIf(e -> {
            boolean hit = which.test(e.getValue());
            if (hit) deleted.put(e.getKey(), parent);
            return hit;
        });
    }

    /** The account's record of the device named by the request's `device` header (made on first sight). */
    private JsonObject device(Req r, Acct a) {
        String id = r.h.getFirst("device");
        if (a == null || id == null || id.isEmpty()) return null;
        JsonObject d = a.devices.get(id);
        if (d == null) {
            d = put(parse("{device_name:'Android device',latitude:'',longitude:'',time:'',is_add_time_applied:true,"
                    + "is_restricted_applied:true,_child:'',_parent:true}"), "id", next(), "device_id", id);
            JsonObject pre = loose.remove(id);
            if (pre != null) for (Map.Entry<String, JsonElement> e : pre.entrySet()) d.add(e.getKey(), e.getValue());
            a.devices.put(id, d);
        }
        return put(d, "_type", String.valueOf(r.h.getFirst("device-type")));
    }

    /** Names the device and records whether it is a parent device (sign-up, sign-in). */
    private void register(Req r, Acct a) {
        JsonObject d = device(r, a);
        if (d == null) return;
        String name = r.s("device_name");
        if (name != null && !name.isBlank()) d.addProperty("device_name", name.trim());
        d.addProperty("_parent", r.bool("parent_device", true));
    }

    private boolean childDevice(Acct a) {
        return a.devices.values().stream().anyMatch(d -> !d.get("_parent").getAsBoolean() || d.has("_kids"));
    }

    private JsonArray devicesOf(Acct a, String childId) {
        JsonArray l = new JsonArray();
        for (JsonObject d : a.devices.values()) if (childId.equals(str(d, "_child"))) l.add(pick(d, DEVICE));
        return l;
    }

    private Acct account(String email) {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        for (Acct a : accts.values()) if (a.email.equals(e)) return a;
        throw err(400, "No account is registered with this email address.");
    }

    private String emailFree(String e) {
        for (Acct a : accts.values()) if (a.email.equals(e)) throw err(400, "An account with this email address already exists.");
        return e;
    }

    private static String email(String e) {
        String v = e == null ? "" : e.trim().toLowerCase(Locale.ROOT);
        if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(400, "Please enter a valid email address.");
        return v;
    }

    private static String pin(String p) {
        if (p == null || !p.matches("\\d{4}")) throw err(400, "The PIN must be 4 digits.");
        return p;
    }

    private void sendOtp(String email, String subject) {
        String code = String.format("%04d", random.nextInt(10000));
        otps.put(email, code);
        otpSent.put(email, now());
        mail(email, subject, "Your code is " + code + ".", code);
    }

    private void checkOtp(String email, String otp) {
        if (otp == null || !otp.trim().equals(otps.get(email))) throw err(400, "The code is incorrect.");
        otps.remove(email);
    }

    // ---- children ----

    private JsonElement children(Req r) {
        Acct a = r.a;
        if (r.seg(1).isEmpty()) return createChild(parent(only(r, "POST")));
        JsonObject c = child(r, r.seg(1));
        String id = str(c, "id"), name = str(c, "first_name"), m = r.method;
        switch (r.seg(2)) {
            case "":
                if (!m.equals("DELETE")) return editChild(only(r, "PUT"), a, c);
                a.children.remove(c);
                a.rewards.removeIf(w -> id.equals(str(w, "child")));
                for (JsonObject d : a.devices.values()) if (id.equals(str(d, "_child"))) d.addProperty("_child", "");
                revoke(s -> String.valueOf(s[1]).equals(id), false);
                log("child " + id + " (" + name + ") removed from account " + a.id);
                return ok();
            case "add_bonus":
                put(c, "child_bonus", seconds(only(r, "PUT").s("child_bonus")), "child_deduction", seconds(r.s("child_deduction")));
                return ok();
            case "edit_mode":
                put(c, "is_grey", only(r, "GET").qb("isOpen"));
                return ok();
            case "enable_disable_mytime":
                put(c, "is_mytime_enabled", only(r, "POST").bool("is_enabled", true));
                return ok();
            case "time_left_update": {
                long left = Long.parseLong(seconds(only(r, "POST").s("time")));
                if (c.get("is_usage_restricted").getAsBoolean() && "1".equals(str(c, "type")))
                    throw err(400, name + " is restricted until unlocked. Unlock " + name + " first.");
                JsonObject d = find(c.getAsJsonArray("daily_allowance"), "day", String.valueOf(r.weekday()));
                for (String f : new String[]{"daily_allowance", "max_daily_allowance"}) // keep the usual values for next week
                    if (str(d, "temp_" + f).isEmpty()) d.addProperty("temp_" + f, str(d, f));
                long total = secs(str(c, "duration_used")) + left;
                put(d, "daily_allowance", String.valueOf(total), "max_daily_allowance", String.valueOf(Math.max(total, secs(str(d, "max_daily_allowance")))));
                c.addProperty("_add_time", r.today().toString());
                for (JsonObject x : a.devices.values()) if (id.equals(str(x, "_child"))) x.addProperty("is_add_time_applied", false);
                log("child " + id + " has " + left + " s left today (allowance " + total + " s)");
                return d.deepCopy();
            }
            case "restrict_usage": {
                String type = only(r, "POST").s("type"), until = r.s("unlock_at") == null ? "" : r.s("unlock_at");
                if (!"1".equals(type) && !"2".equals(type)) throw err(400, "type must be \"1\" (until unlocked) or \"2\" (until unlock_at).");
                if (type.equals("1")) until = "";
                else if (millis(r, until) == null) throw err(400, "A timed restriction needs unlock_at (yyyy-MM-ddTHH:mm:ss.ffffffZ).");
                else if (millis(r, until) <= now()) throw err(400, "The unlock time has already passed.");
                put(c, "is_usage_restricted", true, "type", type, "unlock_at", until);
                for (JsonObject x : a.devices.values()) if (id.equals(str(x, "_child"))) x.addProperty("is_restricted_applied", false);
                return ok();
            }
            case "unlock":
                only(r, "GET");
                put(c, "is_usage_restricted", false, "unlock_at", "");
                for (JsonObject x : a.devices.values()) if (id.equals(str(x, "_child"))) x.addProperty("is_restricted_applied", false);
                return ok();
            case "daily_allowances":
                putAllowance(r, c, items(only(r, "PUT").json(), "daily_allowance"), r.qb("past"), false);
                return obj("daily_allowance", c.getAsJsonArray("daily_allowance").deepCopy());
            case "next_week_allowances": {
                putAllowance(r, c, items(only(r, "POST").json(), "daily_allowance"), true, true);
                JsonArray l = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("daily_allowance")) {
                    JsonObject o = put(e.getAsJsonObject().deepCopy(), "date", LocalDate.parse(str(e.getAsJsonObject(), "date")).plusWeeks(1));
                    for (String f : ALLOWANCE) if (!str(o, "temp_" + f).isEmpty()) o.addProperty(f, str(o, "temp_" + f));
                    l.add(o);
                }
                return obj("daily_allowance", l);
            }
            case "finalize_week": return finalizeWeek(parent(only(r, "POST")), c);
            case "activities": return responsibilities(r, a, c);
            case "apps":
                if (!m.equals("POST")) only(r, "GET");
                else for (JsonElement e : items(r.json(), "child_apps")) {
                    JsonObject in = e.getAsJsonObject();
                    String pkg = str(in, "package_name");
                    if (pkg == null || pkg.isEmpty()) throw err(400, "Each app needs a package_name.");
                    JsonObject app = find(c.getAsJsonArray("child_apps"), "package_name", pkg);
                    if (app == null) c.getAsJsonArray("child_apps").add(app = obj("id", next(), "package_name", pkg));
                    put(app, "app_name", str(in, "app_name") != null ? str(in, "app_name") : pkg,
                            "is_available", in.has("is_available") && in.get("is_available").getAsBoolean());
                }
                return obj("child_apps", c.getAsJsonArray("child_apps").deepCopy());
            case "login_devices": {
                JsonArray l = new JsonArray();
                for (JsonElement e : devicesOf(only(r, "GET").a, id)) if (!str(e.getAsJsonObject(), "latitude").isEmpty()) l.add(e);
                JsonObject last = c.has("_loc") ? c.getAsJsonObject("_loc") : null;
                boolean allowed = c.get("is_allow_location_fetch").getAsBoolean(), old = allowed && l.size() == 0 && last != null;
                if (old) l.add(last.deepCopy());
                return obj("devices", allowed ? l : new JsonArray(), "is_old_device_loc", old,
                        "last_device_location_at", last == null ? "" : str(last, "time"),
                        "message", !allowed ? name + " does not share a location." : l.size() == 0 ? "No location from " + name + " yet." : "");
            }
            case "update_location": {
                String lat = only(r, "POST").s("latitude"), lon = r.s("longitude");
                if (!(lat + "," + lon).matches("-?[\\d.]+,-?[\\d.]+")) throw err(400, "latitude and longitude are required.");
                JsonObject d = device(r, a);
                if (d == null) throw err(400, "The device header is missing.");
                c.add("_loc", pick(put(d, "latitude", lat, "longitude", lon, "time", r.ts(now())), DEVICE));
                return ok();
            }
            default: throw err(404, "Not found.");
        }
    }

    private JsonObject createChild(Req r) {
        Acct a = r.a;
        JsonObject b = r.obj(), c = parse(CHILD);
        String name = dupName(a, required(r, "first_name", "Please enter the child's name."), "");
        for (String f : new String[]{"dob", "gender", "profile_picture", "is_mytime_enabled", "is_usage_restricted",
                "is_allow_profile_edit", "is_allow_location_fetch"})
            if (b.has(f) && b.get(f).isJsonPrimitive()) c.add(f, b.get(f));
        int id = next();
        put(c, "child_bonus", seconds(b.has("child_bonus") ? str(b, "child_bonus") : "300"),
                "child_deduction", seconds(b.has("child_deduction") ? str(b, "child_deduction") : "900"),
                "id", id, "first_name", name, "daily_allowance", defaultAllowance(r.monday()));
        for (String[] s : CHILD_SETTINGS) c.getAsJsonArray("settings").add(setting(s));
        normalize(r, a, c);
        putAllowance(r, c, items(b.get("daily_allowance"), "daily_allowance"), true, false);
        assign(r, a, c, items(b.get("responsibilities"), "responsibilities"), r.monday());
        a.children.add(put(c, "token", session(a, id)));
        log("child " + id + " (" + name + ") added to account " + a.id);
        return view(r, a, c);
    }

    private JsonObject editChild(Req r, Acct a, JsonObject c) {
        JsonObject b = r.obj();
        if (r.childId != 0 && !c.get("is_allow_profile_edit").getAsBoolean()) throw err(400, "Profile editing is turned off.");
        if (b.has("first_name")) c.addProperty("first_name", dupName(a, required(r, "first_name", "Please enter the child's name."), str(c, "id")));
        for (String f : new String[]{"dob", "gender", "profile_picture", "is_allow_profile_edit", "is_allow_location_fetch"})
            if (b.has(f) && b.get(f).isJsonPrimitive() && (r.childId == 0 || !f.startsWith("is_"))) c.add(f, b.get(f));
        return view(r, a, c);
    }

    private JsonObject child(Req r, String id) {
        for (JsonObject c : r.a.children)
            if (str(c, "id").equals(id) && (r.childId == 0 || r.childId == c.get("id").getAsInt())) {
                normalize(r, r.a, c);
                return c;
            }
        throw err(404, "No such child.");
    }

    private static Req parent(Req r) {
        if (r.childId != 0) throw err(400, "Only a parent can do this.");
        return r;
    }

    private static String dupName(Acct a, String name, String except) {
        String n = name.trim();
        for (JsonObject c : a.children)
            if (!str(c, "id").equals(except) && n.equalsIgnoreCase(str(c, "first_name")))
                throw err(409, "A child named " + str(c, "first_name") + " already exists. Please choose another name.");
        return n;
    }

    /** The client's copy of a child: internal "_" keys left out, computed flags filled in. */
    private JsonObject view(Req r, Acct a, JsonObject c) {
        normalize(r, a, c);
        // is_active: the child exists (the client lists only active rows, UserHelperClass.getAllUser).
        return put(strip(c), "is_active", true,
                "previous_week_finalized", finalized(c, r.monday().minusWeeks(1)) ? "1" : "0",
                "last_to_last_week_finalized", finalized(c, r.monday().minusWeeks(2)) ? "1" : "0");
    }

    private static boolean finalized(JsonObject c, LocalDate monday) {
        return c.getAsJsonArray("_finalized").contains(new JsonPrimitive(monday.toString()));
    }

    /**
     * Brings a child up to the server's today: a new day moves today's usage to previous_time, a new
     * week dates the allowances anew and applies their temp_ (next week) values, a timed restriction
     * past its unlock_at ends, and each assigned responsibility gets an entry for each of its days of the week.
     */
    private void normalize(Req r, Acct a, JsonObject c) {
        LocalDate mon = r.monday();
        String today = r.today().toString();
        if (!today.equals(str(c, "_day"))) put(c, "previous_time", c.has("_day") ? str(c, "duration_used") : "0", "duration_used", "0", "_day", today);
        boolean newWeek = c.has("_week") && !mon.toString().equals(str(c, "_week"));
        c.addProperty("_week", mon.toString());
        for (JsonElement e : c.getAsJsonArray("daily_allowance")) {
            JsonObject d = put(e.getAsJsonObject(), "date", mon.plusDays(e.getAsJsonObject().get("day").getAsInt()));
            if (newWeek) for (String f : ALLOWANCE) {
                if (!str(d, "temp_" + f).isEmpty()) d.addProperty(f, str(d, "temp_" + f));
                d.addProperty("temp_" + f, "");
            }
        }
        Long until = millis(r, str(c, "unlock_at"));
        if (c.get("is_usage_restricted").getAsBoolean() && "2".equals(str(c, "type")) && until != null && until <= now())
            put(c, "is_usage_restricted", false, "unlock_at", "");
        JsonArray keep = new JsonArray();
        String oldest = mon.minusWeeks(2).toString();
        for (JsonElement e : c.getAsJsonArray("responsibilities")) if (str(e.getAsJsonObject(), "date").compareTo(oldest) >= 0) keep.add(e);
        int pos = 0;
        for (JsonElement e : c.getAsJsonArray("_assign")) {
            JsonObject as = e.getAsJsonObject(), act = find(a.activities, "id", str(as, "activity"));
            pos++;
            if (act == null || !as.get("is_active").getAsBoolean()) continue;
            for (int d = 0; d < 7; d++) {
                String date = mon.plusDays(d).toString();
                if (date.compareTo(str(as, "from")) < 0 || !fits(as, date) || entry(keep, str(act, "id"), date) != null) continue;
                keep.add(put(parse("{child_status:'0',parent_status:'0',is_finalized:false,is_active:true,is_selected:'1'}"),
                        "id", next(), "activity", act.get("id"), "name", act.get("name"), "type", act.get("type"), "date", date,
                        "created_by", a.id, "created_for", c.get("id"), "created_at", r.ts(now()), "position", pos,
                        "is_disabled", as.get("is_disabled"), "any_day", as.get("any_day")));
            }
        }
        c.add("responsibilities", keep);
    }

    private static JsonObject entry(JsonArray l, String activity, String date) {
        for (JsonElement e : l)
            if (activity.equals(str(e.getAsJsonObject(), "activity")) && date.equals(str(e.getAsJsonObject(), "date"))) return e.getAsJsonObject();
        return null;
    }

    private JsonArray defaultAllowance(LocalDate mon) {
        JsonArray l = new JsonArray();
        for (int d = 0; d < 7; d++) {
            String date = mon.plusDays(d).toString();
            l.add(obj("id", next(), "day", d, "date", date, "start_time", date + "T08:00:00.000000Z", "end_time", date + "T20:00:00.000000Z",
                    "daily_allowance", d < 5 ? "5400" : "10800", "max_daily_allowance", d < 5 ? "7200" : "14400",
                    "temp_daily_allowance", "", "temp_max_daily_allowance", "", "temp_start_time", "", "temp_end_time", ""));
        }
        return l;
    }

    /**
     * Puts allowance entries (matched by id, else by day, else by the date's weekday) on the child.
     * Values for a day already past this week (unless pastToo), or all values when nextWeek, go to
     * the temp_ fields and take effect next week.
     */
    private void putAllowance(Req r, JsonObject c, JsonArray items, boolean pastToo, boolean nextWeek) {
        JsonArray list = c.getAsJsonArray("daily_allowance");
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject(), d = find(list, "id", str(in, "id"));
            if (d == null) d = find(list, "day", in.has("day") ? str(in, "day") : in.has("date")
                    ? String.valueOf(weekday(str(in, "date"))) : null);
            if (d == null) throw err(400, "Each allowance needs its id, a day (0 = Monday .. 6 = Sunday) or a date.");
            boolean later = nextWeek || !pastToo && d.get("day").getAsInt() < r.weekday();
            for (String f : ALLOWANCE) {
                String v = str(in, f), t = str(in, "temp_" + f);
                if (f.endsWith("allowance")) for (String x : new String[]{v, t}) if (x != null && !x.isEmpty()) seconds(x);
                if (t != null) d.addProperty("temp_" + f, t);
                if (v != null && !v.isEmpty()) d.addProperty(later ? "temp_" + f : f, v);
            }
        }
    }

    /** The weekday of a date or timestamp, 0 = Monday .. 6 = Sunday. */
    private static int weekday(String date) {
        return LocalDate.parse(date.substring(0, 10)).getDayOfWeek().getValue() - 1;
    }

    /** True when the assignment stands on the date: on any day, or on its weekdays (0 = Monday). */
    private static boolean fits(JsonObject as, String date) {
        return as.get("any_day").getAsBoolean() || as.getAsJsonArray("days").contains(new JsonPrimitive(weekday(date)));
    }

    /**
     * Sets responsibilities (activity ids) for the child from the given day on: on any day, on the weekdays of
     * the dates sent (one entry each, any_day false), or off. Unfinalized entries from that day on that no
     * longer fit go; finalized ones stay.
     */
    private void assign(Req r, Acct a, JsonObject c, JsonArray items, LocalDate from) {
        Map<String, JsonObject> chosen = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject();
            String act = str(in, "activity") != null ? str(in, "activity") : str(in, "id");
            if (find(a.activities, "id", act) == null) throw err(400, "Unknown responsibility " + act + ".");
            JsonObject ch = chosen.computeIfAbsent(act, k -> parse("{is_active:false,any_day:false,days:[]}"));
            for (String f : new String[]{"is_disabled", "is_finalized"}) if (in.has(f)) ch.add(f, in.get(f));
            if (in.has("is_active") && !in.get("is_active").getAsBoolean()) continue;
            ch.addProperty("is_active", true);
            if (str(in, "date") == null || !in.has("any_day") || in.get("any_day").getAsBoolean()) ch.addProperty("any_day", true);
            else ch.getAsJsonArray("days").add(weekday(str(in, "date")));
        }
        for (Map.Entry<String, JsonObject> e : chosen.entrySet()) {
            String act = e.getKey();
            JsonObject as = find(c.getAsJsonArray("_assign"), "activity", act);
            if (as == null) c.getAsJsonArray("_assign").add(as = put(parse("{is_disabled:false,is_finalized:false}"), "activity", act));
            for (Map.Entry<String, JsonElement> f : e.getValue().entrySet()) as.add(f.getKey(), f.getValue());
            boolean active = as.get("is_active").getAsBoolean();
            if (active) as.addProperty("from", from.toString());
            JsonArray keep = new JsonArray();
            for (JsonElement x : c.getAsJsonArray("responsibilities")) {
                JsonObject o = x.getAsJsonObject();
                boolean follows = act.equals(str(o, "activity")) && str(o, "date").compareTo(from.toString()) >= 0 && !o.get("is_finalized").getAsBoolean();
                if (follows && !(active && fits(as, str(o, "date")))) continue;
                if (follows) put(o, "is_disabled", as.get("is_disabled"), "any_day", as.get("any_day"));
                keep.add(o);
            }
            c.add("responsibilities", keep);
        }
        normalize(r, a, c);
    }

    private JsonObject responsibilities(Req r, Acct a, JsonObject c) {
        if (r.method.equals("POST")) assign(parent(r), a, c, items(r.json(), "responsibilities"), r.qb("past") ? r.monday() : r.today());
        else if (r.method.equals("PUT")) for (JsonElement e : items(r.json(), "responsibilities")) {
            JsonObject in = e.getAsJsonObject(), x = find(c.getAsJsonArray("responsibilities"), "id", str(in, "id"));
            if (x == null) throw err(400, "Unknown responsibility entry " + str(in, "id") + ".");
            for (String f : new String[]{"child_status", "parent_status", "is_selected", "is_disabled", "is_active"}) {
                if (!in.has(f) || f.equals("parent_status") && r.childId != 0) continue;
                if (f.endsWith("status") && !str(in, f).matches("[012]")) throw err(400, f + " must be \"0\", \"1\" or \"2\".");
                x.add(f, in.get(f));
            }
        }
        else only(r, "GET");
        return respData(c, false, false);
    }

    /** Finalizes the entries between the dates; the week's bonus is earned when every enabled one is done ("2"). */
    private JsonObject finalizeWeek(Req r, JsonObject c) {
        String from = r.s("from_date"), to = r.s("to_date");
        if (from == null || to == null) throw err(400, "from_date and to_date are required.");
        from = LocalDate.parse(from.substring(0, 10)).toString();
        to = LocalDate.parse(to.substring(0, 10)).toString();
        LocalDate monday = LocalDate.parse(from).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        int total = 0, done = 0;
        for (JsonElement e : c.getAsJsonArray("responsibilities")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "date").compareTo(from) < 0 || str(o, "date").compareTo(to) > 0) continue;
            if (!o.get("is_disabled").getAsBoolean()) total++;
            if (!o.get("is_disabled").getAsBoolean() && "2".equals(str(o, "parent_status"))) done++;
            o.addProperty("is_finalized", true);
        }
        boolean error = total == 0 || finalized(c, monday), bonus = total > 0 && done == total;
        if (!error) {
            c.getAsJsonArray("_finalized").add(monday.toString());
            c.getAsJsonArray("bonus").add(obj("week_bonus", bonus ? str(c, "child_bonus") : "0", "from_date", from, "to_date", to, "child_id", c.get("id")));
            c.addProperty("finalized_time", r.ts(now()));
            log("child " + str(c, "id") + ": week " + from + ".." + to + " finalized, " + done + "/" + total + " done");
        }
        return respData(c, error, bonus);
    }

    private static JsonObject respData(JsonObject c, boolean error, boolean bonus) {
        return obj("responsibilities", c.getAsJsonArray("responsibilities").deepCopy(), "daily_allowance",
                c.getAsJsonArray("daily_allowance").deepCopy(), "error_bool", error, "bonus_type", bonus);
    }

    // ---- parent's activities, rewards, settings ----

    private JsonObject activity(Req r, Acct a, String name, String type) {
        return put(parse("{is_active:true,is_disabled:false,any_day:true,is_selected:'1'}"), "id", next(), "name", name, "type", type,
                "created_by", a.id, "created_at", r.ts(now()), "position", a.activities.size() + 1);
    }

    private JsonElement activities(Req r) {
        Acct a = r.a;
        String id = r.seg(1);
        if (id.isEmpty() && r.method.equals("GET")) return obj("responsibilities", GSON.toJsonTree(a.activities));
        if (id.isEmpty()) {
            JsonObject act = activity(r, a, activityName(only(r, "POST"), a, ""), r.s("type") != null ? r.s("type") : "2");
            a.activities.add(act);
            return act;
        }
        JsonObject act = find(a.activities, "id", id);
        if (act == null) throw err(404, "No such responsibility.");
        List<String> users = new ArrayList<>();
        for (JsonObject c : a.children) {
            JsonObject as = find(c.getAsJsonArray("_assign"), "activity", id);
            if (as != null && as.get("is_active").getAsBoolean()) users.add(str(c, "first_name"));
        }
        if (r.seg(2).equals("check_deletion")) {
            only(r, "GET");
            return obj("is_assigned", !users.isEmpty(), "children", GSON.toJsonTree(users),
                    "detail", users.isEmpty() ? str(act, "name") + " is not given to any child."
                            : str(act, "name") + " is given to " + String.join(", ", users) + "; deleting it takes it off their lists.");
        }
        if (r.method.equals("PUT")) {
            String name = activityName(r, a, id);
            for (JsonObject c : a.children)
                for (JsonElement e : c.getAsJsonArray("responsibilities"))
                    if (id.equals(str(e.getAsJsonObject(), "activity"))) e.getAsJsonObject().addProperty("name", name);
            return put(act, "name", name);
        }
        only(r, "DELETE");
        a.activities.remove(act);
        String today = r.today().toString();
        for (JsonObject c : a.children) {
            c.getAsJsonArray("_assign").remove(find(c.getAsJsonArray("_assign"), "activity", id));
            JsonArray rs = c.getAsJsonArray("responsibilities");
            for (int i = rs.size() - 1; i >= 0; i--) {
                JsonObject o = rs.get(i).getAsJsonObject();
                if (id.equals(str(o, "activity")) && str(o, "date").compareTo(today) >= 0 && !o.get("is_finalized").getAsBoolean()) rs.remove(i);
            }
        }
        return ok();
    }

    private static String activityName(Req r, Acct a, String except) {
        String n = required(r, "name", "Please enter a responsibility.");
        for (JsonObject o : a.activities)
            if (!str(o, "id").equals(except) && n.equalsIgnoreCase(str(o, "name"))) throw err(409, n + " is already on your list.");
        return n;
    }

    private JsonElement rewards(Req r) {
        Acct a = r.a;
        String id = r.seg(1), m = r.method;
        if (id.isEmpty() && m.equals("GET")) {
            JsonArray l = new JsonArray();
            for (JsonObject w : a.rewards) if (r.q.get("child") == null || r.q.get("child").equals(str(w, "child"))) l.add(w.deepCopy());
            return obj("rewards", l);
        }
        JsonObject w = id.isEmpty() ? null : find(a.rewards, "id", id);
        if (!id.isEmpty() && w == null) throw err(404, "No such reward.");
        if (m.equals("POST") && w == null || m.equals("PUT") && w != null) {
            String text = required(r, "reward", "Please enter a reward.");
            JsonObject c = child(r, r.s("child"));
            if (w == null) a.rewards.add(w = obj("id", next(), "created_at", r.ts(now())));
            return put(w, "reward", text, "child", c.get("id"), "updated_at", r.ts(now()));
        }
        if (!m.equals("DELETE") || w == null) throw notAllowed(r);
        a.rewards.remove(w);
        return ok();
    }

    private JsonObject setting(String[] s) { return obj("id", next(), "name", s[1], "status", true, "setting_id", s[0]); }

    // ---- images, sync ----

    private JsonObject upload(Req r) {
        String ct = r.h.getFirst("Content-Type");
        int i = ct == null ? -1 : ct.indexOf("boundary=");
        if (i < 0) throw err(400, "Send the picture as multipart/form-data.");
        String boundary = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(r.raw, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || !part.substring(0, h).contains("name=\"image\"")) continue;
            String data = part.substring(h + 4), name = next() + ".jpg";
            media.put(name, (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1));
            log("picture " + name + " uploaded (" + media.get(name).length + " bytes)");
            return obj("image", baseUrl() + "media/" + name);
        }
        throw err(400, "No picture was sent (part \"image\").");
    }

    /**
     * Merges what a device kept while offline: {children: [child fields, with daily_allowance,
     * responsibilities, settings, child_apps, bonus merged by id / day / package_name], settings:
     * [{id, status}], locations: [{child, latitude, longitude, date}]} (a bare array is read as
     * children). Today's duration_used only grows. Answers the whole account.
     */
    private JsonObject sync(Req r) {
        Acct a = r.a;
        JsonObject b = r.json().isJsonArray() ? obj("children", r.json()) : r.obj();
        int n = 0;
        for (JsonElement e : items(b.get("children"), "children")) {
            JsonObject in = e.getAsJsonObject().deepCopy(), c = child(r, str(in, "id"));
            long used = secs(str(c, "duration_used"));
            JsonElement days = in.remove("daily_allowance");
            if (days != null) putAllowance(r, c, items(days, "daily_allowance"), true, false);
            merge(c, in);
            c.addProperty("duration_used", String.valueOf(Math.max(used, secs(str(c, "duration_used")))));
            n++;
        }
        for (JsonElement e : items(b.get("settings"), "settings")) {
            JsonObject st = find(a.settings, "id", str(e.getAsJsonObject(), "id"));
            if (st != null && e.getAsJsonObject().has("status")) st.add("status", e.getAsJsonObject().get("status"));
        }
        JsonObject d = device(r, a);
        for (JsonElement e : items(b.get("locations"), "locations")) {
            JsonObject in = e.getAsJsonObject();
            child(r, str(in, "child")).add("_loc", put(d != null ? pick(d, DEVICE) : new JsonObject(), "latitude", in.get("latitude"),
                    "longitude", in.get("longitude"), "time", str(in, "date") != null ? str(in, "date") : r.ts(now())));
        }
        if (d != null) put(d, "is_add_time_applied", true, "is_restricted_applied", true);
        log("offline sync from account " + a.id + ": " + n + " child(ren) merged");
        return user(r, a, r.token);
    }

    private void merge(JsonObject dst, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue(), old = dst.get(k);
            if (k.startsWith("_") || FIXED.contains(k) || v.isJsonNull()) continue;
            if (v.isJsonArray() && old != null && old.isJsonArray()) {
                for (JsonElement x : v.getAsJsonArray()) {
                    if (!x.isJsonObject()) continue;
                    JsonObject o = x.getAsJsonObject(), to = match(old.getAsJsonArray(), o);
                    if (to != null) merge(to, o);
                    else old.getAsJsonArray().add(o.has("id") ? o.deepCopy() : put(o.deepCopy(), "id", next()));
                }
            } else if (v.isJsonPrimitive() && (old == null || old.isJsonPrimitive())) dst.add(k, v);
        }
    }

    private static JsonObject match(JsonArray l, JsonObject o) {
        for (String k : new String[]{"id", "package_name", "from_date"}) if (o.has(k)) return find(l, k, str(o, k));
        return null;
    }

    // ---- subscriptions ----

    private JsonObject products(Req r) {
        String cc = r.q.get("country_code") == null ? "" : r.q.get("country_code").toUpperCase(Locale.ROOT);
        Currency c = Arrays.asList(Locale.getISOCountries()).contains(cc) ? Currency.getInstance(new Locale("", cc)) : null;
        String cur = c == null ? "USD" : c.getCurrencyCode();
        JsonObject o = obj("subscriptions", new JsonArray(), "report_subscriptions", new JsonArray());
        for (String[] p : PRODUCTS) {
            JsonObject mine = p[2].equals("report") ? r.a.report : r.a.main;
            o.getAsJsonArray(p[2].equals("report") ? "report_subscriptions" : "subscriptions").add(
                    obj("id", p[0], "product_id", p[0], "name", p[1], "type", p[2], "amount", cur + " " + p[4], "currency", cur,
                            "country_code", cc, "is_paid", false, "auto_renewing", true, "is_recurring", true, "is_expired", false,
                            "is_selected", mine != null && p[0].equals(str(mine, "product_id"))));
        }
        return o;
    }

    private JsonObject sub(JsonObject p) {
        long end = p.get("_end").getAsLong();
        return put(strip(p), "start_time", utc(p.get("_start").getAsLong()), "purchased_at", utc(p.get("_start").getAsLong()),
                "expire_time", utc(end), "is_expired", now() >= end);
    }

    private JsonObject subscriptions(Acct a) {
        JsonObject s = obj("main_subscription", sub(a.main));
        if (a.report != null) s.add("report_subscription", sub(a.report));
        return put(s, "child_subscriptions", new JsonArray());
    }

    private JsonObject activeSubscription(Req r) {
        Acct a = r.a;
        JsonObject main = new JsonObject();
        sub(a.main).entrySet().stream().filter(e -> MAIN.contains(e.getKey())).forEach(e -> main.addProperty(e.getKey(), e.getValue().getAsString()));
        long end = a.main.get("_end").getAsLong();
        boolean paid = a.main.get("is_paid").getAsBoolean(), over = now() >= end;
        put(main, "user", String.valueOf(a.id), "expiry_message", (paid ? (over ? "Your subscription ended on " : "Your subscription renews on ")
                : (over ? "Your free trial ended on " : "Your free trial ends on ")) + SHOWN.format(Instant.ofEpochMilli(end).atZone(r.zone)));
        return obj("subscriptions", obj("main_subscription", main, "report_subscription", new JsonObject()));
    }

    /** Records purchases [{product_id, package_name, token}]: paid from now (or the current paid end) for the product's months. */
    private JsonObject purchase(Req r) {
        Acct a = r.a;
        JsonArray items = items(r.json(), "subscriptions");
        if (items.size() == 0) throw err(400, "No purchase was sent.");
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject();
            String pid = str(in, "product_id");
            String[] p = Arrays.stream(PRODUCTS).filter(x -> x[0].equals(pid)).findFirst().orElseThrow(() -> err(400, "Unknown product " + pid + "."));
            if (str(in, "token") == null || str(in, "token").isEmpty()) throw err(400, "The purchase token is missing.");
            JsonObject old = p[2].equals("report") ? a.report : a.main;
            long from = old != null && old.get("is_paid").getAsBoolean() ? Math.max(now(), old.get("_end").getAsLong()) : now();
            JsonObject s = obj("id", next(), "name", p[1], "type", p[2], "product_id", pid, "package_name", str(in, "package_name"),
                    "token", str(in, "token"), "is_paid", true, "auto_renewing", true, "is_recurring", true, "_start", now(),
                    "_end", Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC).plusMonths(Integer.parseInt(p[3])).toInstant().toEpochMilli());
            if (p[2].equals("report")) a.report = s;
            else a.main = s;
            log("account " + a.id + " bought " + pid + ", paid until " + utc(s.get("_end").getAsLong()));
        }
        return obj("subscriptions", subscriptions(a));
    }

    // ---- helpers ----

    private static boolean older(String version, String min) {
        String[] x = version.split("\\D+"), y = min.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    /** A local date-time as the client writes it (the Z is not UTC), in the request's time zone. */
    private Long millis(Req r, String s) {
        try {
            return s == null || s.length() < 19 ? null : LocalDateTime.parse(s.substring(0, 19)).atZone(r.zone).toInstant().toEpochMilli();
        } catch (DateTimeException e) {
            return null;
        }
    }

    private static String utc(long ms) { return TS.format(Instant.ofEpochMilli(ms).atZone(ZoneOffset.UTC)); }

    private static String seconds(String v) {
        if (v == null || !v.trim().matches("\\d{1,5}") || Long.parseLong(v.trim()) > 86400) throw err(400, "Times are seconds as a string, e.g. \"5400\".");
        return v.trim();
    }

    private static long secs(String v) { return v != null && v.trim().matches("\\d{1,18}") ? Long.parseLong(v.trim()) : 0; }

    private static String required(Req r, String k, String message) {
        String v = r.s(k);
        if (v == null || v.isBlank()) throw err(400, message);
        return v.trim();
    }

    private static Req only(Req r, String method) {
        if (!r.method.equals(method)) throw notAllowed(r);
        return r;
    }

    private static Err notAllowed(Req r) { return err(405, "Method \"" + r.method + "\" not allowed."); }
    /** A JSON array as sent, or the array under key of a sent object; otherwise empty. */
    private static JsonArray items(JsonElement e, String key) {
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        if (e != null && e.isJsonObject() && e.getAsJsonObject().get(key) instanceof JsonArray) return e.getAsJsonObject().getAsJsonArray(key);
        return new JsonArray();
    }

    private static JsonObject find(Iterable<? extends JsonElement> l, String k, String v) {
        if (v != null) for (JsonElement e : l) if (e.isJsonObject() && v.equals(str(e.getAsJsonObject(), k))) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonObject strip(JsonObject o) {
        JsonObject c = o.deepCopy();
        o.keySet().stream().filter(k -> k.startsWith("_")).forEach(c::remove);
        return c;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject p = new JsonObject();
        for (String k : keys) if (o.has(k)) p.add(k, o.get(k).deepCopy());
        return p;
    }

    /** Sets key, value pairs (JSON, boolean, number, or anything else as its string) on o. */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v == null ? "" : v.toString()));
        }
        return o;
    }

    private static JsonObject obj(Object... kv) { return put(new JsonObject(), kv); }
    private static JsonObject parse(String json) { return JsonParser.parseString(json).getAsJsonObject(); }
    private static JsonObject ok() { return new JsonObject(); }
    private static JsonObject detail(String text) { return obj("detail", text); }
    private static Err err(int status, String text) { return new Err(status, detail(text)); }
}
