/*
 * Stand-in for the app's own web service, which can't be had here, and for the two outside
 * services the app calls: Google's Distance Matrix service and the push registration server
 * (reached through the http.proxyHost setting, since the app names their hosts). A small HTTP
 * server on this machine: it answers with the XML the app's screens parse, computed from the
 * query over the data file beside it (data.xml), records sign-ups and push registrations, and
 * serves the placeholder images the data names.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebServiceStandIn {

	public static final int PORT = 8765;

	/** Each sign-up's fields (cName, cEmail, cPno, and sId or eId), in arrival order. */
	public static final List<Map<String, String>> signUps = new CopyOnWriteArrayList<>();
	/** Each registration id the push registration server was sent. */
	public static final List<String> registrations = new CopyOnWriteArrayList<>();

	private static HttpServer server;
	private static Document data;
	private static String base;

	private WebServiceStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		try (InputStream in = WebServiceStandIn.class.getResourceAsStream("data.xml")) {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		base = "http://localhost:" + PORT + "/";
		server = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
		server.createContext("/", WebServiceStandIn::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			if (host.equals("localhost") || host.equals("127.0.0.1")) {
				if (path.startsWith("/img/"))
					image(ex, path.substring(path.lastIndexOf('/') + 1));
				else if (path.startsWith("/ffws/"))
					service(ex, path.substring("/ffws/".length()), query);
				else
					reply(ex, 404, "text/plain", new byte[0]);
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/distancematrix/json")) {
				reply(ex, 200, "application/json", distance(query).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("notify-server.example") && path.equals("/GCM/register.php")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String regId = parseQuery(body).get("regId");
				if (regId != null)
					registrations.add(regId);
				reply(ex, regId != null ? 200 : 400, "text/plain", new byte[0]);
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Query pairs; empty pieces, as the sign-up's "&&" leaves, are skipped. */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void service(HttpExchange ex, String name, Map<String, String> q) throws Exception {
		String city = q.getOrDefault("city", "ALL");
		Predicate<Element> inCity = e -> city.equals("ALL") || city.equals(e.getAttribute("city"));
		Document out;
		switch (name) {
		case "backgrounds":
			out = select("Backgrounds", "Banner", e -> true, null);
			break;
		case "stores":
			Predicate<Element> match;
			if (q.containsKey("category"))
				match = e -> listed(text(e, "StoreCategories"), q.get("category"));
			else if (q.containsKey("search"))
				match = e -> contains(text(e, "StoreName"), q.get("search")) || contains(text(e, "StoreBrands"), q.get("search"));
			else
				match = e -> "new".equalsIgnoreCase(q.get("list")) && "true".equals(e.getAttribute("new"));
			out = select("stores", "store", match.and(inCity), null);
			break;
		case "store":
			out = select("Stores", "store", e -> text(e, "StoreID").equals(q.get("id")), "Store");
			break;
		case "news":
			out = select("NewsList", "News", inCity, null);
			break;
		case "deals":
			out = select("Deals", "Deal", inCity, null);
			break;
		case "events":
			out = select("Events", "Event", inCity, null);
			break;
		case "event":
			out = select("Events", "Event", e -> text(e, "EventID").equals(q.get("id")), null);
			break;
		case "trends":
			out = select("Trends", "Trend", e -> e.getAttribute("country").equals(q.get("country")), null);
			break;
		case "register":
			signUps.add(q);
			out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			out.appendChild(out.createElement("Register")).setTextContent("OK");
			break;
		default:
			reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(xml));
		reply(ex, 200, "text/xml; charset=utf-8", xml.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
	}

	/** A document of the data's items that match, without the data's own attributes. */
	private static Document select(String root, String item, Predicate<Element> match, String rename) throws Exception {
		Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element top = out.createElement(root);
		out.appendChild(top);
		NodeList items = data.getElementsByTagName(item);
		for (int i = 0; i < items.getLength(); i++) {
			Element e = (Element) items.item(i);
			if (!match.test(e))
				continue;
			Element copy = (Element) out.importNode(e, true);
			while (copy.getAttributes().getLength() > 0)
				copy.removeAttribute(copy.getAttributes().item(0).getNodeName());
			if (rename != null)
				out.renameNode(copy, null, rename);
			top.appendChild(copy);
		}
		return out;
	}

	private static String text(Element e, String child) {
		NodeList n = e.getElementsByTagName(child);
		return n.getLength() > 0 ? n.item(0).getTextContent().trim() : "";
	}

	private static boolean listed(String list, String word) {
		for (String part : list.split(","))
			if (part.trim().equalsIgnoreCase(word))
				return true;
		return false;
	}

	private static boolean contains(String text, String key) {
		return text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
	}

	/** The Distance Matrix answer for one origin and one destination, in metres. */
	static String distance(Map<String, String> q) {
		try {
			String[] from = q.get("origins").split(",");
			String[] to = q.get("destinations").split(",");
			long metres = Math.round(haversineKm(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
					Double.parseDouble(to[0]), Double.parseDouble(to[1])) * 1000);
			return "{\"status\":\"OK\",\"rows\":[{\"elements\":[{\"status\":\"OK\",\"distance\":{\"value\":"
					+ metres + ",\"text\":\"" + metres + " m\"}}]}]}";
		} catch (RuntimeException e) {
			return "{\"status\":\"INVALID_REQUEST\",\"rows\":[]}";
		}
	}

	private static double haversineKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static void image(HttpExchange ex, String name) throws IOException {
		try (InputStream in = WebServiceStandIn.class.getResourceAsStream("images/" + name)) {
			if (in == null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			reply(ex, 200, "application/octet-stream", bytes.toByteArray());
		}
	}

	/** The whole body in one write, with its length, so a client sees all of it available. */
	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
