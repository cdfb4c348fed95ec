/*
 * Builds ServerModel entries for connectivity health checks by parsing a host and an optional port
 * out of each configured URL.
 */
package com.vallator.eir.ntra.managers;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.ConnectivityHealthCheckManager;
import com.vallator.eir.core.models.ServerModel;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * Fills the inherited servers map from the configured serverMap, keeping the same keys, and the
 * MSISDN inquiry server under its request type.
 */
@Component
public class NTRAConnectivityHealthCheck extends ConnectivityHealthCheckManager{


	public void setServers(){
		
	
		// A copy is taken so that adding the MSISDN entry does not change the cached serverMap.
		HashMap cachedServers = new HashMap((Map) propertiesCache.getGeneral().get("serverMap"));
		String MsisdnUrl= (String) ((Map) propertiesCache.getGeneral().get("urls")).get(Defines.RequestType.msisdnInquiryRequest.name());
		cachedServers.put(Defines.RequestType.msisdnInquiryRequest.name(), MsisdnUrl);
		
		
		for (Object key : cachedServers.keySet()) {
			String server = (String) cachedServers.get(key);
		    
		    ServerModel serverModel = new ServerModel();
		    String ipAndPortString = server.substring(server.indexOf("//")+2) ; 
	    	
		    String ipAndPort [] = ipAndPortString.split(":");
		   
		   
		    serverModel.setIp(ipAndPort[0].split("/")[0]);
		    if( ipAndPort.length >1)
		    	serverModel.setPort(ipAndPort[1].split("/")[0]);
		    
		    EIRLogger.info("let's put server "+ serverModel);
		    servers.put(key, serverModel);

		}
		
	
	}
}
