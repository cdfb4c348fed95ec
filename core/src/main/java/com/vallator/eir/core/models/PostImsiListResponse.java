package com.vallator.eir.core.models;

import lombok.Data;

/**
 * How many IMSIs the PGW stored.
 */
@Data
public class PostImsiListResponse {

	private int storedCount;
}
