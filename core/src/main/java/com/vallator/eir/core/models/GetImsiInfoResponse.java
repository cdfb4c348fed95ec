package com.vallator.eir.core.models;

import lombok.Data;

/**
 * The information of an IMSI.
 */
@Data
public class GetImsiInfoResponse {

	private String IMSI;
	private String MSISDN;
}
