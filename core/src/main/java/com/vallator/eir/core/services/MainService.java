/*
 * Forwards request models to remote systems and returns their answers as BaseResponse. HTTP
 * requests go as JSON or as GET query parameters to the URL configured under "urls" for their
 * type. SOAP requests are built by filling the type's template with the request's fields via
 * fillTemplate and toXml. They are posted to the PGW server that PGWServersManager names as
 * current, failing over to the next on I/O errors. The SOAP answer's status and payload are read
 * back into the response model that RESPONSE_MODELS gives for the type.
 */
package com.vallator.eir.core.services;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.cache.SOAPRequestsCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.PGWServersManager;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.BlacklistIMEIResponse;
import com.vallator.eir.core.models.BlacklistPairsResponse;
import com.vallator.eir.core.models.GetImsiInfoResponse;
import com.vallator.eir.core.models.GetImsiResponse;
import com.vallator.eir.core.models.PostImsiListResponse;
import com.vallator.eir.core.models.WhitelistIMEIResponse;
import com.vallator.eir.core.models.WhitelistPairsResponse;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Sends requests on: as JSON over HTTP to the URL of their type in the settings ("urls"), or as
 * SOAP to the PGW, with the template of their type filled from their fields.
 */
@Service
public class MainService {

	/**
	 * Matches ${name}, where name is letters, digits or underscores; group 1 is the field name
	 * looked up in the request.
	 */
	private static final Pattern TEMPLATE_FIELD = Pattern.compile("\\$\\{(\\w+)}");

	/** The model of the data the PGW answers for each SOAP request type. */
	private static final Map<Defines.RequestType, Class<?>> RESPONSE_MODELS = Map.ofEntries(
			Map.entry(Defines.RequestType.blackListRequest_add, BlacklistIMEIResponse.class),
			Map.entry(Defines.RequestType.blackListRequest_modify, BlacklistIMEIResponse.class),
			Map.entry(Defines.RequestType.blackListPairRequest, BlacklistPairsResponse.class),
			Map.entry(Defines.RequestType.whiteListRequest_add, WhitelistIMEIResponse.class),
			Map.entry(Defines.RequestType.whiteListRequest_modify, WhitelistIMEIResponse.class),
			Map.entry(Defines.RequestType.getStatusRequest, WhitelistIMEIResponse.class),
			Map.entry(Defines.RequestType.whiteListPairRequest_add, WhitelistPairsResponse.class),
			Map.entry(Defines.RequestType.whiteListPairRequest_remove, WhitelistPairsResponse.class),
			Map.entry(Defines.RequestType.getImsiRequest, GetImsiResponse.class),
			Map.entry(Defines.RequestType.getImsiInfoRequest, GetImsiInfoResponse.class),
			Map.entry(Defines.RequestType.getImsiInfoFromMsisdnRequest, GetImsiInfoResponse.class),
			Map.entry(Defines.RequestType.postImsiListRequest, PostImsiListResponse.class));

	@Autowired
	private PropertiesCache propertiesCache;

	@Autowired
	private SOAPRequestsCache soapRequestsCache;

	@Autowired
	private PGWServersManager pgwServersManager;

	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * A plain XmlMapper used only to read SOAP answers into a tree; the data itself is bound by
	 * the injected objectMapper.
	 */
	private final XmlMapper xmlMapper = new XmlMapper();

	private final RestTemplate restTemplate;

	public MainService(RestTemplateBuilder restTemplateBuilder) {
		// A server that does not accept within 3 seconds or answer within 10 fails with a
		// ResourceAccessException, which sendSOAPRequest treats as unreachable.
		restTemplate = restTemplateBuilder.setConnectTimeout(Duration.ofSeconds(3)).setReadTimeout(Duration.ofSeconds(10))
				.build();
	}

	public BaseResponse sendHTTPPostRequest(Object request, Defines.RequestType requestType) throws EIRException {
		String url = getUrl(requestType);
		EIRLogger.debug("Sending " + requestType + " to " + url);
		try {
			return restTemplate.postForObject(url, request, BaseResponse.class);
		} catch (RestClientException e) {
			// RestTemplate also raises RestClientException for error statuses, so an HTTP error
			// answer is reported as HTTP_SERVER_UNREACHABLE too, with the URL as $1 and the cause
			// as $2.
			throw new EIRException(ErrorCodes.ERROR.HTTP_SERVER_UNREACHABLE, new String[] { url, e.getMessage() });
		}
	}

