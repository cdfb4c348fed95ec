package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Asks IMSI information by IMEI or by MSISDN.
 */
@Data
public class ImsiInfoSearchRequest {

	private String IMEI;
	private String MSISDN;
}
