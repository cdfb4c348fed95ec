/*
 * Checks the fail rate alarms of AbstractFailRatesMonitorTask with a threshold of 50. A type at
 * 60% raises an alarm with code 113, its type and "60%", while a type at exactly 50% raises none,
 * so the rate must be above the threshold. A second run then sees only the requests counted after
 * the first run.
 */
package com.vallator.eir.core.tasks;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.TPSManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatcher;
import org.mockito.ArgumentMatchers;

class AbstractFailRatesMonitorTaskTest {

	/**
	 * monitorExtraData is left empty so that only the base task's own rate check runs.
	 */
	private final AbstractFailRatesMonitorTask task = new AbstractFailRatesMonitorTask() {
		@Override
		protected void monitorExtraData() {
		}
	};

	/**
	 * get without a fallback relies on TPSManager.init having made the counters for the type and
	 * its _Fail twin; a missing counter would throw NullPointerException.
	 */
	private void count(String requests, int total, int fails) {
		Map<String, AtomicInteger> counters = task.tpsManager.getTransactionSuccessFailCount();
		counters.get(requests).addAndGet(total);
		counters.get(requests + "_Fail").addAndGet(fails);
	}

	/**
	 * argThat records the matcher and returns null, which lets the call stand inside verify as an
	 * argument.
	 */
	private static EIRException failRate(String requestType, String rate) {
		ArgumentMatcher<EIRException> alarm = e -> e.getErrorCode() == 113 && e.getErrorParamter()[0].equals(requestType)
				&& e.getErrorParamter()[1].equals(rate);
		return ArgumentMatchers.argThat(alarm);
	}

	@Test
	void alarmsOnlyForFailRatesAboveTheThresholdSinceTheLastRun() {
		task.tpsManager = new TPSManager();
		task.tpsManager.init();
		task.propertiesCache = mock(PropertiesCache.class);
		when(task.propertiesCache.getConfiguration("failRateThreshold")).thenReturn("50");
		task.momAlarmManager = mock(MomAlarmManager.class);

		// 6 failures of 10 requests is 60%, above 50; 5 of 10 is 50%, which is not above it.
		count("blackListRequest", 10, 6);
		count("whiteListRequest", 10, 5);
		task.run();
		verify(task.momAlarmManager).putMomAlarmModel(failRate("blackListRequest", "60%"), anyString());
		verify(task.momAlarmManager, never()).putMomAlarmModel(failRate("whiteListRequest", "50%"), anyString());

		// the next run counts only what came since: 1 failure of 4 requests
		count("blackListRequest", 4, 1);
		// A fresh mock stops the first run's alarm from counting against the never() check below.
		task.momAlarmManager = mock(MomAlarmManager.class);
		task.run();
		// 1 failure of 4 requests is 25%, below the threshold, so no alarm of any kind is
		// expected.
		verify(task.momAlarmManager, never()).putMomAlarmModel(any(), anyString());
	}
}
