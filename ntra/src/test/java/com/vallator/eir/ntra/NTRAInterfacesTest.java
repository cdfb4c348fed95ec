/*
 * Starts the whole NTRA application on a random port and drives its interfaces over HTTP, as a
 * client would. A local SOAP server takes the place of the PGW and a local HTTP server answers
 * MSISDN inquiries; their URLs go into the settings before the context starts. The tests cover
 * logins and tokens, the per second limit, password encryption, list and pair operations, IMSI
 * lookups, MSISDN status and text uploads. All tests share one context, the counters and both
 * servers, so assertions that depend on earlier calls use their own IMEI or compare counters
 * before and after.
 */
package com.vallator.eir.ntra;

import static org.assertj.core.api.Assertions.assertThat;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.ntra.main.EIRNTRAWebServiceApplication;
import com.vallator.eir.ntra.services.PasswordManagementService;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;

import stubs.NtraHttpStub;
import stubs.PgwSoapStub;

/**
 * Alarm and upload files are sent to folders under target.
 */
@SpringBootTest(classes = EIRNTRAWebServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = { "configurations.momAlarmFilePath=target/alarms", "configurations.filePath=target/uploads",
				"logging.level.root=WARN" })
class NTRAInterfacesTest {

	private static final String IMEI = "353456012345670";

	private static HttpServer pgw;

	private static HttpServer ntra;

	@Autowired
	private TestRestTemplate restTemplate;

	@LocalServerPort
	private int port;

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private TPSManager tpsManager;

	@Autowired
	private PasswordManagementService passwordManagementService;

	@Autowired
	private PropertiesCache propertiesCache;

	@BeforeAll
	static void startStubs() throws Exception {
		// Port 0 lets each server take a free port; the property suppliers below read those ports
		// only when the settings are resolved.
		pgw = PgwSoapStub.start(0);
		ntra = NtraHttpStub.start(0);
	}

	@DynamicPropertySource
	static void stubUrls(DynamicPropertyRegistry registry) {
		// The PGW setting goes under serverMap, the same key the core reads its server list from.
		registry.add("serverMap.pgw1", () -> "http://localhost:" + pgw.getAddress().getPort() + "/pgw");
		registry.add("urls.msisdnInquiryRequest", () -> "http://localhost:" + ntra.getAddress().getPort() + "/msisdnStatus");
	}

