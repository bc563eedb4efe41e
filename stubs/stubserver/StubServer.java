/*
 * Stand-in for the servers that the code names and that can't be had here (the archive download
 * host, the monitor's stat host, the ad platform's config, report, update and S2S ad servers and
 * the geocoder). A small HTTP server on 127.0.0.1:80, and HTTPS on 127.0.0.1:443 with the key in
 * the key store that the JVM setting javax.net.ssl.trustStore names (stubs/stubserver.p12, whose
 * self-signed certificate holds the cfg.* host names), that serves the files of the folder given to
 * it by host name and path (root/<host>/<path>, or root/<host's first label>/<path>, so that
 * cfg/ serves every cfg.* host; "index" for a path ending in "/"), honours a Range header,
 * answers gzip-coded when the request accepts gzip, answers 404 for what it doesn't hold and
 * logs every request. Two answers are worked out:
 * - a config (/config/.../<timestamp>) is the file without the timestamp, or ["empty"] when the
 *   request's timestamp is that of the config the file holds;
 * - the geocoder (/maps/api/geocode/json?latlng=lat,lng) answers the place nearest to the given
 *   point among the lines "lat,lng,country code,country,province,city" of its file.
 * The hosts file beside it points the code's host names here. Not part of the library's jar.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One request as the server saw it. */
	public static class Request {
		public final String method;
		public final String url;
		public final Headers headers;
		public final String body;

		Request(String method, String url, Headers headers, String body) {
			this.method = method;
			this.url = url;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + url + " " + headers.entrySet() + (body.isEmpty() ? "" : " body=" + body);
		}
	}

	public static final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());

	private static HttpServer server;
	private static File root;

	/** Serves the files of folder from now on (starting the server once) and clears the log. */
	public static synchronized void serve(File folder) throws IOException {
		root = folder;
		log.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			for (HttpServer each : new HttpServer[] { server, secureServer }) {
				each.createContext("/", StubServer::handle);
				each.setExecutor(Executors.newCachedThreadPool());
				each.start();
			}
		}
	}

	private static SSLContext sslContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		log.add(new Request(exchange.getRequestMethod(), (exchange instanceof HttpsExchange ? "https://" : "http://") + host + exchange.getRequestURI(),
				exchange.getRequestHeaders(), new String(body, StandardCharsets.UTF_8)));
		String timestamp = null;
		if (path.startsWith("/config/")) {
			timestamp = path.substring(path.lastIndexOf('/') + 1);
			path = path.substring(0, path.lastIndexOf('/'));
		}
		File file = new File(root, host + (path.endsWith("/") ? path + "index" : path));
		if (!file.isFile()) {
			file = new File(root, host.split("\\.")[0] + path);
		}
		if (!file.isFile()) {
			send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (timestamp != null && timestamp.equals(configTimestamp(new String(data, StandardCharsets.UTF_8)))) {
			data = "[\"empty\"]".getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/maps/api/geocode/json")) {
			data = nearestPlace(new String(data, StandardCharsets.UTF_8), exchange.getRequestURI().getQuery());
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Only one bytes=from-to or bytes=from- range is honoured; a suffix or multi-range header,
		// or a start at or past the end, falls through to the whole body with 200, and a 206 part
		// is never gzipped.
		if (range != null && range.matches("bytes=\\d+-\\d*")) {
			String[] bounds = range.substring(6).split("-");
			int from = Integer.parseInt(bounds[0]);
			int to = bounds.length > 1 ? Integer.parseInt(bounds[1]) : data.length - 1;
			if (from < data.length) {
				to = Math.min(to, data.length - 1);
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
				byte[] part = new byte[to - from + 1];
				System.arraycopy(data, from, part, 0, part.length);
				send(exchange, 206, part);
				return;
			}
		}
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
			try (OutputStream out = new GZIPOutputStream(gzipped)) {
				out.write(data);
			}
			data = gzipped.toByteArray();
			exchange.getResponseHeaders().add("Content-Encoding", "gzip");
		}
		send(exchange, 200, data);
	}

	/** The config's timestamp in seconds since 2013-1-1, as the SDK sends it. */
	private static String configTimestamp(String json) {
		Matcher matcher = Pattern.compile("\"(ts|timestamp)\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
		try {
			return matcher.find() ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(matcher.group(2)).getTime()
					- new SimpleDateFormat("yyyy-MM-dd").parse("2013-1-1").getTime()) / 1000 + "" : null;
		} catch (ParseException e) {
			return null;
		}
	}

	private static byte[] nearestPlace(String places, String query) {
		Matcher latlng = Pattern.compile("latlng=([-\\d.]+),([-\\d.]+)").matcher(query);
		latlng.find();
		double lat = Double.parseDouble(latlng.group(1));
		double lng = Double.parseDouble(latlng.group(2));
		String[] nearest = null;
		double best = Double.MAX_VALUE;
		for (String line : places.split("\n")) {
			String[] place = line.split(",");
			double distance = Math.pow(Double.parseDouble(place[0]) - lat, 2) + Math.pow(Double.parseDouble(place[1]) - lng, 2);
			if (distance < best) {
				best = distance;
				nearest = place;
			}
		}
		// Only one result with a locality, a first-level administrative area and a country is
		// built, whereas the Google Geocoding API returns several results with more components and
		// with formatted_address, geometry and place_id; the country's short_name is the file's
		// country code.
		String json = "{\"status\":\"OK\",\"results\":[{\"address_components\":["
				+ "{\"long_name\":\"" + nearest[5] + "\",\"short_name\":\"" + nearest[5] + "\",\"types\":[\"locality\",\"political\"]},"
				+ "{\"long_name\":\"" + nearest[4] + "\",\"short_name\":\"" + nearest[4] + "\",\"types\":[\"administrative_area_level_1\",\"political\"]},"
				+ "{\"long_name\":\"" + nearest[3] + "\",\"short_name\":\"" + nearest[2] + "\",\"types\":[\"country\",\"political\"]}]}]}";
		return json.getBytes(StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}
}
