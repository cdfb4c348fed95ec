package com.vallator.eir.core.models;

import lombok.Data;

/**
 * A server to check, by host and port.
 */
@Data
public class ServerModel {

	private String ip;
	private String port;
}
