package com.vallator.eir.core.cache;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * The error and MoM alarm messages of Messages.properties ("errorMsg.CODE", "momAlarmMsg.CODE").
 * A code that is no alarm has the MoM alarm message "".
 */
@Component
public class MessagesCache {

	@Autowired
	private Environment environment;

	public String getErrorMsg(Integer code) {
		return environment.getProperty("errorMsg." + code, "");
	}

	public String getMomAlarmMsg(Integer code) {
		return environment.getProperty("momAlarmMsg." + code, "");
	}

	/**
	 * The message with its 1-based placeholders filled: "Bad request $1" with the parameters {"X"}
	 * becomes "Bad request X". Without parameters the message stays as it is.
	 */
	public static String fillParameters(String message, String[] parameters) {
		for (int i = 1; parameters != null && i <= parameters.length; i++) {
			message = message.replace("$" + i, parameters[i - 1]);
		}
		return message;
	}
}
