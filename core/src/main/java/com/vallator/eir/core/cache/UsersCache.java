package com.vallator.eir.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The users of the settings ("users.NAME" = encrypted password) and the token each got at its
 * latest login.
 */
@Component
public class UsersCache {

	@Autowired
	private PropertiesCache propertiesCache;

	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	public String getEncryptedPassword(String username) {
		Map<String, String> users = (Map<String, String>) propertiesCache.getGeneral().get("users");
		return users == null || username == null ? null : users.get(username);
	}

	public Map<String, String> getTokens() {
		return tokens;
	}
}
