/*
 * Counts each incoming SOAP request and rejects it once the shared per-second counter passes the
 * configured limit. handleRequest bumps the total and triplet-change counters, reads
 * maxRequestPerSec, and increments the TPSManager counter. A false return stops the request before
 * it reaches the endpoint. getSource gives the base class the envelope to log, and understands
 * accepts every header.
 */
package com.vallator.eir.vod.interceptors;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.TPSManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ws.WebServiceMessage;
import org.springframework.ws.context.MessageContext;
import org.springframework.ws.server.endpoint.AbstractLoggingInterceptor;
import org.springframework.ws.soap.SoapHeaderElement;
import org.springframework.ws.soap.SoapMessage;
import org.springframework.ws.soap.server.SoapEndpointInterceptor;

public class SoapEnvelopeLoggingInterceptor extends AbstractLoggingInterceptor implements SoapEndpointInterceptor {

	@Autowired
	private PropertiesCache propertiesCache;
	
	@Autowired
	private TPSManager tpsManager;

	@Override
	public boolean understands(SoapHeaderElement she) {
		// Returning true treats every SOAP header, including mustUnderstand ones, as understood,
		// so none of them causes a MustUnderstand fault.
		return true;
	}

	/**
	 * Only SoapMessage instances are handled by this.
	 */
	@Override
	protected Source getSource(WebServiceMessage message) {
		if (message instanceof SoapMessage) {
			SoapMessage soapMessage = (SoapMessage) message;
			return soapMessage.getEnvelope().getSource();
		}
		// Non-SOAP messages yield no source, so the base class has nothing to log for them.
		return null;
	}

	@Override
	public boolean handleRequest(MessageContext messageContext, Object endpoint) throws TransformerException {

		/*
		 * Calculate current TPS
		 */
		tpsManager.getTransactionSuccessFailCount().get("totalRequests").getAndIncrement();
		tpsManager.getTransactionSuccessFailCount().get(Defines.RequestType.tripletChangeRequest.name()).getAndIncrement();
		
		EIRLogger.debug("Request is received, will validate aganist max TPS");
		// The limit is read and parsed again on every request, and a missing or non-numeric value
		// throws here.
		int maxTps = Integer.parseInt(((Map<String, String>) propertiesCache.getGeneral().get("configurations")).get("maxRequestPerSec"));

		// The counter is incremented even for requests that end up rejected. For example, with a
		// limit of 100, the 101st call sees 101, which is greater than 100, so that request and
		// every later one are refused.
		int currentTps = tpsManager.getTPSCount().incrementAndGet();
		if (currentTps > maxTps) {
			EIRLogger.debug("Request Rejected, Exceeded max number of requests allowed per second");
			EIRLogger.debug(requestToString(messageContext));
			tpsManager.getTransactionSuccessFailCount().get("rejectedRequests").getAndIncrement();
			// Returning false blocks the endpoint chain, so the endpoint is never invoked for this
			// request.
			return false;
		} else {
			EIRLogger.debug("Request is accepted and will be processed");
			return true;
		}
	}

	/**
	 * Writes the whole request into memory and decodes it as UTF-8 for the debug log; if an
	 * IOException occurs it logs the error and returns an empty string.
	 */
	private static String requestToString(MessageContext messageContext) {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			messageContext.getRequest().writeTo(buffer);
			return buffer.toString(StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			EIRLogger.error("Could get rejected request body ", e);
			return "";
		}
	}
}
