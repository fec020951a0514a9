/*
 * Stand-in for the backend web service that the app reaches through web.WebService, and for the
 * licence server behind it (neither can be had here). It serves the actions WebService calls over
 * plain HTTP, in the forms web.SecureHttpRest sends them (type 0 GET with query parameters, type 1
 * JSON POST, type 3 JSON POST answered with bytes), and works on the data kept in its folder:
 *   hospitals.txt       one hospital a line, "id;name"; the first one is the default
 *   server.key          the server's Curve25519 private key, hex
 *   devices/<mobileID>  the public key (hex) of each registered device
 *   episodes/*.json     episodes for hospital devices, as objectUtilities.Episode reads them
 *   received/           reports and data parts that devices send (written here)
 * Licences are always refused. generateEpisode stands for a renderer: a one-page PDF naming the
 * report. Start: mvn -o -q test-compile exec:java -Dexec.mainClass=backend.BackendServer
 * -Dexec.classpathScope=test -Dexec.arguments=PORT,DATA_FOLDER
 */
package backend;

import com.codahale.xsalsa20poly1305.Keys;
import com.codahale.xsalsa20poly1305.SecretBox;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class BackendServer {

	private final File data;
	private final HexFormat hex = HexFormat.of();
	private final SecureRandom random = new SecureRandom();
	/** The last token sealed for each mobileID; it is good for one request. */
	private final Map<String, byte[]> tokens = new HashMap<>();

	private BackendServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
		start(Integer.parseInt(args[0]), data);
		System.out.println("Backend stand-in on http://127.0.0.1:" + args[0] + "/ serving " + data
				+ ", server public key " + publicKey(data));
	}

	public static HttpServer start(int port, File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new BackendServer(data)::handle);
		server.start();
		return server;
	}

	/** The public key that a registered device keeps as the server's (ManagePairKey.storeServerPuk). */
	public static String publicKey(File data) throws IOException {
		return HexFormat.of().formatHex(Keys.generatePublicKey(new BackendServer(data).privateKey()));
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String action = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = ex.getRequestMethod().equals("GET")
					? query(ex.getRequestURI().getRawQuery()) : body(ex);
			switch (action) {
				case "licence":
				case "licenceValidation":
					answer(ex, new JSONObject().put("id", -1));
					break;
				case "hospitalList":
					answer(ex, hospitals());
					break;
				case "sendEpisode":
					answer(ex, new JSONObject().put("error", store(p.get("data"), "MedicionR800", ".xml")));
					break;
				case "updateEpisode":
					String part = "0".equals(p.get("type")) ? "DatosEnvio" : "1".equals(p.get("type")) ? "DatosPaciente" : "-";
					answer(ex, new JSONObject().put("error", store(p.get("data"), part, "." + part + ".xml")));
					break;
				case "receiveToken":
					answer(ex, token(p.get("mobileID")));
					break;
				case "receiveEpisodesEncrypt":
					answer(ex, episodes(p.get("mobileID"), p.get("episodeID"), p.get("token"), p.get("nonce")));
					break;
				case "generateEpisode":
					Document report = parse(p.get("data"));
					if (report == null || report.getElementsByTagName("MedicionR800").getLength() == 0)
						send(ex, 400, "not a report".getBytes(StandardCharsets.UTF_8), "text/plain");
					else
						send(ex, 200, pdf(report), "application/pdf");
					break;
				default:
					send(ex, 404, action.getBytes(StandardCharsets.UTF_8), "text/plain");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** SecureHttpRest sends GET values URL-encoded in UTF-8. */
	private Map<String, String> query(String raw) {
		Map<String, String> p = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private Map<String, String> body(HttpExchange ex) throws Exception {
		JSONObject json = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		Map<String, String> p = new HashMap<>();
		for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			p.put(key, json.getString(key));
		}
		return p;
	}

	private JSONObject hospitals() throws Exception {
		JSONArray list = new JSONArray();
		for (String line : Files.readAllLines(new File(data, "hospitals.txt").toPath())) {
			String[] h = line.split(";", 2);
			if (h.length == 2)
				list.put(new JSONObject().put("key", h[1].trim()).put("value", Integer.parseInt(h[0].trim())));
		}
		JSONObject first = list.getJSONObject(0);
		return new JSONObject().put("hospitals", list).put("defaultHospitalID", first.getInt("value"))
				.put("defaultHospitalName", first.getString("key"));
	}

	/** Keeps data when it holds a "root" element; answers its number in received/, or 0. */
	private int store(String xml, String root, String suffix) throws IOException {
		Document doc = parse(xml);
		if (doc == null || doc.getElementsByTagName(root).getLength() == 0)
			return 0;
		File folder = new File(data, "received");
		folder.mkdirs();
		int n = folder.list().length + 1;
		Files.write(new File(folder, n + suffix).toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return n;
	}

	private Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return null;
		}
	}

	private JSONObject token(String mobileID) throws Exception {
		SecretBox box = box(mobileID);
		if (box == null)
			return new JSONObject().put("error", 0);
		byte[] token = bytes(32), nonce = bytes(24);
		tokens.put(mobileID, token);
		byte[] sealed = box.seal(nonce, token);
		byte[] answer = new byte[sealed.length + nonce.length];
		System.arraycopy(sealed, 0, answer, 0, sealed.length);
		System.arraycopy(nonce, 0, answer, sealed.length, nonce.length);
		return new JSONObject().put("token", hex.formatHex(answer));
	}

	private JSONObject episodes(String mobileID, String episodeID, String token, String nonce) throws Exception {
		SecretBox box = box(mobileID);
		byte[] issued = tokens.remove(mobileID);
		Optional<byte[]> sent = box == null || issued == null || token == null || nonce == null
				? Optional.empty() : box.open(hex.parseHex(nonce), hex.parseHex(token));
		if (!sent.isPresent() || !MessageDigest.isEqual(issued, sent.get()))
			return new JSONObject().put("error", 0);
		int last = Integer.parseInt(episodeID);
		List<JSONObject> newer = new ArrayList<>();
		File[] files = new File(data, "episodes").listFiles();
		for (File f : files == null ? new File[0] : files) {
			JSONObject episode = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			if (episode.getInt("episodeID") > last)
				newer.add(episode);
		}
		newer.sort((a, b) -> Integer.compare(a.optInt("episodeID"), b.optInt("episodeID")));
		byte[] fresh = bytes(24);
		byte[] sealed = box.seal(fresh, new JSONArray(newer).toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("episodes", hex.formatHex(sealed)).put("nonce", hex.formatHex(fresh));
	}

	/** The box between this server and a registered device, or null for an unknown device. */
	private SecretBox box(String mobileID) throws IOException {
		File device = new File(new File(data, "devices"), String.valueOf(mobileID));
		if (mobileID == null || !device.isFile())
			return null;
		return new SecretBox(hex.parseHex(Files.readString(device.toPath()).trim()), privateKey());
	}

	private byte[] privateKey() throws IOException {
		return hex.parseHex(Files.readString(new File(data, "server.key").toPath()).trim());
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		random.nextBytes(b);
		return b;
	}

	/** A one-page PDF whose only line names the report by model and acquisition time. */
	private byte[] pdf(Document report) {
		String name = "ECG report " + text(report, "Model") + " " + text(report, "AcquisitionTime");
		name = name.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
		String content = "BT /F1 14 Tf 50 780 Td (" + name + ") Tj ET";
		String[] objects = {
				"<</Type/Catalog/Pages 2 0 R>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
				"<</Length " + content.length() + ">>stream\n" + content + "\nendstream"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).getLength() == 0 ? "" : doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private void answer(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
