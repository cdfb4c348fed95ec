package com.vallator.eir.ntra.services;

import com.vallator.eir.core.models.PasswordManagementResponseModel;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * Encrypts the passwords of the users in the settings (BCrypt), and checks a password against one.
 */
@Service
public class PasswordManagementService {

	private final BCryptPasswordEncoder encoder = new BCryptPasswordEncoder();

	public PasswordManagementResponseModel encryptPassword(String password) {
		PasswordManagementResponseModel response = new PasswordManagementResponseModel();
		response.setEncryptedPassword(encoder.encode(password));
		return response;
	}

	public boolean matches(String password, String encryptedPassword) {
		return password != null && encryptedPassword != null && encoder.matches(password, encryptedPassword);
	}
}
