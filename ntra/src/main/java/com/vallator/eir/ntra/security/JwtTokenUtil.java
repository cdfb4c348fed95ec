package com.vallator.eir.ntra.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.ntra.models.UserModel;
import com.vallator.eir.ntra.wrappers.HttpRequestWrapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The tokens of the NTRA interfaces: JWTs signed with jwtSecret, valid for jwtValidityMinutes,
 * holding the claim USERNAME and an id of their own, so that no two logins get the same token.
 */
@Component
public class JwtTokenUtil {

	@Autowired
	private PropertiesCache propertiesCache;

	@Autowired
	private ObjectMapper objectMapper;

	public String generateToken(String username) {
		long validity = Long.parseLong(propertiesCache.getConfiguration("jwtValidityMinutes")) * 60000;
		return JWT.create().withJWTId(UUID.randomUUID().toString()).withClaim("USERNAME", username).withIssuedAt(new Date())
				.withExpiresAt(new Date(System.currentTimeMillis() + validity)).sign(algorithm());
	}

	/** The authToken of the request's JSON body; null where it has none or isn't JSON. */
	public String getTokenFromBody(HttpRequestWrapper request) {
		try {
			return objectMapper.readTree(request.getBody()).path("authToken").textValue();
		} catch (IOException e) {
			return null;
		}
	}

	/** The claims of a token signed with this service's secret that hasn't expired. */
	public HashMap<String, Object> extractDataFromToken(String token) throws EIRException {
		try {
			HashMap<String, Object> data = new HashMap<>();
			JWT.require(algorithm()).build().verify(token).getClaims().forEach((name, claim) -> data.put(name, claim.as(Object.class)));
			return data;
		} catch (JWTVerificationException e) {
			throw new EIRException(ErrorCodes.ERROR.NOT_AUTHORIZED);
		}
	}

	/** Whether the token is the user's and hasn't expired. */
	public boolean validateToken(String token, String username, UserModel userModel) {
		return username.equals(userModel.getUsername()) && JWT.decode(token).getExpiresAt().after(new Date());
	}

	private Algorithm algorithm() {
		return Algorithm.HMAC256(propertiesCache.getConfiguration("jwtSecret"));
	}
}
