/*
 * Starts the module's background services once the Spring context has refreshed, and shuts down
 * the thread pool when the context closes. Startup runs in a fixed order. The first exception
 * stops the remaining steps, and it is logged, queued as an alarm and rethrown.
 */
package com.vallator.eir.ntra.managers;

import com.vallator.eir.core.cache.SOAPRequestsCache;
import com.vallator.eir.core.container.ThreadPoolContainer;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.ConnectivityHealthCheckManager;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.PGWServersManager;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.ntra.tasks.FailRatesMonitorTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class NTRAAppEventManager {

	@Autowired
	SOAPRequestsCache sOAPRequestsCache;

	@Autowired
	TPSManager tPSManager;

	@Autowired
	ThreadPoolContainer threadPoolContainer;
	
	@Autowired
	FailRatesMonitorTask failRatesMonitorTask;

	@Autowired
	MomAlarmManager alarmManager;
	
	@Autowired
	PGWServersManager pgwServersManager;
	
	@Autowired
	ConnectivityHealthCheckManager connectivityHealthCheckManager;

	@EventListener
	public void InitApplication(ContextRefreshedEvent event) throws Exception {
		try {
			EIRLogger.info("Starting MomAlarmThreads");
			// This step runs first so that a failure in any later step can still be queued as an
			// alarm in the catch block.
			alarmManager.startDequerThreads();
			EIRLogger.info("MomAlarmThreads Started Successfully");
			
			EIRLogger.info("Startig load SOAP requets cache");
			sOAPRequestsCache.init();
			EIRLogger.info("Finish load SOAP requets successfully");
			// start TPS Manager
			EIRLogger.info("Starting TPS Manager");
			tPSManager.init();
			EIRLogger.info("TPS Manager Started Successfully");
			
			EIRLogger.info("Initializing PGW servers managers");
			pgwServersManager.init();
			EIRLogger.info(" Done Initializing PGW servers managers");

			EIRLogger.info("Starting ThreadPoolContainer");
			// The fail rates monitor task is handed to the pool here, and no other step in this
			// class starts it.
			threadPoolContainer.initializeThreadPool(failRatesMonitorTask);
			EIRLogger.info("ThreadPoolContainer Started Successfully");
			
			EIRLogger.info("Starting connectivityHealthCheckManager");
			connectivityHealthCheckManager.start();
			EIRLogger.info("connectivityHealthCheckManager Started Successfully");
		
		} catch (Exception e) {
			EIRLogger.error("Initialization Failed", e);
			//Send Alarm
			alarmManager.putMomAlarmModel(e, "NTRA app starting Failed");
			
			// Rethrowing after the alarm lets the failure leave the event publication instead of
			// ending here.
			throw e;
		}

	}

	@EventListener
	public void onApplicationClose(ContextClosedEvent event) throws Exception {
		
		// On close, only the thread pool is shut down, and the other services started at refresh
		// get no stop call from this class.
		threadPoolContainer.shutdownThreadPool();
	}

}
