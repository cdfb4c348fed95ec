package com.vallator.eir.core.models;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * Asks the IMSI history of an IMEI.
 */
@Component
@Data
public class GetImsiRequest extends BaseRequest {

	private String IMEI;
}
