// Stand-in for the maker's master web service and sync server, the two servers the app talks to, written from the
// app's callers: MasterWS actions under /master/, Syncone actions under /sync/, the template and package zips it
// hands out under /templates/, uploaded files under /uploads/, videos under /videos/, support tickets under /tickets/,
// the add-on catalogue page at /addons_embed and the mails it would have sent under /outbox. Accounts, databases, sync
// data and files live in memory for as long as the server runs. The same is served over HTTPS on the next port, with a
// self-signed key for 127.0.0.1 (see keyStore).
package info.done.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Master answers are {"error": false, ...} or {"error": true, "error_code", "error_message"}; sync answers are
 * {"result": "OK", ...} or {"result": "KO", "error": 401 (no login or no access), 413 (quota), 415 (users limit),
 * 420 (expired)}. Templates are the zips (estrazione.txt + files) of the folder named by the standin.templates
 * property (default src/main/assets/templates) and those given to addTemplate.
 */
public final class StandinServer {

  private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
  private static final Pattern LATLNG = Pattern.compile("(-?\\d{1,3}(?:\\.\\d+)?)\\s*[,;]\\s*(-?\\d{1,3}(?:\\.\\d+)?)");
  private static final DateTimeFormatter TID = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
  private static final String SETTINGS_GGUID = "10000000-0000-0000-0000-000000000001";
  private static final long ALL_CATEGORIES = 2147483647L;
  private static final String[] TABLE_KEY = {"tablename"}, FIELD_KEY = {"tablename", "fieldname"}, RECORD_KEY = {"tablename", "gguid"};
  /** Cloud sizes: MB of files, users (0 = no limit), live records per table group (0 = no limit), monthly price. */
  private static final Map<String, double[]> SIZES = new LinkedHashMap<>();

  static {
    SIZES.put("0", new double[]{100, 3, 200, 0});
    SIZES.put("s", new double[]{1000, 5, 0, 4.99});
    SIZES.put("m", new double[]{5000, 10, 0, 9.99});
    SIZES.put("l", new double[]{20000, 0, 0, 19.99});
  }

  private static final Map<String, byte[]> extraTemplates = new TreeMap<>();
  private static HttpServer http, https;
  private static File keyStore;
  private static FileLock portLock;
  private static StandinServer state;

  private final String base;
  private final int port;
  private final SecureRandom random = new SecureRandom();
  private final Map<String, Account> accounts = new HashMap<>();
  private final Map<String, Account> tokens = new HashMap<>();
  private final Map<String, Db> dbs = new LinkedHashMap<>();
  private final Map<String, byte[]> uploads = new HashMap<>();
  private final Map<String, JSONObject> pushTokens = new HashMap<>(), commercialTokens = new HashMap<>();
  private final Map<String, Integer> geocodings = new HashMap<>();
  private final Map<String, Page> pages = new HashMap<>();
  private final JSONArray outbox = new JSONArray(), stats = new JSONArray(), tickets = new JSONArray();
  private int nextId = 1;

  private StandinServer(int port) {
    base = "http://127.0.0.1:" + port;
    this.port = port;
  }

