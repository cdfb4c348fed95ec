/*
 * Runs a task periodically on one scheduler thread that is created when the task is handed in.
 * initializeThreadPool starts the schedule and shutdownThreadPool stops it by interrupting the
 * task. Both methods are synchronized, so the threadPool field is never swapped during a shutdown.
 */
package com.vallator.eir.core.container;

import com.vallator.eir.core.cache.PropertiesCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Runs the fail rates monitor every failRatesMonitorPeriodSeconds.
 */
@Component
public class ThreadPoolContainer {

	@Autowired
	private PropertiesCache propertiesCache;

	private ScheduledExecutorService threadPool;

	public synchronized void initializeThreadPool(Runnable task) {
		// The period is used as both the initial delay and the rate; with 60, the first run comes
		// 60 seconds after start and then every 60 seconds.
		long period = Long.parseLong(propertiesCache.getConfiguration("failRatesMonitorPeriodSeconds"));
		threadPool = Executors.newSingleThreadScheduledExecutor();
		threadPool.scheduleAtFixedRate(task, period, period, TimeUnit.SECONDS);
	}

	public synchronized void shutdownThreadPool() {
		// A shutdown before any initialization finds no executor and does nothing.
		if (threadPool != null) {
			threadPool.shutdownNow();
		}
	}
}
