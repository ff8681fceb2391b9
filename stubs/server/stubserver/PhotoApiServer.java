// Stand-in for the servers that the app talks to: the photo API (api.example), the pictures it links
// to, the promotion API (a plain ad stand-in) and the click log (*.wallpaper.example). It serves a
// folder whose sub-folders are the categories and whose image files are the pictures; the app reaches
// it through the JVM settings http.proxyHost/http.proxyPort.
// Start: java stubs/server/stubserver/PhotoApiServer.java PORT FOLDER
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PhotoApiServer {
	private static final String PICTURE_BASE = "http://api.example/img/";

	/** The queries of the click log, in order. */
	public final List<String> clicks = new CopyOnWriteArrayList<>();

	/** False: answers go in chunks with no Content-Length, as servers that stream them send them. */
	public volatile boolean sendsLength = true;

	private final File folder;
	private final HttpServer server;

	public PhotoApiServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PhotoApiServer server = new PhotoApiServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("serving " + args[1] + " on 127.0.0.1:" + server.port());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/img/")) {
				File file = new File(folder, path.substring(5));
				if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
					answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					answer(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				}
			} else if (path.equals("/api/photo_slide.php")) {
				answerJson(exchange, photoApi(fields(exchange)));
			} else if (path.equals("/api/self_promotion.php")) {
				List<String> pictures = pictures(categories());
				answerJson(exchange, pictures.isEmpty() ? "{\"result\":\"F\"}"
						: "{\"result\":\"T\",\"infoList\":[{\"name\":\"Stand-in promotion\","
								+ "\"clickUrl\":\"http://api.wallpaper.example/promotion\","
								+ "\"imageUrl\":\"" + pictures.get(0) + "\"}]}");
			} else if (path.startsWith("/log/")) {
				clicks.add(exchange.getRequestURI().getRawQuery());
				System.out.println("click log: " + exchange.getRequestURI().getRawQuery());
				answer(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String photoApi(Map<String, String> fields) {
		String menu = fields.get("menu");
		StringBuilder contents = new StringBuilder();
		if ("category_list".equals(menu)) {
			for (String category : categories()) {
				contents.append(contents.length() == 0 ? "" : ",")
						.append("{\"category_id\":\"").append(category).append("\"}");
			}
		} else if ("category_image".equals(menu) && fields.get("category_id") != null) {
			String requested = fields.get("category_id");
			List<String> chosen = requested.equals("all") ? categories()
					: new ArrayList<>(Arrays.asList(requested.split(",")));
			chosen.retainAll(categories());
			List<String> pictures = pictures(chosen);
			Collections.shuffle(pictures);
			for (String picture : pictures) {
				contents.append(contents.length() == 0 ? "" : ",")
						.append("{\"img_url\":\"").append(picture).append("\"}");
			}
		} else {
			return "{\"success\":\"F\"}";
		}
		return "{\"success\":\"T\",\"contents\":[" + contents + "]}";
	}

	private List<String> categories() {
		List<String> categories = new ArrayList<>();
		File[] dirs = folder.listFiles(File::isDirectory);
		for (File dir : dirs == null ? new File[0] : dirs) {
			categories.add(dir.getName());
		}
		Collections.sort(categories);
		return categories;
	}

	private List<String> pictures(List<String> categories) {
		List<String> pictures = new ArrayList<>();
		for (String category : categories) {
			String[] names = new File(folder, category).list();
			Arrays.sort(names);
			for (String name : names) {
				if (name.matches("(?i).+\\.(png|jpe?g|gif|webp|bmp)")) {
					pictures.add(PICTURE_BASE + category + "/" + name);
				}
			}
		}
		return pictures;
	}

	private static Map<String, String> fields(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		try (InputStream in = exchange.getRequestBody()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			form = (form == null ? "" : form + "&") + body;
		}
		Map<String, String> fields = new HashMap<>();
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private void answerJson(HttpExchange exchange, String json) throws IOException {
		answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, sendsLength ? body.length : 0);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
