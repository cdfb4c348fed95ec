package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Asks the information of an IMSI.
 */
@Data
public class GetImsiInfoRequest extends BaseRequest {

	private String IMSI;
}
