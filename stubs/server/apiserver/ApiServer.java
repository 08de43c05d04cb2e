/*
 * Stand-in for the app's API server, which is not here. It serves every action the app calls
 * (`?action=sys&do=X...`, signed by GetKey) over http and https for all the app's host names, and
 * the images its data names, answering from data.json beside it and from each request: logins are
 * checked, verification codes made and checked, passwords changed, feedback kept and order
 * statuses moved. A settings file (stubs/hosts) points the host names at this machine.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
	private static final int PAGE_SIZE = 10;

	private final File dataFile;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final SecureRandom random = new SecureRandom();
	private String dataText;
	private JSONObject data;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<String, String> schemes = new HashMap<String, String>();

	public ApiServer(File dataFile) throws IOException, JSONException {
		this.dataFile = dataFile;
		reset();
	}

	/** Reads the data file again and forgets the codes and feedback. */
	public synchronized void reset() throws IOException, JSONException {
		dataText = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		data = new JSONObject(dataText);
		codes.clear();
		feedback.clear();
		schemes.clear();
	}

	/** The live data, for a test to look at or change. */
	public synchronized JSONObject data() {
		return data;
	}

	/** The verification code last sent to this phone, as its text message would show it. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** "http" or "https": how the last request for this action (its do=) came. */
	public synchronized String schemeOf(String action) {
		return schemes.get(action);
	}

	/** Serves http on httpPort and, with the given PKCS12 key store, https on httpsPort. */
	public void start(int httpPort, int httpsPort, File keyStore, String password) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		serve(http);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		ks.load(in, password.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		serve(https);
	}

	private void serve(HttpServer server) {
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		servers.add(server);
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			if (!dataText.contains(path)) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			send(ex, 200, "image/png", image(path));
			return;
		}
		Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		JSONObject answer;
		synchronized (this) {
			schemes.put(String.valueOf(q.get("do")), ex instanceof HttpsExchange ? "https" : "http");
			answer = answer(q);
		}
		send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JSONObject answer(Map<String, String> q) throws Exception {
		String time = q.get("posttime");
		String sign = q.get("sign");
		if (time == null || sign == null || !sign.equals(md5(time + data.getString("sign_key")))) {
			return fail("101", "签名错误");
		}
		if (!"sys".equals(q.get("action"))) {
			return fail("100", "未知接口");
		}
		String act = String.valueOf(q.get("do"));
		switch (act) {
		case "login": {
			JSONObject user = user("mobile", q.get("mobile"));
			if (user == null || !user.getString("password").equals(q.get("password"))) {
				return fail("102", "手机号或密码错误");
			}
			return ok(new JSONObject().put("userid", user.getString("userid")));
		}
		case "code": {
			if (user("mobile", q.get("mobile")) == null) {
				return fail("103", "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(q.get("mobile"), code);
			System.out.println("[api stand-in] verification code for " + q.get("mobile") + ": " + code);
			return ok("");
		}
		case "getpwd": {
			JSONObject user = user("mobile", q.get("mobile"));
			String code = codes.get(q.get("mobile"));
			if (user == null || code == null || !code.equals(q.get("code"))) {
				return fail("104", "验证码错误");
			}
			user.put("password", q.get("password"));
			codes.remove(q.get("mobile"));
			return ok("");
		}
		case "feedback": {
			if (user("userid", q.get("userid")) == null) {
				return fail("105", "用户不存在");
			}
			feedback.add(new JSONObject().put("userid", q.get("userid"))
					.put("feedback", q.get("feedback")).put("contact", q.get("contact")));
			return ok("");
		}
		case "artile": {
			JSONObject articles = data.getJSONObject("articles");
			String todo = String.valueOf(q.get("todo"));
			return articles.has(todo) ? ok(articles.getJSONObject(todo)) : fail("106", "文章不存在");
		}
		case "app":
			return ok(data.getJSONObject("app"));
		case "orderlist": {
			if (user("userid", q.get("userid")) == null) {
				return fail("105", "用户不存在");
			}
			int page = Integer.parseInt(q.getOrDefault("page", "1"));
			JSONArray list = new JSONArray();
			int seen = 0;
			JSONArray orders = data.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				if (o.getString("userid").equals(q.get("userid"))
						&& seen++ / PAGE_SIZE == page - 1) {
					list.put(order(o));
				}
			}
			return ok(list);
		}
		case "orderdetail":
		case "onmyorder":
		case "startmyorder":
		case "endmyorder": {
			JSONObject o = null;
			JSONArray orders = data.getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject each = orders.getJSONObject(i);
				if (each.getString("order_id").equals(q.get("orderid"))
						&& each.getString("userid").equals(q.get("userid"))) {
					o = each;
				}
			}
			if (o == null) {
				return fail("107", "订单不存在");
			}
			if (act.equals("orderdetail")) {
				return ok(order(o));
			}
			String from = act.equals("onmyorder") ? "1" : act.equals("startmyorder") ? "2" : "3";
			if (!o.getString("status").equals(from)) {
				return fail("108", "订单当前状态不能进行此操作");
			}
			o.put("status", String.valueOf(Integer.parseInt(from) + 1));
			return ok("");
		}
		default:
			return fail("100", "未知接口");
		}
	}

	/** An order as sent: the shared fields, its own, and the text of its status. */
	private JSONObject order(JSONObject o) throws JSONException {
		JSONObject out = new JSONObject(data.getJSONObject("order_defaults").toString());
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			out.put(k, o.get(k));
		}
		out.put("status_txt", data.getJSONArray("status_txt").getString(Integer.parseInt(o.getString("status"))));
		return out;
	}

	private JSONObject user(String field, String value) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(field).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject ok(Object d) throws JSONException {
		return new JSONObject().put("code", "000").put("data", d);
	}

	private static JSONObject fail(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	public static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** A small solid square, its colour taken from the image's name. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(path.hashCode()).getRGB();
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Starts the stand-in where the app looks for it: ports 80 and 443, the data beside this file. */
	public static ApiServer startHere() throws Exception {
		ApiServer server = new ApiServer(new File("stubs/server/data.json"));
		server.start(80, 443, new File("target/stub-tls/server.p12"), "changeit");
		return server;
	}

	/** Starts the stand-in alone. */
	public static void main(String[] args) throws Exception {
		startHere();
		System.out.println("[api stand-in] serving http on 80 and https on 443");
	}
}
