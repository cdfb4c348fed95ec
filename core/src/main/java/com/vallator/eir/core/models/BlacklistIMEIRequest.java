package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Puts an IMEI on the blacklist.
 */
@Data
public class BlacklistIMEIRequest extends BaseRequest {

	private String IMEI;
}
