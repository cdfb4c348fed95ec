package com.vallator.eir.core.models;

import lombok.Data;

/**
 * Asks the status of an MSISDN.
 */
@Data
public class MsisdnInquiryRequest extends BaseRequest {

	private String msisdn;
}
