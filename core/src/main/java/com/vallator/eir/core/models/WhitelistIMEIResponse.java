package com.vallator.eir.core.models;

import java.util.List;

import lombok.Data;

/**
 * The PGW's state of an IMEI: its list colour and the IMSIs paired with it.
 */
@Data
public class WhitelistIMEIResponse {

	private String IMEI;
	private String colour;
	private List<String> whitelistedIMSIs;
	private List<String> blacklistedIMSIs;
}
