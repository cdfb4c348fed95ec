/*
 * Keeps the shared request counters of the services: one counter for the current second and named
 * running totals. init creates every named counter up front, so readers find all of them present.
 * It also starts one thread that sets the per-second count back to zero every second.
 */
package com.vallator.eir.core.managers;

import com.vallator.eir.core.defines.Defines;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

/**
 * The requests of the current second, and the counters of all requests: totalRequests,
 * rejectedRequests, and per request type the requests, their successes (TYPE_Success) and their
 * failures (TYPE_Fail).
 */
@Component
public class TPSManager {

	private final AtomicInteger tpsCount = new AtomicInteger();

	/**
	 * After init it holds 56 counters: totalRequests, rejectedRequests, and three for each of the
	 * 18 request types.
	 */
	private final Map<String, AtomicInteger> transactionSuccessFailCount = new ConcurrentHashMap<>();

	private ScheduledExecutorService tpsResetter;

	public synchronized void init() {
		// putIfAbsent makes init repeatable without zeroing counts already gathered.
		transactionSuccessFailCount.putIfAbsent("totalRequests", new AtomicInteger());
		transactionSuccessFailCount.putIfAbsent("rejectedRequests", new AtomicInteger());
		for (Defines.RequestType requestType : Defines.RequestType.values()) {
			for (String counter : new String[] { "", "_Success", "_Fail" }) {
				// The empty suffix gives the plain type name, e.g. getStatusRequest, next to
				// getStatusRequest_Success and getStatusRequest_Fail.
				transactionSuccessFailCount.putIfAbsent(requestType.name() + counter, new AtomicInteger());
			}
		}
		if (tpsResetter == null) {
			tpsResetter = Executors.newSingleThreadScheduledExecutor();
			// The first reset comes one second after init; anything counted in between still
			// belongs to the first window.
			tpsResetter.scheduleAtFixedRate(() -> tpsCount.set(0), 1, 1, TimeUnit.SECONDS);
		}
	}

	public AtomicInteger getTPSCount() {
		// Callers share this live counter, not a copy, so their increments are what the reset
		// clears.
		return tpsCount;
	}

	public Map<String, AtomicInteger> getTransactionSuccessFailCount() {
		return transactionSuccessFailCount;
	}
}
