package com.vallator.eir.core.models;

import java.util.List;

import lombok.Data;

/**
 * The IMSIs blacklisted with an IMEI.
 */
@Data
public class BlacklistPairsResponse {

	private String IMEI;
	private List<String> blacklistedIMSIs;
}