	/** Sends the JSON as the body, also of a GET. */
	private Map<String, Object> call(String method, String path, String json) throws Exception {
		// HttpClient's method() takes a body for any verb, including GET, which the getImsiInfo
		// calls need.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
				.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json)).build();
		// Only the JSON body is returned; the HTTP status is not checked.
		return objectMapper.readValue(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body(),
				Map.class);
	}

	private Map<String, Object> post(String path, String json) throws Exception {
		return call("POST", path, json);
	}

	private String login() throws Exception {
		// These credentials must belong to a user in the test settings.
		Map<String, Object> login = post("/NTRAInterfaces/Login", "{\"username\":\"ntra\",\"password\":\"ntra@2026\"}");
		assertThat(login.get("statusCode")).isEqualTo("00");
		return (String) ((Map<String, Object>) login.get("responsePayLoad")).get("authToken");
	}

	/** The request's JSON with the token of a new login. */
	private String withToken(String json) throws Exception {
		// Each call logs in again, so the token is the user's latest. String.replace changes every
		// closing brace, so {"IMEI":"1"} becomes {"IMEI":"1","authToken":"..."}, {} gets no comma,
		// and in nested JSON each object gets the token.
		return json.replace("}", (json.equals("{}") ? "" : ",") + "\"authToken\":\"" + login() + "\"}");
	}

	private static String status(Map<String, Object> response) {
		// A short form for assertions, for example "00 {storedCount=2}".
		return response.get("statusCode") + " " + response.get("responsePayLoad");
	}

	@Test
	void loginGivesATokenAndAWrongPasswordIsRefused() throws Exception {
		assertThat(login()).isNotEmpty();
		// A wrong password is expected to give code 106 with that description.
		assertThat(post("/NTRAInterfaces/Login", "{\"username\":\"ntra\",\"password\":\"wrong\"}"))
				.containsEntry("statusCode", "106").containsEntry("statusDescription", "Invalid username or password");
	}

	@Test
	void onlyTheUsersLatestValidTokenLetsACallThrough() throws Exception {
		String request = "{\"IMEI\":\"" + IMEI + "\",\"authToken\":\"%s\"}";
		// Two logins for the same user; only the second token is expected to pass.
		String older = login();
		String latest = login();
		for (String token : new String[] { "made-up", older }) {
			// A made-up token and an older but valid token are both expected to be refused with
			// 102.
			assertThat(post("/NTRAInterfaces/getStatus", String.format(request, token))).containsEntry("statusCode", "102");
		}
		// A body without any token is refused in the same way.
		assertThat(post("/NTRAInterfaces/getStatus", "{\"IMEI\":\"" + IMEI + "\"}")).containsEntry("statusCode", "102");
		// Any code but 102 will do, since the status reply depends on the IMEI's current state.
		assertThat(post("/NTRAInterfaces/getStatus", String.format(request, latest)).get("statusCode")).isNotEqualTo("102");
		// This token is signed with the application's own secret and has not expired, but has no
		// USERNAME claim; it is expected to give 100 rather than 102.
		String withoutUsername = JWT.create().withExpiresAt(new Date(System.currentTimeMillis() + 60000))
				.sign(Algorithm.HMAC256(propertiesCache.getConfiguration("jwtSecret")));
		assertThat(post("/NTRAInterfaces/getStatus", String.format(request, withoutUsername))).containsEntry("statusCode", "100");
	}

	@Test
	void callsPastTheMaximumPerSecondAreRejected() throws Exception {
		String request = withToken("{\"IMEI\":\"" + IMEI + "\"}");
		Object statusCode = null;
		try {
			// Up to three tries, each first pushing the count past the limit, until one comes back
			// with 103.
			for (int tries = 0; tries < 3 && !"103".equals(statusCode); tries++) {
				tpsManager.getTPSCount().set(1000);
				statusCode = post("/NTRAInterfaces/getStatus", request).get("statusCode");
			}
		} finally {
			// Resetting the count in finally keeps the other tests from being throttled, even when
			// the assertion fails.
			tpsManager.getTPSCount().set(0);
		}
		assertThat(statusCode).isEqualTo("103");
	}

	@Test
	void anEncryptedPasswordIsWhatLoginsCheck() throws Exception {
		// The encryption endpoint also needs a token.
		Map<String, Object> encrypted = post("/password/encrypt", withToken("{\"password\":\"s3cret\"}"));
		String encryptedPassword = (String) ((Map<String, Object>) encrypted.get("responsePayLoad")).get("encryptedPassword");
		assertThat(encryptedPassword).isNotEqualTo("s3cret");
		// BCrypt output differs from the plain password and matches only the password it was made
		// from.
		assertThat(passwordManagementService.matches("s3cret", encryptedPassword)).isTrue();
		assertThat(passwordManagementService.matches("other", encryptedPassword)).isFalse();
	}

	@Test
	void listsAndPairsReachThePgw() throws Exception {
		String imei = "{\"IMEI\":\"" + IMEI + "\"}";
		// Before the IMEI is on any list its status is expected to start with 02.
		assertThat(status(post("/NTRAInterfaces/getStatus", withToken(imei)))).startsWith("02");
		assertThat(status(post("/NTRAInterfaces/BlacklistIMEI", withToken(imei)))).contains("00", "colour=black");
		// Blacklisting the same IMEI twice still gives 00.
		assertThat(status(post("/NTRAInterfaces/BlacklistIMEI", withToken(imei)))).contains("00", "colour=black");
		assertThat(status(post("/NTRAInterfaces/WhitelistIMEI", withToken(imei)))).contains("00", "colour=white");
		// The second %s adds extra fields, such as the remove operation below.
		String pair = "{\"IMEI\":\"" + IMEI + "\",\"IMSI\":\"%s\"%s}";
		assertThat(status(post("/NTRAInterfaces/WhitelistPairs", withToken(String.format(pair, "602021111111111", "")))))
				.isEqualTo("00 {IMEI=" + IMEI + ", whitelistedIMSIs=[602021111111111]}");
		assertThat(status(post("/NTRAInterfaces/BlacklistPairs", withToken(String.format(pair, "602022222222222", "")))))
				.isEqualTo("00 {IMEI=" + IMEI + ", blacklistedIMSIs=[602022222222222]}");
		// After one whitelisted and one blacklisted pair, the status shows the colour and both
		// IMSI lists.
		assertThat(status(post("/NTRAInterfaces/getStatus", withToken(imei)))).isEqualTo("00 {IMEI=" + IMEI
				+ ", colour=white, whitelistedIMSIs=[602021111111111], blacklistedIMSIs=[602022222222222]}");
		assertThat(status(post("/NTRAInterfaces/WhitelistPairs",
				withToken(String.format(pair, "602021111111111", ",\"operation\":\"remove\""))))).startsWith("00");
		// Removing the only whitelisted IMSI leaves that list reported as null.
		assertThat(status(post("/NTRAInterfaces/getStatus", withToken(imei)))).contains("whitelistedIMSIs=null");

		// Counters persist across tests, so the count is taken before and compared after.
		int failed = tpsManager.getTransactionSuccessFailCount().get("blackListRequest_Fail").get();
		// A 5 digit IMEI gives 104, with a description that includes the request as text.
		assertThat(post("/NTRAInterfaces/BlacklistIMEI", withToken("{\"IMEI\":\"35345\"}")))
				.containsEntry("statusCode", "104")
				.containsEntry("statusDescription", "Invalid IMEI in request BlacklistIMEIRequest(IMEI=35345)");
		assertThat(post("/NTRAInterfaces/BlacklistIMEI", withToken("{}"))).containsEntry("statusCode", "101");
		// Both the malformed and the missing IMEI count as blacklist failures, adding 2.
		assertThat(tpsManager.getTransactionSuccessFailCount().get("blackListRequest_Fail").get()).isEqualTo(failed + 2);
	}

	@Test
	void imsiInformationByImeiAndByMsisdn() throws Exception {
		// An IMEI of its own keeps these pairs apart from those of the list test.
		String imei = "353456099999990";
		post("/NTRAInterfaces/WhitelistIMEI", withToken("{\"IMEI\":\"" + imei + "\"}"));
		post("/NTRAInterfaces/WhitelistPairs", withToken("{\"IMEI\":\"" + imei + "\",\"IMSI\":\"602023333333333\"}"));
		post("/NTRAInterfaces/WhitelistPairs", withToken("{\"IMEI\":\"" + imei + "\",\"IMSI\":\"602024444444444\"}"));
		// Each item carries an IMSI already paired with the IMEI above, and both are expected to
		// be stored.
		assertThat(status(post("/NTRAInterfaces/postImsiList", withToken("{\"imsiList\":[{\"IMSI\":\"602023333333333\","
				+ "\"MSISDN\":\"201003333333\"},{\"IMSI\":\"602024444444444\",\"MSISDN\":\"201004444444\"}]}"))))
				.isEqualTo("00 {storedCount=2}");
		assertThat(status(call("GET", "/NTRAInterfaces/getImsiInfo", withToken("{\"IMEI\":\"" + imei + "\"}"))))
				.isEqualTo("00 {IMSI=602024444444444, MSISDN=201004444444}");
		assertThat(status(call("GET", "/NTRAInterfaces/getImsiInfo", withToken("{\"MSISDN\":\"201003333333\"}"))))
				.isEqualTo("00 {IMSI=602023333333333, MSISDN=201003333333}");
		// A body with neither IMEI nor MSISDN gives the missing value code 101.
		assertThat(status(call("GET", "/NTRAInterfaces/getImsiInfo", withToken("{}")))).startsWith("101");
	}

	@Test
	void msisdnStatusComesFromTheHttpServer() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The triplet change goes straight to the HTTP server, giving it an MSISDN to report on.
		restTemplate.postForObject("http://localhost:" + ntra.getAddress().getPort() + "/tripletChange", new HttpEntity<>(
				"{\"IMSI\":\"602025555555555\",\"MSISDN\":\"201005555555\",\"IMEISVAfter\":\"3534560123456702\"}",
				headers), String.class);
		assertThat(status(post("/NTRAInterfaces/GetMSISDNStatus", withToken("{\"msisdn\":\"201005555555\"}"))))
				.startsWith("00").contains("IMSI=602025555555555");
		// An MSISDN the server hasn't seen is expected to give 02.
		assertThat(status(post("/NTRAInterfaces/GetMSISDNStatus", withToken("{\"msisdn\":\"201006666666\"}")))).startsWith("02");
		// A 4 digit MSISDN is rejected with 105 before any inquiry is sent.
		assertThat(post("/NTRAInterfaces/GetMSISDNStatus", withToken("{\"msisdn\":\"2010\"}")))
				.containsEntry("statusCode", "105")
				.containsEntry("statusDescription", "Invalid MSISDN in request MsisdnInquiryRequest(msisdn=2010)");
	}

	@Test
	void textUploadSavesTheTextAndShowsTheOutcome() throws Exception {
		// The form page must have a field named textFile.
		assertThat(restTemplate.getForObject("/getTextFile", String.class)).contains("name=\"textFile\"");
		// nanoTime makes the text unique, so it can be told apart from earlier uploads in the same
		// folder.
		String text = "IMEI list " + System.nanoTime();
		LinkedMultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("textFile", text);
		ResponseEntity<String> upload = restTemplate.postForEntity("/getTextFile", form, String.class);
		// The upload answers with a redirect, and the outcome message is shown on the next GET in
		// the same session.
		assertThat(upload.getStatusCode()).isEqualTo(HttpStatus.FOUND);
		HttpHeaders session = new HttpHeaders();
		// The session cookie from the upload reply carries the outcome to the next GET.
		session.add(HttpHeaders.COOKIE, upload.getHeaders().getFirst(HttpHeaders.SET_COOKIE));
		assertThat(restTemplate.exchange("/getTextFile", HttpMethod.GET, new HttpEntity<>(session), String.class).getBody())
				.contains("File uploaded successfully");
		// The text is expected to be stored with a newline after it.
		assertThat(uploads()).contains(text + "\n");
		String saved = uploads();
		// An empty upload is expected to show an error and leave the stored files unchanged.
		form.set("textFile", "");
		upload = restTemplate.postForEntity("/getTextFile", form, String.class);
		session.set(HttpHeaders.COOKIE, upload.getHeaders().getFirst(HttpHeaders.SET_COOKIE));
		assertThat(restTemplate.exchange("/getTextFile", HttpMethod.GET, new HttpEntity<>(session), String.class).getBody())
				.contains("Could not upload empty file !");
		assertThat(uploads()).isEqualTo(saved);
	}

	private static String uploads() throws Exception {
		StringBuilder uploads = new StringBuilder();
		// Every file in the upload folder is read, in the order listFiles returns them.
		for (File upload : new File("target/uploads").listFiles()) {
			uploads.append(Files.readString(upload.toPath()));
		}
		return uploads.toString();
	}
}
