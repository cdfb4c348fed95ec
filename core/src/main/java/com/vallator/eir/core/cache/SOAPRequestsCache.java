package com.vallator.eir.core.cache;

import com.vallator.eir.core.defines.Defines;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * The SOAP request template of each SOAP request type, from SOAPRequests.properties. A template
 * holds ${field} where MainService puts the request's field of that name.
 */
@Component
public class SOAPRequestsCache {

	private final Properties templates = new Properties();

	public void init() {
		try (InputStream in = getClass().getResourceAsStream("/SOAPRequests.properties")) {
			templates.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getTemplate(Defines.RequestType requestType) {
		return templates.getProperty(requestType.name());
	}
}
