package com.vallator.eir.core.models;

import lombok.Data;

/**
 * A password to encrypt.
 */
@Data
public class PassManagementModel {

	private String password;
}
