package com.vallator.eir.core.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * What every request of the NTRA interfaces carries. The auth token is read from a request's JSON
 * but never written into what is sent on.
 */
@Data
public class BaseRequest {

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private String authToken;
	private String requestId;
}
