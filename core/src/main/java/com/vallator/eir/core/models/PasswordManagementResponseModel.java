package com.vallator.eir.core.models;

import lombok.Data;

/**
 * The encrypted form of a password, as the users of the settings hold it.
 */
@Data
public class PasswordManagementResponseModel {

	private String encryptedPassword;
}
