package com.vallator.eir.core.models;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A status code ("00" on success), its description and the data answered.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResponse<T> {

	private String statusCode;
	private String statusDescription;
	private T responsePayLoad;
}
