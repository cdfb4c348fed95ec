// Stand-in for the EIR's PGW SOAP server, for local runs and tests.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the EIR's PGW SOAP server. Accepts SOAP 1.1 requests (namespace
 * {@code urn:eir:pgw}) on any path, keeps IMEI lists, IMEI/IMSI pairs, IMSI history
 * and IMSI information in memory, and computes every answer from the request and
 * from what earlier requests stored.
 */
public class PgwSoapStub {

	private record Entry(String imsi, long at) {
	}

	private final Map<String, String> colours = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> pairs = new LinkedHashMap<>();
	private final Map<String, List<Entry>> history = new LinkedHashMap<>();
	private final Map<String, String> imsiInfo = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
	}

	public static HttpServer start(int port) throws IOException {
		return StubServer.start(port, new PgwSoapStub()::handle, "PGW SOAP stub");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String type = "error";
		String body;
		try {
			Element req = parse(ex.getRequestBody());
			type = req.getLocalName();
			body = answer(type, req);
		} catch (Exception e) {
			body = result("03", "Malformed request", "");
		}
		byte[] out = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><"
				+ type + "Response xmlns=\"urn:eir:pgw\">" + body + "</" + type
				+ "Response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		StubServer.reply(ex, "text/xml; charset=utf-8", out);
	}

	/** Returns the first element child of the SOAP Body. */
	private static Element parse(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
		Element req = body == null ? null : child(body, null);
		if (req == null) {
			throw new IllegalArgumentException("no request element");
		}
		return req;
	}

	private String answer(String type, Element req) {
		String imei = field(req, "IMEI"), imsi = field(req, "IMSI"), colour = field(req, "colour");
		String white = colour.isEmpty() ? "white" : colour;
		switch (type) {
		case "blackListRequest_add": return list(imei, "black", true);
		case "blackListRequest_modify": return list(imei, "black", false);
		case "whiteListRequest_add": return list(imei, white, true);
		case "whiteListRequest_modify": return list(imei, white, false);
		case "blackListPairRequest": return pairAdd(imei, imsi, "black");
		case "whiteListPairRequest_add": return pairAdd(imei, imsi, "white");
		case "whiteListPairRequest_remove": return pairRemove(imei, imsi, "white");
		case "getStatusRequest":
			return colours.containsKey(imei) ? result("00", "Success", state(imei)) : result("02", "IMEI not found", "");
		case "getImsiRequest": {
			List<Entry> h = history.get(imei);
			if (h == null || h.isEmpty()) {
				return result("02", "No IMSI history for IMEI", "");
			}
			StringBuilder sb = new StringBuilder();
			for (Entry e : h) {
				sb.append("<IMSIHistoryList><IMSI>").append(esc(e.imsi())).append("</IMSI><timestamp>").append(e.at()).append("</timestamp></IMSIHistoryList>");
			}
			return result("00", "Success", sb.toString());
		}
		case "getImsiInfoRequest":
			return imsiInfo.containsKey(imsi) ? info(imsi) : result("02", "IMSI not found", "");
		case "getImsiInfoFromMsisdnRequest": {
			String msisdn = field(req, "MSISDN");
			for (Map.Entry<String, String> e : imsiInfo.entrySet()) {
				if (e.getValue().equals(msisdn)) {
					return info(e.getKey());
				}
			}
			return result("02", "MSISDN not found", "");
		}
		case "postImsiListRequest": {
			int n = 0;
			for (Node l = req.getFirstChild(); l != null; l = l.getNextSibling()) {
				for (Node i = "imsiList".equals(l.getLocalName()) ? l.getFirstChild() : null; i != null; i = i.getNextSibling()) {
					if ("item".equals(i.getLocalName()) && !field((Element) i, "IMSI").isEmpty()) {
						imsiInfo.put(field((Element) i, "IMSI"), field((Element) i, "MSISDN"));
						n++;
					}
				}
			}
			return result("00", "Success", "<storedCount>" + n + "</storedCount>");
		}
		default: return result("03", "Unknown request type", "");
		}
	}

	private String list(String imei, String colour, boolean add) {
		String old = colours.get(imei);
		if (add && old != null) {
			return result("01", "IMEI already listed as " + old, "");
		}
		if (!add && old == null) {
			return result("02", "IMEI not listed", "");
		}
		colours.put(imei, colour);
		return result("00", "Success", state(imei));
	}

	private String pairAdd(String imei, String imsi, String colour) {
		if (!colours.containsKey(imei)) {
			return result("02", "IMEI not listed", "");
		}
		pairs.computeIfAbsent(imei, k -> new LinkedHashMap<>()).put(imsi, colour);
		history.computeIfAbsent(imei, k -> new ArrayList<>()).add(new Entry(imsi, System.currentTimeMillis()));
		return result("00", "Success", state(imei));
	}

	private String pairRemove(String imei, String imsi, String colour) {
		Map<String, String> p = pairs.get(imei);
		if (p == null || !colour.equals(p.get(imsi))) {
			return result("02", "Pair not found", "");
		}
		p.remove(imsi);
		return result("00", "Success", state(imei));
	}

	private String state(String imei) {
		StringBuilder sb = new StringBuilder("<IMEI>" + esc(imei) + "</IMEI><colour>" + esc(colours.getOrDefault(imei, "")) + "</colour>");
		for (String c : new String[] { "white", "black" }) {
			for (Map.Entry<String, String> e : pairs.getOrDefault(imei, Map.of()).entrySet()) {
				if (e.getValue().equals(c)) {
					sb.append('<').append(c).append("listedIMSIs>").append(esc(e.getKey())).append("</").append(c).append("listedIMSIs>");
				}
			}
		}
		return sb.toString();
	}

	private String info(String imsi) {
		return result("00", "Success", "<IMSI>" + esc(imsi) + "</IMSI><MSISDN>" + esc(imsiInfo.get(imsi)) + "</MSISDN>");
	}

	private static String result(String code, String text, String payload) {
		return "<statusCode>" + code + "</statusCode><statusDescription>" + esc(text) + "</statusDescription><payload>" + payload + "</payload>";
	}

	/** Text of the first child element with this local name, trimmed; "" when missing. */
	private static String field(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	/** First child element with this local name, or the first child element at all when name is null. */
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
