/*
 * Stand-in for the app's own web service, which can't be had here, and for the two outside
 * services the app calls: Google's Distance Matrix service and the push registration server
 * (reached through the http.proxyHost setting, since the app names their hosts). A small HTTP
 * server on this machine: it answers with the XML the app's screens parse, computed from the
 * query over the data file beside it (data.xml), records sign-ups and push registrations, and
 * serves the placeholder images the data names.
 */
package webservice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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

	private static ServerSocket server;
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
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), PORT), 50);
		ServerSocket listening = server;
		Thread acceptor = new Thread(() -> {
			while (!listening.isClosed()) {
				try {
					Socket client = listening.accept();
					new Thread(() -> handle(client), "WebServiceStandIn").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "WebServiceStandIn-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static synchronized void stop() throws IOException {
		if (server != null)
			server.close();
		server = null;
	}

	/** One request a connection: the request line, the headers and any body, then the answer. */
	private static void handle(Socket client) {
		try (Socket socket = client) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
			URI target = new URI(request[1]);
			String host = headers.getOrDefault("host", "localhost").replaceFirst(":\\d+$", "");
			reply(socket.getOutputStream(), answer(host, target.getPath(), target.getRawQuery(), body));
		} catch (Exception e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
			if (c != '\r')
				line.append((char) c);
		return line.toString();
	}

	/** An answer: its status, its content type and its body. */
	private static final class Answer {
		final int status;
		final String type;
		final byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Answer NOT_FOUND = new Answer(404, "text/plain", new byte[0]);

	private static Answer answer(String host, String path, String rawQuery, byte[] body) {
		try {
			Map<String, String> query = parseQuery(rawQuery);
			if (host.equals("localhost") || host.equals("127.0.0.1")) {
				if (path.startsWith("/img/"))
					return image(path.substring(path.lastIndexOf('/') + 1));
				if (path.startsWith("/ffws/"))
					return service(path.substring("/ffws/".length()), query);
			} else if (host.equals("maps.googleapis.com") && path.equals("/maps/api/distancematrix/json")) {
				return new Answer(200, "application/json", distance(query).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("notify-server.example") && path.equals("/GCM/register.php")) {
				String regId = parseQuery(new String(body, StandardCharsets.UTF_8)).get("regId");
				if (regId == null)
					return new Answer(400, "text/plain", new byte[0]);
				registrations.add(regId);
				return new Answer(200, "text/plain", new byte[0]);
			}
			return NOT_FOUND;
		} catch (Exception e) {
			return new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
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

	private static Answer service(String name, Map<String, String> q) throws Exception {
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
			return NOT_FOUND;
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(xml));
		return new Answer(200, "text/xml; charset=utf-8", xml.toString().replace("{base}", base).getBytes(StandardCharsets.UTF_8));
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
			// Reads one latitude,longitude pair from each parameter, so a second place after '|'
			// or an address makes parsing throw and gives INVALID_REQUEST, where the real service
			// accepts several places and addresses.
			String[] from = q.get("origins").split(",");
			String[] to = q.get("destinations").split(",");
			// Gives the straight great-circle distance on a sphere of 6371 km radius, where the
			// real service measures along the route for its travel mode.
			long metres = Math.round(haversineKm(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
					Double.parseDouble(to[0]), Double.parseDouble(to[1])) * 1000);
			// Unlike the real answer, this has no duration and no origin or destination address
			// arrays, and its text is always in metres.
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

	private static Answer image(String name) throws IOException {
		try (InputStream in = WebServiceStandIn.class.getResourceAsStream("images/" + name)) {
			if (in == null)
				return NOT_FOUND;
			return new Answer(200, "application/octet-stream", in.readAllBytes());
		}
	}

	/**
	 * The status line, the headers and the whole body in one write, so a client that reads the
	 * headers already has all of the body available.
	 */
	private static void reply(OutputStream out, Answer answer) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(("HTTP/1.1 " + answer.status + (answer.status == 200 ? " OK" : " Error") + "\r\n"
				+ "Content-Type: " + answer.type + "\r\n"
				+ "Content-Length: " + answer.body.length + "\r\n"
				+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		bytes.write(answer.body);
		out.write(bytes.toByteArray());
		out.flush();
	}
}
