// Stand-in for the NTRA / operator HTTP server, for local runs and tests.
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the NTRA / operator HTTP server. Stores IMSI/MSISDN/IMEISV triplets
 * posted to {@code /tripletChange} in memory and answers {@code /msisdnStatus} from them.
 */
public class NtraHttpStub {

	private static final ObjectMapper JSON = new ObjectMapper();

	/** IMSI -> triplet, the most recently changed last. */
	private final Map<String, Map<String, Object>> triplets = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
	}

	public static HttpServer start(int port) throws IOException {
		return StubServer.start(port, new NtraHttpStub()::handle, "NTRA HTTP stub");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
		Object out;
		try {
			if (method.equals("POST") && path.equals("/tripletChange")) {
				out = tripletChange(ex.getRequestBody().readAllBytes());
			} else if (method.equals("GET") && path.equals("/msisdnStatus")) {
				out = msisdnStatus(query(ex.getRequestURI().getRawQuery()).get("msisdn"));
			} else {
				out = answer("03", "Unknown request", null);
			}
		} catch (RuntimeException e) { // e.g. a JSON null body or a bad %-escape
			out = answer("03", "Malformed request", null);
		}
		byte[] bytes = JSON.writeValueAsBytes(out);
		StubServer.reply(ex, "application/json", bytes);
	}

	private Map<String, Object> tripletChange(byte[] body) {
		Map<String, String> in = new HashMap<>();
		try {
			Map<?, ?> json = JSON.readValue(body, Map.class);
			for (Map.Entry<?, ?> e : json.entrySet()) {
				in.put(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT), e.getValue() == null ? "" : String.valueOf(e.getValue()));
			}
		} catch (IOException e) {
			return answer("03", "Malformed request", null);
		}
		String imsi = in.getOrDefault("imsi", ""), msisdn = in.getOrDefault("msisdn", ""), imeisv = in.getOrDefault("imeisvafter", "");
		if (imsi.isEmpty() || msisdn.isEmpty() || imeisv.isEmpty()) {
			return answer("02", "Missing IMSI, MSISDN or IMEISV", null);
		}
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("IMSI", imsi);
		t.put("MSISDN", msisdn);
		t.put("IMEISV", imeisv);
		t.put("tripletChangeType", in.get("tripletchangetype"));
		t.put("changeTime", Instant.now().toString());
		triplets.remove(imsi);
		triplets.put(imsi, t);
		return answer("00", "Triplet stored", t);
	}

	private Map<String, Object> msisdnStatus(String msisdn) {
		Map<String, Object> found = null;
		for (Map<String, Object> t : triplets.values()) {
			if (t.get("MSISDN").equals(msisdn)) {
				found = t;
			}
		}
		if (found == null) {
			return answer("02", "MSISDN not known", null);
		}
		Map<String, Object> p = new LinkedHashMap<>();
		p.put("msisdn", msisdn);
		p.put("IMSI", found.get("IMSI"));
		p.put("IMEISV", found.get("IMEISV"));
		p.put("lastChange", found.get("changeTime"));
		return answer("00", "Success", p);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] p = kv.split("=", 2);
			q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static Map<String, Object> answer(String code, String text, Object payload) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("statusCode", code);
		a.put("statusDescription", text);
		a.put("responsePayLoad", payload);
		return a;
	}
}
