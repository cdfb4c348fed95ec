package com.vallator.eir.core.models;

import java.util.List;

import lombok.Data;

/**
 * IMSIs, each with its MSISDN, to store at the PGW.
 */
@Data
public class PostImsiListRequest extends BaseRequest {

	private List<Imsi> imsiList;

	@Data
	public static class Imsi {
		private String IMSI;
		private String MSISDN;
	}
}