	/** Sends the request's fields that have a value as the parameters of a GET. */
	public BaseResponse sendHTTPGetRequest(Object request, Defines.RequestType requestType) throws EIRException {
		UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(getUrl(requestType));
		// The request goes through Jackson, so names follow its JSON properties and a write-only
		// field such as authToken is left out. A request with IMEI "123" and no requestId adds
		// only ?IMEI=123.
		objectMapper.convertValue(request, Map.class).forEach((field, value) -> {
			if (value != null) {
				uri.queryParam(field.toString(), value);
			}
		});
		// encode() percent-encodes the values, so spaces or & inside a value stay part of that one
		// parameter.
		URI url = uri.encode().build().toUri();
		EIRLogger.debug("Sending " + requestType + " to " + url);
		try {
			return restTemplate.getForObject(url, BaseResponse.class);
		} catch (RestClientException e) {
			throw new EIRException(ErrorCodes.ERROR.HTTP_SERVER_UNREACHABLE, new String[] { url.toString(), e.getMessage() });
		}
	}

	/**
	 * Sends the request to the current PGW server, to the next ones while a server can't be
	 * reached, and answers the PGW's status with its data in the response model of the type.
	 */
	public BaseResponse sendSOAPRequest(Object request, Defines.RequestType requestType) throws EIRException {
		// The JSON view of the request fills the template, so template names must match the JSON
		// property names.
		String soapRequest = fillTemplate(soapRequestsCache.getTemplate(requestType), objectMapper.convertValue(request, Map.class));
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.TEXT_XML);
		// The PGW is told the operation through the SOAPAction header, which carries the request
		// type's name.
		headers.set("SOAPAction", requestType.name());
		String soapResponse = null;
		// tries counts the servers used. With three servers, the third unreachable one ends the
		// loop with PGW_SERVER_UNREACHABLE instead of going round again.
		for (int tries = 1; soapResponse == null; tries++) {
			String server = pgwServersManager.getServer();
			EIRLogger.debug("Sending " + requestType + " to " + server + " : " + soapRequest);
			try {
				soapResponse = restTemplate.postForObject(server, new HttpEntity<>(soapRequest, headers), String.class);
			} catch (ResourceAccessException e) {
				EIRLogger.error("PGW server " + server + " can't be reached", e);
				if (tries >= pgwServersManager.getServersCount()) {
					throw new EIRException(ErrorCodes.ERROR.PGW_SERVER_UNREACHABLE, new String[] { server, e.getMessage() });
				}
				// Passing the failed server lets switchServer skip the move when a parallel
				// request has already switched.
				pgwServersManager.switchServer(server);
			}
		}
		EIRLogger.debug("Received " + soapResponse);
		try {
			// The answer is taken to be the first element inside the Body. An empty Body raises
			// NoSuchElementException, which the catch below turns into INVALID_SERVER_RESPONSE.
			JsonNode answer = xmlMapper.readTree(soapResponse).path("Body").elements().next();
			JsonNode payload = answer.path("payload");
			// A missing status reads as an empty string. A payload that is not an element gives
			// null data. ACCEPT_SINGLE_VALUE_AS_ARRAY lets one repeated XML element, such as a
			// single IMSI, fill a list field.
			return new BaseResponse(answer.path("statusCode").asText(), answer.path("statusDescription").asText(),
					payload.isObject() ? objectMapper.readerFor(RESPONSE_MODELS.get(requestType))
							.with(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY).readValue(payload) : null);
		} catch (IOException | RuntimeException e) {
			// Any parse or binding failure is reported with the type as $1 and the raw answer as
			// $2.
			throw new EIRException(ErrorCodes.ERROR.INVALID_SERVER_RESPONSE, new String[] { requestType.name(), soapResponse });
		}
	}

	private String getUrl(Defines.RequestType requestType) {
		// The "urls" group maps each request type's name to its endpoint, e.g.
		// urls.getStatusRequest.
		return ((Map<String, String>) propertiesCache.getGeneral().get("urls")).get(requestType.name());
	}

	private static String fillTemplate(String template, Map<String, Object> fields) {
		Matcher field = TEMPLATE_FIELD.matcher(template);
		StringBuilder filled = new StringBuilder();
		while (field.find()) {
			// A field the request lacks or leaves null becomes empty content. quoteReplacement
			// keeps $ and \ in values literal instead of being read as group references.
			field.appendReplacement(filled, Matcher.quoteReplacement(toXml(fields.get(field.group(1)))));
		}
		return field.appendTail(filled).toString();
	}

	/** A value as XML content: a list as one item element a member, an object as one element a field. */
	private static String toXml(Object value) {
		if (value instanceof List) {
			// For example a list of the maps {a=1} and {a=2} becomes
			// <item><a>1</a></item><item><a>2</a></item>.
			return ((List<?>) value).stream().map(item -> "<item>" + toXml(item) + "</item>").collect(Collectors.joining());
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).entrySet().stream()
					.map(field -> "<" + field.getKey() + ">" + toXml(field.getValue()) + "</" + field.getKey() + ">")
					.collect(Collectors.joining());
		}
		// Only &, < and > are escaped; "A&B" becomes "A&amp;B".
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
