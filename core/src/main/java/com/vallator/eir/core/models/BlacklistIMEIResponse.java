package com.vallator.eir.core.models;

import lombok.Data;

/**
 * The PGW's state of a blacklisted IMEI.
 */
@Data
public class BlacklistIMEIResponse {

	private String IMEI;
	private String colour;
}
