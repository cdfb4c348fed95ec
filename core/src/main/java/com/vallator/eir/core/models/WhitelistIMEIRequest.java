package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Puts an IMEI on a list of the colour given, white when none is.
 */
@Data
public class WhitelistIMEIRequest extends BaseRequest {

	private String IMEI;
	private String colour;
}
