package com.vallator.eir.core.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The settings of application.properties as a tree: "configurations.maxRequestPerSec" is read as
 * getGeneral().get("configurations").get("maxRequestPerSec"). Values come from the Spring
 * environment, so a command line setting overrides the file.
 */
@Component
public class PropertiesCache {

	private final Map<String, Object> general = new HashMap<>();

	public PropertiesCache(Environment environment) {
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/application.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String key : properties.stringPropertyNames()) {
			int dot = key.indexOf('.');
			String value = environment.getProperty(key);
			if (dot < 0) {
				general.put(key, value);
			} else {
				((Map<String, String>) general.computeIfAbsent(key.substring(0, dot), group -> new HashMap<>()))
						.put(key.substring(dot + 1), value);
			}
		}
	}

	public Map<String, Object> getGeneral() {
		return general;
	}

	/** One of the settings under "configurations". */
	public String getConfiguration(String key) {
		return ((Map<String, String>) getGeneral().get("configurations")).get(key);
	}
}
