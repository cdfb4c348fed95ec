/*
 * Starts the application's background services in a fixed order on every ContextRefreshedEvent:
 * alarm dequeuer threads, the TPS manager, the thread pool given the fail-rate monitor task, and
 * then the connectivity health checks. The alarm threads start first, so a failure in any later
 * step can still be queued as an alarm in the catch block. Any exception is logged, alarmed and
 * then rethrown.
 */
package com.vallator.eir.vod.managers;

import com.vallator.eir.core.container.ThreadPoolContainer;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.ConnectivityHealthCheckManager;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.vod.tasks.FailRatesMonitorTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
public class VIEventManager {
	
	@Autowired
    private TPSManager tpsManager;
	
	@Autowired
    ThreadPoolContainer threadPoolContainer;
	
	@Autowired
	MomAlarmManager alarmManager;
	
	@Autowired
	FailRatesMonitorTask failRatesMonitorTask;
	
	@Autowired
	ConnectivityHealthCheckManager connectivityHealthCheckManager;
	
	@EventListener	
	public void InitApplication(ContextRefreshedEvent event) {
		try {
			
			EIRLogger.info("Startig EIR Vodafone Web service...");
			
			EIRLogger.info("Starting MomAlarmThreads");
			alarmManager.startDequerThreads();
			EIRLogger.info("MomAlarmThreads Started Successfully");
			
			EIRLogger.info("Start TPS Manager initialization...");
			tpsManager.init();
			EIRLogger.info("TPS Manager initialized Successfully");
			
			EIRLogger.info("Starting ThreadPoolContainer");
			// The injected fail-rate monitor task is handed to the thread pool at initialisation.
			threadPoolContainer.initializeThreadPool(failRatesMonitorTask);
			EIRLogger.info("ThreadPoolContainer Started Successfully");
			
			EIRLogger.info("Starting connectivityHealthCheckManager");
			connectivityHealthCheckManager.start();
			EIRLogger.info("connectivityHealthCheckManager Started Successfully");
		}catch (Exception e) {
			EIRLogger.error("Initialization Failed", e);
			// The second argument describes where the failure happened; the exception handler
			// passes the endpoint's string form in this position.
			alarmManager.putMomAlarmModel(e, "Vodafone proxy app starting Failed");
			// Rethrowing sends the failure back through Spring's event publishing, so a failed
			// startup makes the context refresh fail instead of continuing silently.
			throw e;
		}
	}
}
