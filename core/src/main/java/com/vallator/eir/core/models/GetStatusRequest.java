package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Asks the list state of an IMEI.
 */
@Data
public class GetStatusRequest extends BaseRequest {

	private String IMEI;
}
