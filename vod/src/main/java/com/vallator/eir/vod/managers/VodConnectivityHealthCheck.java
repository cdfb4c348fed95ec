/*
 * Builds the one server entry the inherited health check probes, parsing host and port from the
 * cached tripletChangeRequest URL and storing it in the inherited servers map under that request
 * type's name.
 */
package com.vallator.eir.vod.managers;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.ConnectivityHealthCheckManager;
import com.vallator.eir.core.models.ServerModel;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VodConnectivityHealthCheck extends ConnectivityHealthCheckManager {

	public void setServers() {
		String tripletChangeURL = ((Map<String, String>) propertiesCache.getGeneral().get("urls")).get(Defines.RequestType.tripletChangeRequest.name());
		ServerModel serverModel = new ServerModel();
		String ipAndPortString = tripletChangeURL.substring(tripletChangeURL.indexOf("//") + 2);
		String[] ipAndPort = ipAndPortString.split(":");
		serverModel.setIp(ipAndPort[0].split("/")[0]);
		// A URL without a colon leaves the port unset.
		if(ipAndPort.length > 1) {
			serverModel.setPort(ipAndPort[1].split("/")[0]);
		}
		EIRLogger.info("let's put server " + serverModel);
		servers.put(Defines.RequestType.tripletChangeRequest.name(), serverModel);
	}
	
}
