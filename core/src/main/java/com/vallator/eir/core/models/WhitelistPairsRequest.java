package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Whitelists (operation add) or removes (operation remove) the pair of an IMEI and an IMSI.
 */
@Data
public class WhitelistPairsRequest extends BaseRequest {

	private String IMEI;
	private String IMSI;
	private String operation;
}
