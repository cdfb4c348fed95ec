package com.vallator.eir.core.models;

import java.util.List;

import lombok.Data;

/**
 * The IMSIs whitelisted with an IMEI.
 */
@Data
public class WhitelistPairsResponse {

	private String IMEI;
	private List<String> whitelistedIMSIs;
}
