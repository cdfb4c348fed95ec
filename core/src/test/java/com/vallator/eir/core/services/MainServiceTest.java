/*
 * Sends a getImsi request through MainService with two PGW servers in its settings: one on a
 * closed port and one on a local HTTP server that replies with a fixed SOAP envelope. The test
 * checks the body the live server got, which is the template filled with the request's IMEI, then
 * the parsed status and IMSI history, and that PGWServersManager now reports the live server.
 * After the live server stops, with neither reachable, the call is expected to throw EIRException
 * with code 110.
 */
package com.vallator.eir.core.services;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.util.ReflectionTestUtils.setField;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpServer;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.cache.SOAPRequestsCache;
import com.vallator.eir.core.defines.Defines.RequestType;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.managers.PGWServersManager;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.GetImsiRequest;
import com.vallator.eir.core.models.GetImsiResponse;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.boot.web.client.RestTemplateBuilder;

class MainServiceTest {

	/**
	 * A reply with status 00 and one IMSIHistoryList entry, which the assertions below expect to
	 * find in the parsed response.
	 */
	private static final String ANSWER = "<Envelope><Body><getImsiRequestResponse><statusCode>00</statusCode>"
			+ "<statusDescription>Success</statusDescription><payload><IMSIHistoryList><IMSI>602021111111111</IMSI>"
			+ "<timestamp>5</timestamp></IMSIHistoryList></payload></getImsiRequestResponse></Body></Envelope>";

	@Test
	void aPgwServerThatCantBeReachedGivesWayToTheNext() throws Exception {
		AtomicReference<String> received = new AtomicReference<>();
		HttpServer pgw = HttpServer.create(new InetSocketAddress(0), 0);
		pgw.createContext("/", exchange -> {
			// The raw body is kept so it can be compared with the filled template.
			received.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The character count serves as the byte length because the reply is ASCII, where each
			// character is one UTF-8 byte.
			exchange.sendResponseHeaders(200, ANSWER.length());
			exchange.getResponseBody().write(ANSWER.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		pgw.start();
		// The port is reserved and then freed, so pgw1 points at a port where nothing listens.
		ServerSocket down = new ServerSocket(0);
		down.close();

		PropertiesCache propertiesCache = mock(PropertiesCache.class);
		// serverMap maps server names to URLs, and both point at localhost on the ports chosen
		// above.
		when(propertiesCache.getGeneral()).thenReturn(Map.of("serverMap",
				Map.of("pgw1", "http://localhost:" + down.getLocalPort() + "/pgw", "pgw2",
						"http://localhost:" + pgw.getAddress().getPort() + "/pgw")));
		PGWServersManager pgwServersManager = new PGWServersManager();
		setField(pgwServersManager, "propertiesCache", propertiesCache);
		// No Spring context runs here, so fields are set by reflection and init is called by hand,
		// after propertiesCache is in place.
		pgwServersManager.init();
		SOAPRequestsCache soapRequestsCache = mock(SOAPRequestsCache.class);
		// The ${IMEI} placeholder is what the assertion below expects to see replaced by the
		// request's IMEI.
		when(soapRequestsCache.getTemplate(RequestType.getImsiRequest)).thenReturn("<getImsiRequest><IMEI>${IMEI}</IMEI></getImsiRequest>");
		MainService mainService = new MainService(new RestTemplateBuilder());
		setField(mainService, "soapRequestsCache", soapRequestsCache);
		setField(mainService, "pgwServersManager", pgwServersManager);
		// USE_STD_BEAN_NAMING keeps names such as IMEI in capitals; by default Jackson would
		// lowercase a leading run of capitals, turning getIMEI into "imei".
		setField(mainService, "objectMapper", JsonMapper.builder().enable(MapperFeature.USE_STD_BEAN_NAMING).build());

		GetImsiRequest request = new GetImsiRequest();
		request.setIMEI("353456012345670");
		BaseResponse response = mainService.sendSOAPRequest(request, RequestType.getImsiRequest);
		assertThat(received.get()).isEqualTo("<getImsiRequest><IMEI>353456012345670</IMEI></getImsiRequest>");
		assertThat(response.getStatusCode()).isEqualTo("00");
		assertThat(((GetImsiResponse) response.getResponsePayLoad()).getIMSIHistoryList())
				.extracting(GetImsiResponse.ImsiHistory::getIMSI).containsExactly("602021111111111");
		// The manager is expected to have moved on to the server that answered.
		assertThat(pgwServersManager.getServer()).endsWith(pgw.getAddress().getPort() + "/pgw");

		// Stopping the server leaves both entries unreachable.
		pgw.stop(0);
		assertThatThrownBy(() -> mainService.sendSOAPRequest(request, RequestType.getImsiRequest))
				.isInstanceOfSatisfying(EIRException.class, e -> assertThat(e.getErrorCode()).isEqualTo(110));
	}
}
