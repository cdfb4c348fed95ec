package com.vallator.eir.ntra.services;

import com.vallator.eir.core.cache.UsersCache;
import com.vallator.eir.ntra.models.UserModel;
import com.vallator.eir.ntra.security.JwtTokenUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Logs the users of the settings in. A user's latest token is its only valid one.
 */
@Service
public class UserAuthenticationService {

	@Autowired
	private UsersCache usersCache;

	@Autowired
	private PasswordManagementService passwordManagementService;

	@Autowired
	private JwtTokenUtil jwtTokenUtil;

	/** The user when the password is the user's, else null. */
	public UserModel authenticateUser(UserModel userModel) {
		String encryptedPassword = usersCache.getEncryptedPassword(userModel.getUsername());
		return passwordManagementService.matches(userModel.getPassword(), encryptedPassword)
				? loadUserByUsername(userModel.getUsername())
				: null;
	}

	/** Gives the user a new token, which replaces the one it had. */
	public String login(UserModel user) {
		String authToken = jwtTokenUtil.generateToken(user.getUsername());
		usersCache.getTokens().put(user.getUsername(), authToken);
		return authToken;
	}

	public UserModel loadUserByUsername(String username) {
		if (usersCache.getEncryptedPassword(username) == null) {
			return null;
		}
		UserModel user = new UserModel();
		user.setUsername(username);
		return user;
	}

	public boolean isCachedToken(String username, String authToken) {
		return authToken.equals(usersCache.getTokens().get(username));
	}
}
