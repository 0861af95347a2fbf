// Stand-in for the servers the app talks to, which can't be had here: the course server (offline
// sync), the IM single-sign-on server (EE call) and the hosts behind the URLs the page passes
// (files, covers, avatars, activity data, class roster pages). Start: CourseServer <port> <data folder>.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseServer implements HttpHandler {
	/** Classmates a roster page holds. */
	public static final int PAGE_SIZE = 10;

	private final File data;
	/** Tickets issued by sso-login, to the login name. */
	private final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	/** Tasks the sync has sent and this server accepted. */
	public final List<Map<String, String>> tasks = new CopyOnWriteArrayList<Map<String, String>>();

	public CourseServer(File data) {
		this.data = data;
	}

	public static HttpServer start(int port, CourseServer handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new CourseServer(new File(args[1])));
		System.out.println("serving " + args[1] + " on http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = parse(exchange.getRequestURI().getRawQuery(), "UTF-8");
			// The app posts its forms GBK-encoded.
			form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), "GBK"), "GBK"));
			if (path.endsWith("/getUonlineTaskAct.do")) {
				sync(exchange, form);
			} else if (path.endsWith("/sso-login.action")) {
				String ticket = "TGT-" + UUID.randomUUID();
				tickets.put(ticket, form.get("loginName"));
				send(exchange, 200, ticket);
			} else if (path.endsWith("/sso-getServiceTicket.action")) {
				String ticket = form.get("mainTicket");
				if (ticket != null && tickets.containsKey(ticket)) {
					send(exchange, 200, "ST-" + UUID.randomUUID());
				} else {
					send(exchange, 403, "unknown ticket");
				}
			} else {
				file(exchange, path, form);
			}
		} catch (JSONException e) {
			send(exchange, 500, e.toString());
		} finally {
			exchange.close();
		}
	}

	/** Accepts a task that names its user and keeps it; refuses others with status S. */
	private void sync(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String id = form.get("UONLINE_TASK_ID");
		String status;
		if (form.get("USER_ID") == null || form.get("USER_ID").isEmpty()) {
			status = "S=====no USER_ID";
		} else {
			tasks.add(form);
			try (FileWriter out = new FileWriter(new File(data, "received-tasks.txt"), StandardCharsets.UTF_8, true)) {
				out.write(new JSONObject(form) + "\n");
			}
			status = "Y=====accepted";
		}
		send(exchange, 200, new JSONArray().put(new JSONObject().put(id, status)).toString());
	}

	/** The file at path in the data folder; a JSON list asked for by page comes as that page. */
	private void file(HttpExchange exchange, String path, Map<String, String> form) throws IOException, JSONException {
		File file = new File(data, path).getCanonicalFile();
		if (!file.getPath().startsWith(data.getCanonicalPath()) || !file.isFile()) {
			send(exchange, 404, "not found");
			return;
		}
		String current = form.get("formMap.current");
		if (current != null && file.getName().endsWith(".json")) {
			JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			int page = Integer.parseInt(current);
			int pages = Math.max(1, (all.length() + PAGE_SIZE - 1) / PAGE_SIZE);
			JSONArray myClass = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, all.length()); i++) {
				myClass.put(all.get(i));
			}
			send(exchange, 200, new JSONObject().put("classCurrent", page).put("classPages", pages)
					.put("myClass", myClass).toString());
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] parts = range.substring(6).split("-", -1);
			from = Long.parseLong(parts[0]);
			if (!parts[1].isEmpty()) {
				to = Math.min(to, Long.parseLong(parts[1]));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(from);
			byte[] buffer = new byte[8192];
			for (long left = to - from + 1; left > 0;) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, n);
				left -= n;
			}
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
	}

	private static Map<String, String> parse(String query, String charset) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return form;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		}
		return form;
	}
}
