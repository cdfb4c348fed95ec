package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Blacklists the pair of an IMEI and an IMSI.
 */
@Data
public class BlacklistPairsRequest extends BaseRequest {

	private String IMEI;
	private String IMSI;
	private String colour;
}