  /**
   * Starts on 127.0.0.1 at the standin.port property (default 8765), and over HTTPS at the next port, with empty state and
   * no added templates; returns the port.
   */
  public static synchronized int start() throws IOException {
    stop();
    extraTemplates.clear();
    int port = Integer.getInteger("standin.port", 8765);
    // One server a port on this machine: a second test run waits here until the first one stops.
    portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "standin-" + port + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    state = new StandinServer(port);
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port + 1), 0);
    try (InputStream in = new FileInputStream(keyStore())) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(in, "standin".toCharArray());
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(ks, "standin".toCharArray());
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(keys.getKeyManagers(), null, null);
      ((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(tls));
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
    for (HttpServer h : new HttpServer[]{http, https}) {
      h.createContext("/", state::handle);
      h.setExecutor(Executors.newCachedThreadPool());
      h.start();
    }
    return port;
  }

  public static synchronized void stop() {
    if (http != null) http.stop(0);
    if (https != null) https.stop(0);
    http = https = null;
    state = null;
    if (portLock != null) {
      try {
        portLock.channel().close();
      } catch (IOException ignored) {
      }
      portLock = null;
    }
  }

  /** The HTTPS key: a self-signed certificate for 127.0.0.1 in a PKCS12 file (password "standin"), made once by the JDK's keytool. */
  public static synchronized File keyStore() throws IOException {
    if (keyStore == null) {
      File f = new File(Files.createTempDirectory("standin").toFile(), "https.p12");
      try {
        if (new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12",
            "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "3650")
            .redirectErrorStream(true).start().waitFor() != 0) throw new IOException("keytool failed");
      } catch (InterruptedException e) {
        throw new IOException(e);
      }
      keyStore = f;
    }
    return keyStore;
  }

  /** Offers one more template or package zip under /templates/fileName. */
  public static synchronized void addTemplate(String fileName, byte[] zip) {
    extraTemplates.put(fileName, zip);
  }

  public static void main(String[] args) throws IOException {
    int port = start();
    System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ (master/, sync/, templates/, uploads/, outbox)");
  }

  // ---------------------------------------------------------------- HTTP

  private void handle(HttpExchange x) throws IOException {
    Object r;
    try {
      Map<String, String> q = new HashMap<>();
      String raw = x.getRequestURI().getRawQuery();
      for (String p : raw == null ? new String[0] : raw.split("&")) {
        int i = p.indexOf('=');
        if (i > 0) q.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
      }
      byte[] body = readAll(x.getRequestBody());
      synchronized (this) {
        r = route(x.getRequestURI().getPath(), q, body);
      }
    } catch (Exception e) {
      r = 500;
    }
    byte[] out = r instanceof JSONObject || r instanceof String ? r.toString().getBytes(StandardCharsets.UTF_8) : r instanceof byte[] ? (byte[]) r : null;
    x.getResponseHeaders().set("Content-Type", r instanceof JSONObject ? "application/json; charset=utf-8" : r instanceof String ? "text/html; charset=utf-8" : "application/octet-stream");
    x.sendResponseHeaders(out != null ? 200 : r instanceof Integer ? (Integer) r : 404, out != null && out.length > 0 ? out.length : -1);
    if (out != null && out.length > 0) try (OutputStream os = x.getResponseBody()) {
      os.write(out);
    }
    x.close();
  }

  private Object route(String path, Map<String, String> q, byte[] body) throws Exception {
    String action = q.getOrDefault("action", "");
    if (path.startsWith("/master")) {
      try {
        return master(action, q, body, tokens.get(q.get("token"))).put("error", false);
      } catch (Fail f) {
        return new JSONObject().put("error", true).put("error_code", f.code).put("error_message", f.getMessage());
      } catch (JSONException e) {
        return new JSONObject().put("error", true).put("error_code", "validation").put("error_message", e.getMessage());
      }
    }
    if (path.startsWith("/sync")) {
      try {
        return sync(action, q, body);
      } catch (JSONException e) {
        return ko(400);
      }
    }
    String name = path.substring(path.indexOf('/', 1) + 1);
    if (path.startsWith("/templates/")) {
      for (Tpl t : catalogue()) if (t.file.equals(name)) return t.zip;
    } else if (path.startsWith("/uploads/")) {
      return uploads.get(name);
    } else if (path.startsWith("/videos/")) {
      File f = new File(System.getProperty("standin.videos", "videos"), name);
      return f.isFile() && !name.contains("..") ? Files.readAllBytes(f.toPath()) : null;
    } else if (path.equals("/addons_embed")) {
      // the catalogue page: the packages of the database's seed (matching the search), each with its install link
      StringBuilder page = new StringBuilder("<html><body>");
      String search = q.getOrDefault("search", "").toLowerCase(Locale.ROOT);
      for (Tpl t : catalogue())
        if (!t.template && t.seed.equalsIgnoreCase(q.getOrDefault("seed", "")) && t.base.toLowerCase(Locale.ROOT).contains(search))
          page.append("<p><a href=\"install://127.0.0.1:").append(port + 1).append("/templates/").append(t.file).append("\">").append(t.base).append("</a></p>");
      return page.append("</body></html>").toString();
    } else if (path.startsWith("/tickets/")) {
      int i = Integer.parseInt(name) - 1;
      return i >= 0 && i < tickets.length() ? tickets.getJSONObject(i) : null;
    } else if (path.equals("/outbox")) {
      JSONArray mails = new JSONArray();
      for (int i = 0; i < outbox.length(); i++)
        if (q.get("to") == null || outbox.getJSONObject(i).getString("to").equalsIgnoreCase(q.get("to"))) mails.put(outbox.get(i));
      return new JSONObject().put("mails", mails);
    }
    return null;
  }

  // ---------------------------------------------------------------- Master web service

  private JSONObject master(String action, Map<String, String> q, byte[] raw, Account me) throws Exception {
    JSONObject b = parse(raw);
    switch (action) {
      case "user_signup_precheck": {
        Account a = accounts.get(email(b.optString("email")));
        if (a != null && a.confirmed) throw new Fail("user_duplicate");
        if ("1".equals(q.get("invitation")) && a == null) throw new Fail("user_not_invited");
        return ok();
      }
      case "user_signup": {
        String email = email(b.optString("email"));
        if (b.optString("password").isEmpty()) throw new Fail("validation");
        Account a = accounts.get(email);
        if (a != null && a.confirmed) throw new Fail("user_duplicate");
        if (a == null) a = newAccount(email);
        a.password = b.optString("password");
        a.privacy = b.optJSONObject("privacy_flags");
        if (b.optBoolean("no_email_confirmation")) {
          a.confirmed = true;
          return ok();
        }
        sendCode(a);
        throw new Fail("user_requires_confirm_code");
      }
      case "user_signup_resend_confirmation":
        sendCode(pendingSignup(b));
        return ok();
      case "user_signup_confirm": {
        Account a = pendingSignup(b);
        if (!a.code.equals(b.optString("code").trim())) throw new Fail("user_invalid_confirm_code");
        a.confirmed = true;
        return ok();
      }
      case "user_login": {
        Account a = me;
        String token = q.get("token");
        if (q.containsKey("email")) {
          a = accounts.get(q.get("email").trim().toLowerCase(Locale.ROOT));
          if (a == null || a.password == null || !a.password.equals(q.get("password"))) throw new Fail("not_logged");
          if (!a.confirmed) throw new Fail("not_logged_unconfirmed");
          token = UUID.randomUUID().toString();
          tokens.put(token, a);
        }
        if (a == null) throw new Fail("not_logged");
        JSONArray list = new JSONArray();
        for (Db d : dbs.values()) if (d.members.containsKey(a.id)) list.put(dbJson(d, a));
        return ok().put("user", new JSONObject().put("id", a.id).put("email", a.email).put("token", token)).put("db", list);
      }
      case "stat":
        JSONObject stat = new JSONObject(q).put("tid", tid(LocalDateTime.now(ZoneOffset.UTC)));
        stat.remove("token");
        stats.put(stat);
        return ok();
      case "system_info": {
        JSONObject s = new JSONObject();
        Tpl t = null;
        for (Tpl c : catalogue()) if (c.template && (t == null || c.base.equalsIgnoreCase(q.get("lang")))) t = c;
        if (t != null) s.put("seed", t.seed).put("seed_label", t.base).put("sync_json", t.url);
        return ok().put("system", s);
      }
      case "products_template": {
        JSONArray products = new JSONArray();
        for (Tpl t : catalogue())
          if (t.template) products.put(new JSONObject().put("code", t.base).put("name", t.base).put("seed", t.seed).put("sync_json", t.url)
              .put("short_description", "").put("client_description", ""));
        return ok().put("products", products).put("groups", new JSONArray());
      }
      case "product_template_details": {
        if (template(q.get("seed")) == null) throw new Fail("validation", "No product for seed " + q.get("seed"));
        JSONObject cloud = new JSONObject(), users = new JSONObject();
        for (Map.Entry<String, double[]> s : SIZES.entrySet()) {
          if (s.getKey().equals("0")) continue;
          double[] l = s.getValue();
          cloud.put("cloud_" + s.getKey(), l[3]).put("cloud_" + s.getKey() + "_default", l[3])
              .put("features_cloud_" + s.getKey(), new JSONArray().put((int) l[0] + " MB").put(l[1] == 0 ? "Unlimited users" : (int) l[1] + " users"));
          for (Map.Entry<String, double[]> from : SIZES.entrySet())
            if (from.getValue()[3] > 0 && from.getValue()[3] < l[3]) cloud.put("upg_cloud_" + from.getKey() + "_cloud_" + s.getKey(), l[3] - from.getValue()[3]);
        }
        for (int n : new int[]{1, 3, 5}) users.put("user_" + n, 3.5 - n * 0.25).put("features_user_" + n, new JSONArray().put(n + "+ users"));
        return ok().put("product", new JSONObject().put("price_currency", "EUR").put("price_currency_default", "EUR").put("zero_expire", true)
            .put("prices_cloud", cloud).put("prices_users", users));
      }
      case "db_check_label":
        logged(me);
        for (Db d : dbs.values())
          if (d.owner == me && !d.deleted && d.label.equalsIgnoreCase(q.getOrDefault("label", ""))) throw new Fail("label_duplicate");
        return ok();
      case "db_create_cloud_zero": {
        logged(me);
        for (Db d : dbs.values()) if (d.owner == me && !d.deleted && d.size.equals("0")) throw new Fail("limit_demo");
        JSONObject o = b.optJSONObject("options") == null ? new JSONObject() : b.getJSONObject("options");
        Db d = newDb(me, b.optString("seed"), o.optString("dblabel"), !o.optBoolean("upgrade"));
        d.scadenza = tid(LocalDateTime.now().plusDays(30));
        return ok().put("db", dbJson(d, me));
      }
      case "purchase_inapp_cloud":
        // Checking a store purchase is the licence server's work, which this stand-in does not do: it refuses every one.
        logged(me);
        throw new Fail("unauthorized");
      case "db_rename": {
        Db d = memberDb(q, me, true);
        if (q.getOrDefault("label", "").trim().isEmpty()) throw new Fail("validation");
        d.label = q.get("label").trim();
        return ok();
      }
      case "db_delete_flag": {
        Db d = memberDb(q, me, false);
        if (d.owner == me) d.deleted = true;
        else d.members.remove(me.id);
        return ok();
      }
      case "user_resend_invitation": {
        Db d = memberDb(q, me, true);
        Account a = accounts.get(q.getOrDefault("email", "").toLowerCase(Locale.ROOT));
        if (a == null || !d.members.containsKey(a.id)) throw new Fail("validation");
        invite(d, a, me);
        return ok();
      }
      case "pn_token_set":
        logged(me);
      case "pn_commercial_token_set":
        if (b.optString("token").isEmpty()) throw new Fail("validation");
        (action.equals("pn_token_set") ? pushTokens : commercialTokens).put(b.getString("token"), b.put("account", me == null ? 0 : me.id));
        return ok();
      case "pn_token_unset":
        pushTokens.remove(b.optString("token"));
        return ok();
      case "send_support_email":
        if (b.optString("email").trim().isEmpty() || b.optString("messaggio").trim().isEmpty()) throw new Fail("validation");
        mail("support", "Support request from " + b.getString("email") + " " + b.optString("nominativo"), b.getString("messaggio") + "\n\n" + b.opt("info"));
        return ok();
      case "support_request":
        if (b.optString("email").trim().isEmpty()) throw new Fail("validation", "No email to answer to");
        tickets.put(b.put("tid", tid(LocalDateTime.now(ZoneOffset.UTC))));
        return ok().put("id", tickets.length()).put("url", base + "/tickets/" + tickets.length());
      case "support_db_upload": {
        JSONObject ticket = new JSONObject(q).put("file", "support/" + (tickets.length() + 1) + ".zip");
        ticket.remove("token");
        uploads.put(ticket.getString("file"), raw);
        tickets.put(ticket);
        return ok();
      }
      case "email_send":
        memberDb(q, me, false);
        if (b.optString("to").trim().isEmpty()) throw new Fail("validation", "No recipient");
        mail(b.getString("to"), b.optString("subject"), b.optString("text", b.optString("html")));
        return ok();
      case "video_inapp": {
        JSONArray videos = new JSONArray();
        File[] files = new File(System.getProperty("standin.videos", "videos")).listFiles();
        for (String code : q.getOrDefault("code", "").split("\\|"))
          for (File f : files == null ? new File[0] : files)
            if (!code.isEmpty() && f.getName().toLowerCase(Locale.ROOT).startsWith(code.toLowerCase(Locale.ROOT) + "."))
              videos.put(new JSONObject().put("code", code).put("url", base + "/videos/" + f.getName()));
        return ok().put("videos", videos);
      }
      case "geocoding": {
        if ("1".equals(q.get("f"))) {
          String key = q.get("idu") + "/" + LocalDateTime.now().toLocalDate();
          if (geocodings.merge(key, 1, Integer::sum) > 100) throw new Fail("limit");
        }
        JSONArray found = new JSONArray();
        Matcher m = LATLNG.matcher(b.has("latlng") ? b.getString("latlng") : b.optString("address"));
        if (m.find()) {
          double lat = Double.parseDouble(m.group(1)), lng = Double.parseDouble(m.group(2));
          if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180)
            found.put(new JSONObject().put("formatted", String.format(Locale.ROOT, "%.6f, %.6f", lat, lng))
                .put("location", new JSONObject().put("lat", lat).put("lng", lng)));
        }
        return ok().put("geocoding", found);
      }
      case "mynios_package_list": {
        logged(me);
        JSONArray packages = new JSONArray();
        for (Tpl t : catalogue())
          if (!t.template) packages.put(new JSONObject().put("name", t.base).put("filename", t.file).put("seed", t.seed)
              .put("released", true).put("url", t.url).put("tid", t.tid));
        return ok().put("packages", packages);
      }
      default:
        throw new Fail("unknown_error", "Unknown action: " + action);
    }
  }

  private Account logged(Account me) throws Fail {
    if (me == null) throw new Fail("not_logged");
    return me;
  }

  private Account pendingSignup(JSONObject b) throws Fail {
    Account a = accounts.get(email(b.optString("email")));
    if (a == null || a.password == null) throw new Fail("validation");
    if (a.confirmed) throw new Fail("already_used");
    return a;
  }

  /** The database named by the "db" parameter, where the caller is a member (an admin if asked). */
  private Db memberDb(Map<String, String> q, Account me, boolean admin) throws Fail {
    Db d = dbs.get(q.get("db"));
    if (d == null || d.deleted || !d.members.containsKey(logged(me).id) || admin && !isAdmin(d, me)) throw new Fail("unauthorized");
    return d;
  }

  private static String email(String s) throws Fail {
    s = s.trim().toLowerCase(Locale.ROOT);
    if (!EMAIL.matcher(s).matches()) throw new Fail("validation", "Invalid email: " + s);
    return s;
  }

  private Account newAccount(String email) {
    Account a = new Account();
    a.id = nextId++;
    a.email = email;
    accounts.put(email, a);
    return a;
  }

  private void sendCode(Account a) throws JSONException {
    a.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    mail(a.email, "Confirmation code", "Your confirmation code is " + a.code);
  }

  private void invite(Db d, Account a, Account by) throws JSONException {
    mail(a.email, "Invitation", by.email + " invites you to the database \"" + d.label + "\"."
        + (a.password == null ? " Sign up with this email address to join it." : ""));
  }

  private void mail(String to, String subject, String text) throws JSONException {
    outbox.put(new JSONObject().put("to", to).put("subject", subject).put("text", text).put("tid", tid(LocalDateTime.now(ZoneOffset.UTC))));
  }

  private Db newDb(Account owner, String seed, String label, boolean withTemplate) throws Exception {
    Tpl t = template(seed);
    Db d = new Db();
    do d.name = "db" + Long.toString(random.nextLong() & Long.MAX_VALUE, 36); while (dbs.containsKey(d.name));
    d.seed = seed;
    d.label = !label.trim().isEmpty() ? label.trim() : t != null ? t.base : "Cloud";
    d.owner = owner;
    Member m = new Member(owner);
    m.categories = ALL_CATEGORIES;
    m.param.put("is_user", 1).put("is_admin", 1);
    d.members.put(owner.id, m);
    dbs.put(d.name, d);
    if (withTemplate && t != null) importTemplate(d, t);
    return d;
  }

  /** Loads a template's tables, fields, records, settings and files into a new cloud database. */
  private void importTemplate(Db d, Tpl t) throws Exception {
    Map<String, byte[]> entries = unzip(t.zip);
    JSONObject all = new JSONObject(new String(entries.get("estrazione.txt"), StandardCharsets.UTF_8));
    Set<Item> none = new HashSet<>();
    store(d, d.tables, winners(d.tables, all.optJSONArray("tables"), TABLE_KEY, false), TABLE_KEY, none);
    store(d, d.fields, winners(d.fields, all.optJSONArray("fields"), FIELD_KEY, false), FIELD_KEY, none);
    List<JSONObject> records = winners(d.records, all.optJSONArray("sync_box"), RECORD_KEY, true);
    if (d.tables.containsKey(key(new JSONObject().put("tablename", "so_settings"), TABLE_KEY)) && all.has("data")) {
      long now = tid(LocalDateTime.now(ZoneOffset.UTC));
      records.add(new JSONObject().put("tablename", "so_settings").put("gguid", SETTINGS_GGUID).put("tid", now).put("command", "insert")
          .put("cvalues", new JSONObject().put("gguid", SETTINGS_GGUID).put("tid", now).put("param", all.getJSONObject("data").toString())));
    }
    store(d, d.records, records, RECORD_KEY, none);
    JSONArray files = all.optJSONArray("file");
    for (int i = 0; files != null && i < files.length(); i++) {
      String g = files.getJSONObject(i).optString("gguidrif").trim(), name = files.getJSONObject(i).optString("filename");
      byte[] f = entries.get(g + (name.contains(".") ? name.substring(name.lastIndexOf('.')).trim() : ""));
      if (!g.isEmpty() && f != null) d.files.put(g, f);
    }
  }

  private JSONObject dbJson(Db d, Account a) throws JSONException {
    double[] size = SIZES.get(d.size);
    return new JSONObject().put("name", d.name).put("label", d.label).put("seed", d.seed)
        .put("owner", new JSONObject().put("id", d.owner.id).put("email", d.owner.email)).put("admin", isAdmin(d, a)).put("deleted", d.deleted)
        .put("subscription", false).put("size", d.size).put("size_custom", false).put("price_per_user", false).put("scadenza_tid", d.scadenza)
        .put("quota_users", (int) size[1]).put("quota_mbytes", (int) size[0]).put("quota_tables", quotaTables(d));
  }

  private boolean isAdmin(Db d, Account a) {
    Member m = a == null ? null : d.members.get(a.id);
    return m != null && (d.owner == a || m.param.optInt("is_admin") == 1 || m.param.optBoolean("is_admin"));
  }

  // ---------------------------------------------------------------- Sync server

  private Object sync(String action, Map<String, String> q, byte[] raw) throws Exception {
    Account me = tokens.get(q.get("token"));
    Db d = dbs.get(q.get("db"));
    Member m = me == null || d == null || d.deleted ? null : d.members.get(me.id);
    if (action.equals("file_download")) {
      byte[] f = m == null ? null : d.files.get(q.getOrDefault("gguid", ""));
      return m == null ? (Object) 401 : f != null && "1".equals(q.get("thumb")) ? thumb(f) : f;
    }
    if (m == null) return ko(401);
    JSONObject b = parse(raw);
    double[] size = SIZES.get(d.size);
    switch (action) {
      case "sync_all":
        return syncAll(d, m, q, b);
      case "file_upload": {
        byte[] old = d.files.get(q.getOrDefault("gguid", ""));
        if (q.getOrDefault("gguid", "").trim().isEmpty()) return ko(400);
        if (size[0] > 0 && filesBytes(d) - (old == null ? 0 : old.length) + raw.length > size[0] * 1048576) return ko(413);
        d.files.put(q.get("gguid"), raw);
        return okSync();
      }
      case "file_upload_temp": {
        String path = "temp/" + UUID.randomUUID() + "/" + q.getOrDefault("filename", "file").replaceAll("[/\\\\]", "_");
        uploads.put(path, raw);
        return okSync().put("url", base + "/uploads/" + path);
      }
      case "user_add": {
        if (!isAdmin(d, me)) return ko(401);
        String email = b.optString("username").trim().toLowerCase(Locale.ROOT);
        if (!EMAIL.matcher(email).matches()) return ko(400);
        Account a = accounts.containsKey(email) ? accounts.get(email) : newAccount(email);
        Member x = d.members.get(a.id);
        if (x == null) {
          if (size[1] > 0 && d.members.size() >= size[1]) return ko(415);
          d.members.put(a.id, x = new Member(a));
          invite(d, a, me);
        }
        x.categories = b.optLong("categories");
        if (b.optJSONObject("param") != null) x.param = b.getJSONObject("param");
        if (d.owner == a) x.param.put("is_admin", 1);
        return okSync();
      }
      case "user_remove":
        if (!isAdmin(d, me)) return ko(401);
        for (Member x : d.members.values())
          if (x.gguid.equals(b.optString("gguid"))) {
            if (x.account == d.owner) return ko(401);
            d.members.remove(x.account.id);
            return okSync();
          }
        return ko(404);
      case "quota":
        return okSync().put("quota_tables", quotaTables(d))
            .put("quota_mbytes", new JSONObject().put("limit", (int) size[0]).put("usage", (int) Math.ceil(filesBytes(d) / 1048576.0)))
            .put("quota_users", new JSONObject().put("limit", (int) size[1]).put("usage", d.members.size()));
      case "counters_get": {
        JSONArray counters = new JSONArray();
        for (Item it : d.records.values())
          if (it.json.optString("tablename").equalsIgnoreCase("so_counters") && live(it.json)) counters.put(cvalues(it.json));
        return okSync().put("counters", counters).put("tid_sync", d.tid);
      }
      case "counters_set": {
        if (!isAdmin(d, me)) return ko(401);
        JSONArray set = b.optJSONArray("counters"), counters = new JSONArray();
        for (int i = 0; set != null && i < set.length(); i++) {
          JSONObject cv = counter(d, set.getJSONObject(i).optString("gguid"), 0, set.getJSONObject(i));
          if (cv == null) return ko(404);
          counters.put(cv);
        }
        return okSync().put("counters", counters).put("tid_sync", d.tid);
      }
      case "counters_increment": {
        JSONObject values = new JSONObject(), masks = new JSONObject();
        for (Iterator<String> k = b.keys(); k.hasNext(); ) {
          String g = k.next();
          JSONObject cv = counter(d, g, b.getLong(g), null);
          if (cv == null) return ko(404);
          JSONArray v = new JSONArray();
          for (long n = b.getLong(g) - 1; n >= 0; n--) v.put(cv.getLong("countervalue") - n);
          values.put(g, v);
          masks.put(g, cv.optString("countermask"));
        }
        return okSync().put("values", values).put("masks", masks).put("tid_sync", d.tid);
      }
      default:
        return ko(400);
    }
  }

  /**
   * Stores what the device sends (tables, fields, sync_box records, counters) with increasing server tids, then
   * answers everything newer than its tid_sync that it did not send itself, the records paged by partial and
   * partial_from over the list made by the first page.
   */
  private JSONObject syncAll(Db d, Member m, Map<String, String> q, JSONObject b) throws Exception {
    if (d.scadenza != 0 && d.scadenza < tid(LocalDateTime.now())) return ko(420);
    long since = Long.parseLong(q.getOrDefault("tid_sync", "0"));
    int from = Integer.parseInt(q.getOrDefault("partial_from", "0")), n = Integer.parseInt(q.getOrDefault("partial", "1000"));
    String pageKey = q.get("token") + "/" + d.name;
    Page p = pages.get(pageKey);
    if (from == 0 || p == null) {
      if (since > d.tid) return okSync().put("reset_flag", 1);
      Set<Item> mine = new HashSet<>();
      store(d, d.tables, winners(d.tables, b.optJSONArray("tables"), TABLE_KEY, false), TABLE_KEY, mine);
      store(d, d.fields, winners(d.fields, b.optJSONArray("fields"), FIELD_KEY, false), FIELD_KEY, mine);
      List<JSONObject> records = winners(d.records, b.optJSONArray("sync_box"), RECORD_KEY, true);
      Map<String, Item> after = new HashMap<>(d.records);
      for (JSONObject r : records) after.put(key(r, RECORD_KEY), new Item(0, r));
      Map<String, Integer> before = usage(d, d.records), then = usage(d, after);
      for (Map.Entry<String, Integer> u : then.entrySet())
        if (SIZES.get(d.size)[2] > 0 && u.getValue() > SIZES.get(d.size)[2] && u.getValue() > before.getOrDefault(u.getKey(), 0)) return ko(413);
      store(d, d.records, records, RECORD_KEY, mine);
      JSONArray counters = b.optJSONArray("counters");
      for (int i = 0; counters != null && i < counters.length(); i++) {
        JSONObject c = counters.getJSONObject(i);
        counter(d, c.optString("gguid"), 0, c);
      }
      pages.put(pageKey, p = new Page(d.tid, newer(d, m, d.tables, since, mine), newer(d, m, d.fields, since, mine), newer(d, m, d.records, since, mine)));
    }
    JSONArray box = new JSONArray();
    for (int i = from; i < Math.min(from + n, p.records.size()); i++) box.put(p.records.get(i));
    JSONObject r = okSync().put("tid_sync", p.tid).put("sync_box", box).put("partial", from + n < p.records.size()).put("partial_total", p.records.size());
    if (from == 0) r.put("tables", new JSONArray(p.tables)).put("fields", new JSONArray(p.fields));
    if (from == 0 && "1".equals(q.get("users"))) {
      JSONArray users = new JSONArray();
      for (Member x : d.members.values())
        users.put(new JSONObject().put("gguid", x.gguid).put("tid", d.tid).put("eli", 0).put("arc", 0).put("ut", "").put("ind", users.length())
            .put("username", x.account.email).put("password", "").put("param", x.param.toString()).put("categories", x.categories)
            .put("id", x.account.id).put("token", ""));
      r.put("users", users);
    }
    if (from + n >= p.records.size()) pages.remove(pageKey);
    return r;
  }

  /** The entries of a that are new or carry a later tid than the stored ones (records: same tid too). */
  private static List<JSONObject> winners(Map<String, Item> map, JSONArray a, String[] keys, boolean sameTid) throws JSONException {
    Map<String, JSONObject> won = new LinkedHashMap<>();
    for (int i = 0; a != null && i < a.length(); i++) {
      JSONObject j = a.getJSONObject(i);
      Item old = map.get(key(j, keys));
      JSONObject prev = won.containsKey(key(j, keys)) ? won.get(key(j, keys)) : old == null ? null : old.json;
      if (prev == null || j.optLong("tid") > prev.optLong("tid") || sameTid && j.optLong("tid") == prev.optLong("tid")) won.put(key(j, keys), j);
    }
    return new ArrayList<>(won.values());
  }

  private static void store(Db d, Map<String, Item> map, List<JSONObject> list, String[] keys, Set<Item> mine) throws JSONException {
    for (JSONObject j : list) {
      Item it = new Item(++d.tid, j);
      map.put(key(j, keys), it);
      mine.add(it);
    }
  }

  private static String key(JSONObject j, String[] keys) throws JSONException {
    StringBuilder s = new StringBuilder();
    for (String k : keys) s.append(j.getString(k).trim().toLowerCase(Locale.ROOT)).append('/');
    return s.toString();
  }

  /** What a member gets: all of it for admins, else the records of tables its categories download (syncyes) or of its own (syncsel + uta). */
  private List<JSONObject> newer(Db d, Member m, Map<String, Item> map, long since, Set<Item> mine) throws JSONException {
    List<Item> items = new ArrayList<>();
    for (Item it : map.values()) if (it.stid > since && !mine.contains(it) && (map != d.records || visible(d, m, it.json))) items.add(it);
    items.sort(Comparator.comparingLong(it -> it.stid));
    List<JSONObject> out = new ArrayList<>();
    for (Item it : items) out.add(it.json);
    return out;
  }

  private boolean visible(Db d, Member m, JSONObject record) throws JSONException {
    Item t = d.tables.get(key(record, TABLE_KEY));
    if (isAdmin(d, m.account) || t == null) return true;
    long yes = t.json.optLong("syncyes"), sel = t.json.optLong("syncsel");
    if (yes == 0 && sel == 0 || (m.categories & yes) != 0) return true;
    return (m.categories & sel) != 0 && ("|" + cvalues(record).optString("uta", record.optString("uta")) + "|").contains("|" + m.account.id + "|");
  }

  private static boolean live(JSONObject record) {
    return record.optString("command").equals("insert") && record.optInt("eli") == 0;
  }

  private static JSONObject cvalues(JSONObject record) throws JSONException {
    Object v = record.opt("cvalues");
    return v instanceof JSONObject ? (JSONObject) v : new JSONObject(v == null ? "{}" : v.toString());
  }

  /** Live records per table group (lgroup). */
  private Map<String, Integer> usage(Db d, Map<String, Item> records) throws JSONException {
    Map<String, Integer> u = new HashMap<>();
    for (Item t : d.tables.values()) if (!t.json.optString("lgroup").isEmpty()) u.put(t.json.getString("lgroup"), 0);
    for (Item it : records.values()) {
      Item t = d.tables.get(key(it.json, TABLE_KEY));
      if (t != null && live(it.json) && !t.json.optString("lgroup").isEmpty()) u.merge(t.json.getString("lgroup"), 1, Integer::sum);
    }
    return u;
  }

  private JSONArray quotaTables(Db d) throws JSONException {
    JSONArray a = new JSONArray();
    for (Map.Entry<String, Integer> u : new TreeMap<>(usage(d, d.records)).entrySet())
      a.put(new JSONObject().put("lgroup", u.getKey()).put("limit", (int) SIZES.get(d.size)[2]).put("usage", u.getValue()));
    return a;
  }

  /** Adds to a counter (a so_counters record) or sets it from a device's values; the changed record syncs to all. */
  private JSONObject counter(Db d, String gguid, long add, JSONObject set) throws JSONException {
    Item it = d.records.get(key(new JSONObject().put("tablename", "so_counters").put("gguid", gguid), RECORD_KEY));
    if (it == null || !live(it.json)) return null;
    JSONObject record = new JSONObject(it.json.toString()), cv = cvalues(record);
    long now = tid(LocalDateTime.now(ZoneOffset.UTC));
    cv.put("countervalue", set != null ? set.optLong("countervalue") : cv.optLong("countervalue") + add).put("tid", now);
    if (set != null) cv.put("countermask", set.optString("countermask")).put("counterlabel", set.optString("counterlabel"));
    d.records.put(key(record, RECORD_KEY), new Item(++d.tid, record.put("cvalues", cv).put("tid", now)));
    return cv;
  }

  private static long filesBytes(Db d) {
    long n = 0;
    for (byte[] f : d.files.values()) n += f.length;
    return n;
  }

  private static byte[] thumb(byte[] f) throws IOException {
    BufferedImage img = ImageIO.read(new ByteArrayInputStream(f));
    if (img == null || Math.max(img.getWidth(), img.getHeight()) <= 256) return f;
    double k = 256.0 / Math.max(img.getWidth(), img.getHeight());
    BufferedImage t = new BufferedImage((int) Math.max(1, img.getWidth() * k), (int) Math.max(1, img.getHeight() * k), BufferedImage.TYPE_INT_RGB);
    t.getGraphics().drawImage(img.getScaledInstance(t.getWidth(), t.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(t, "jpg", out);
    return out.toByteArray();
  }

  // ---------------------------------------------------------------- Templates and helpers

  /** The zips of the templates folder and of addTemplate; those whose data says TEMPLATE are templates, the others packages. */
  private List<Tpl> catalogue() {
    Map<String, byte[]> all = new TreeMap<>(extraTemplates);
    File[] files = new File(System.getProperty("standin.templates", "src/main/assets/templates")).listFiles();
    for (File f : files == null ? new File[0] : files)
      try {
        if (f.isFile()) all.putIfAbsent(f.getName(), Files.readAllBytes(f.toPath()));
      } catch (IOException ignored) {
      }
    List<Tpl> list = new ArrayList<>();
    for (Map.Entry<String, byte[]> e : all.entrySet())
      try {
        JSONObject data = new JSONObject(new String(unzip(e.getValue()).get("estrazione.txt"), StandardCharsets.UTF_8)).optJSONObject("data");
        Tpl t = new Tpl();
        t.file = e.getKey();
        t.base = t.file.contains(".") ? t.file.substring(0, t.file.lastIndexOf('.')) : t.file;
        t.zip = e.getValue();
        t.url = base + "/templates/" + t.file;
        t.seed = data == null ? "" : data.optString("SEED");
        t.template = data != null && (data.optInt("TEMPLATE") == 1 || data.optBoolean("TEMPLATE"));
        t.tid = tid(LocalDateTime.now(ZoneOffset.UTC));
        list.add(t);
      } catch (Exception ignored) {
        // not a zip with estrazione.txt
      }
    return list;
  }

  private Tpl template(String seed) {
    for (Tpl t : catalogue()) if (t.template && t.seed.equalsIgnoreCase(seed == null ? "" : seed)) return t;
    return null;
  }

  private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
    Map<String, byte[]> entries = new HashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) if (!e.isDirectory()) entries.put(e.getName(), readAll(in));
    }
    return entries;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[16384];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }

  private static JSONObject parse(byte[] raw) {
    try {
      return new JSONObject(new String(raw, StandardCharsets.UTF_8));
    } catch (JSONException e) {
      return new JSONObject();
    }
  }

  private static long tid(LocalDateTime t) {
    return Long.parseLong(t.format(TID));
  }

  private static JSONObject ok() {
    return new JSONObject();
  }

  private static JSONObject okSync() throws JSONException {
    return new JSONObject().put("result", "OK");
  }

  private static JSONObject ko(int error) throws JSONException {
    return new JSONObject().put("result", "KO").put("error", error);
  }

  private static final class Fail extends Exception {
    final String code;

    Fail(String code) {
      this(code, code.replace('_', ' '));
    }

    Fail(String code, String message) {
      super(message);
      this.code = code;
    }
  }

  private static final class Account {
    int id;
    String email, password, code;
    boolean confirmed;
    JSONObject privacy;
  }

  private static final class Member {
    final String gguid = UUID.randomUUID().toString();
    final Account account;
    long categories;
    JSONObject param = new JSONObject();

    Member(Account account) {
      this.account = account;
    }
  }

  private static final class Db {
    String name, label, seed, size = "0";
    Account owner;
    boolean deleted;
    long scadenza, tid;
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<String, Item> tables = new HashMap<>(), fields = new HashMap<>(), records = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
  }

  private static final class Item {
    final long stid;
    final JSONObject json;

    Item(long stid, JSONObject json) {
      this.stid = stid;
      this.json = json;
    }
  }

  private static final class Page {
    final long tid;
    final List<JSONObject> tables, fields, records;

    Page(long tid, List<JSONObject> tables, List<JSONObject> fields, List<JSONObject> records) {
      this.tid = tid;
      this.tables = tables;
      this.fields = fields;
      this.records = records;
    }
  }

  private static final class Tpl {
    String file, base, seed, url;
    byte[] zip;
    boolean template;
    long tid;
  }
}
