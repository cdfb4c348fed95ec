package com.vallator.eir.ntra.models;

import lombok.Data;

/**
 * A user of the NTRA interfaces, and the token of its login.
 */
@Data
public class UserModel {

	private String username;
	private String password;
	private String authToken;
}
