/*
 * A Runnable base for a periodic job. Each run compares the request and failure counters of
 * TPSManager with their values at the previous run. It raises a HIGH_FAIL_RATE alarm through
 * MomAlarmManager for each type that crosses the threshold. After the checks it calls the subclass
 * hook monitorExtraData.
 */
package com.vallator.eir.core.tasks;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.TPSManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each run raises a HIGH_FAIL_RATE MoM alarm for every request type whose failures since the last
 * run pass failRateThreshold percent of its requests since the last run.
 */
public abstract class AbstractFailRatesMonitorTask implements Runnable {

	@Autowired
	protected TPSManager tpsManager;

	@Autowired
	protected PropertiesCache propertiesCache;

	@Autowired
	protected MomAlarmManager momAlarmManager;

	/**
	 * The counter values seen at the previous run, keyed by counter name; on the first run every
	 * delta counts from zero.
	 */
	private final Map<String, Integer> lastCounts = new HashMap<>();

	@Override
	public synchronized void run() {
		try {
			int threshold = Integer.parseInt(propertiesCache.getConfiguration("failRateThreshold"));
			for (Defines.RequestType requestType : Defines.RequestType.values()) {
				int requests = countSinceLastRun(requestType.name());
				int fails = countSinceLastRun(requestType.name() + "_Fail");
				// Integer math without division avoids rounding and a division by zero. With
				// threshold 20, 10 requests and 3 fails, 300 > 200 raises an alarm reporting
				// "30%". A type with no requests is skipped.
				if (requests > 0 && fails * 100 > threshold * requests) {
					momAlarmManager.putMomAlarmModel(new EIRException(ErrorCodes.ERROR.HIGH_FAIL_RATE,
							new String[] { requestType.name(), fails * 100 / requests + "%" }), getClass().getSimpleName());
				}
			}
			monitorExtraData();
		} catch (Exception e) {
			EIRLogger.error("Fail rates monitoring failed", e);
		}
	}

	private int countSinceLastRun(String counter) {
		// A counter TPSManager has not created yet reads as zero rather than failing.
		int count = tpsManager.getTransactionSuccessFailCount().getOrDefault(counter, new AtomicInteger()).get();
		Integer lastCount = lastCounts.put(counter, count);
		// Storing the new value at once means each request is counted in exactly one run's delta.
		return count - (lastCount == null ? 0 : lastCount);
	}

	/**
	 * Runs after every type's check within the same run; a throw here is logged like any other
	 * failure of the run.
	 */
	protected abstract void monitorExtraData() throws Exception;
}
