package com.vallator.eir.core.models;

import lombok.Data;

import org.springframework.stereotype.Component;

/**
 * Asks the information of the IMSI of an MSISDN.
 */
@Component
@Data
public class GetImsiInfoFromMsisdnRequest extends BaseRequest {

	private String MSISDN;
}
