/*
 * End-to-end test of the vod SOAP service against NtraHttpStub. The application starts on a random
 * port, and the stub runs on a free port that urls.tripletChangeRequest points at. SOAP trigger
 * envelopes are posted to /services, and the tests check the setSubscriberDetails result and what
 * the stub stored, reading it back through /msisdnStatus. The static stub is stopped during the
 * first test, which then checks that an alarm line appears in the alarm file.
 */
package com.vallator.eir.vod;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;
import com.vallator.eir.vod.main.EIRVodWebServiceApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import stubs.NtraHttpStub;

/**
 * The alarm file path must match the directory that unreachableAlarms reads.
 */
@SpringBootTest(classes = EIRVodWebServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = { "configurations.momAlarmFilePath=target/alarms", "logging.level.root=WARN" })
class CallNTRAEndpointTest {

	// The stub stores the afterValue as the IMEISV, which is why the checks look for the digits
	// ending in 702.
	private static final String IMEISV = "<t:attribute name=\"IMEISV\" modification=\"replace\"><t:currentValue/>"
			+ "<t:beforeValue>3534560123456701</t:beforeValue><t:afterValue>3534560123456702</t:afterValue></t:attribute>";

	// The MSISDN travels in currentValue, with empty before and after values.
	private static final String MSISDN = "<t:attribute name=\"basicMsisdn\" modification=\"replace\">"
			+ "<t:currentValue>201001234567</t:currentValue><t:beforeValue/><t:afterValue/></t:attribute>";

	private static HttpServer ntra;

	@Autowired
	private TestRestTemplate restTemplate;

	@BeforeAll
	static void startNtraStub() throws Exception {
		// Port 0 lets the system pick a free port, and the real port is read back from the server
		// address.
		ntra = NtraHttpStub.start(0);
	}

	@DynamicPropertySource
	static void ntraUrl(DynamicPropertyRegistry registry) {
		// The value is a supplier, so the port is read when Spring resolves the property rather
		// than here, and ntra must be started by then.
		registry.add("urls.tripletChangeRequest", () -> "http://localhost:" + ntra.getAddress().getPort() + "/tripletChange");
	}

	private String trigger(String dn, String attributes) {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_XML);
		// The dn text goes into the object tag as raw attribute text, so an empty dn gives an
		// object with no DN attribute.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:t=\"http://www.cyrirel.com/pgw/trigger\"><soapenv:Body><t:trigger><t:object " + dn + ">"
				+ attributes + "</t:object></t:trigger></soapenv:Body></soapenv:Envelope>";
		return restTemplate.postForObject("/services", new HttpEntity<>(envelope, headers), String.class);
	}

	private String msisdnStatus() {
		// An absolute URL sends this straight to the stub instead of the application under test.
		return restTemplate.getForObject("http://localhost:" + ntra.getAddress().getPort() + "/msisdnStatus?msisdn=201001234567",
				String.class);
	}

	@Test
	void aTriggerReachesNtraOnlyWhenItsTripletIsWhole() throws Exception {
		// A whole triplet needs the IMSI from the DN's imsi segment, the IMEISV afterValue and the
		// MSISDN. With all three the call returns true and the stub holds the record.
		String dn = "DN=\"imsi=602021234567890,dc=imsi,ou=identities\"";
		assertThat(trigger(dn, IMEISV + MSISDN)).contains("setSubscriberDetailsReturn>true<");
		assertThat(msisdnStatus()).contains("\"IMSI\":\"602021234567890\"", "\"msisdn\":\"201001234567\"",
				"\"IMEISV\":\"3534560123456702\"");

		// Two more triplets that must fail: one missing its MSISDN, and one whose afterValue is
		// cut to 5 digits.
		assertThat(trigger("DN=\"imsi=602029999999999\"", IMEISV)).contains("setSubscriberDetailsReturn>false<");
		assertThat(trigger("DN=\"imsi=602029999999999\"", IMEISV.replace("3534560123456702", "35345") + MSISDN))
				.contains("setSubscriberDetailsReturn>false<");
		// a DN without an imsi segment leaves the IMSI out
		assertThat(trigger("DN=\"msisdn=201001234567\"", IMEISV + MSISDN)).contains("setSubscriberDetailsReturn>false<");
		// None of the failed triggers reached the stub, since their IMSI never shows up in the
		// stored status.
		assertThat(msisdnStatus()).doesNotContain("602029999999999");

		// After this the stub stays stopped for the rest of the class, so any later test that
		// needs NTRA would fail.
		ntra.stop(0);
		// The alarm file may keep lines from earlier runs under target, so the test compares
		// counts rather than expecting an empty file.
		long alarmsBefore = unreachableAlarms();
		assertThat(trigger(dn, IMEISV + MSISDN)).contains("setSubscriberDetailsReturn>false<");
		// Polls up to 50 times at 100 ms, about 5 seconds, because the alarm may be written after
		// the SOAP reply has already come back.
		for (int wait = 0; wait < 50 && unreachableAlarms() == alarmsBefore; wait++) {
			Thread.sleep(100);
		}
		assertThat(unreachableAlarms()).isGreaterThan(alarmsBefore);
	}

	/** The alarms written so far that NTRA can't be reached for a triplet change. */
	private static long unreachableAlarms() throws IOException {
		Path alarms = Path.of("target/alarms/eir_vodafone_mom_alarms.log");
		// A missing file counts as zero alarms. Only lines carrying the tripletChangeRequest
		// marker with that code are counted.
		return Files.exists(alarms)
				? Files.readAllLines(alarms).stream().filter(alarm -> alarm.contains("| tripletChangeRequest | 109 |")).count()
				: 0;
	}

	@Test
	void aTriggerWithoutDnIsAFaultWithItsCode() {
		// Without a DN the call does not return false; it ends in a SOAP fault that carries
		// response code 100 and "Unknown error".
		assertThat(trigger("", IMEISV + MSISDN)).contains("Fault>", "<responseCode>100</responseCode>",
				"<responseDescription>Unknown error</responseDescription>");
	}
}
