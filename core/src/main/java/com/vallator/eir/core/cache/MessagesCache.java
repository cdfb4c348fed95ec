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
}
