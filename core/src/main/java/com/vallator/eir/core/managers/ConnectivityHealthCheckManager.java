/*
 * Periodically opens a TCP connection to each server a subclass registers in servers and queues a
 * SERVER_DOWN MoM alarm for each one that fails. start fills the map through setServers and then
 * starts one scheduler thread that runs checkServers. The check is repeated after a fixed delay
 * for as long as the application runs.
 */
package com.vallator.eir.core.managers;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.ServerModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Connects to each server of the service every healthCheckPeriodSeconds and raises a SERVER_DOWN
 * MoM alarm for one that can't be reached. Each service names its servers in setServers().
 */
public abstract class ConnectivityHealthCheckManager {

	@Autowired
	protected PropertiesCache propertiesCache;

	@Autowired
	private MomAlarmManager momAlarmManager;

	/**
	 * Keyed by the server's name, which becomes $1 of the alarm; the value gives its host and
	 * port, which become $2.
	 */
	protected final Map<Object, ServerModel> servers = new ConcurrentHashMap<>();

	private ScheduledExecutorService healthChecker;

	public abstract void setServers();

	public synchronized void start() {
		setServers();
		// Each call to start refills the servers, but only the first call creates the checker, so
		// a server added later is picked up without a second thread.
		if (healthChecker == null) {
			healthChecker = Executors.newSingleThreadScheduledExecutor();
			// The first check runs at once; each later check starts healthCheckPeriodSeconds after
			// the previous one ends, so slow connects never overlap.
			healthChecker.scheduleWithFixedDelay(this::checkServers, 0,
					Long.parseLong(propertiesCache.getConfiguration("healthCheckPeriodSeconds")), TimeUnit.SECONDS);
		}
	}

	protected void checkServers() {
		servers.forEach((name, server) -> {
			try (Socket socket = new Socket()) {
				// A server without a port is tried on 80, and a connect that takes over 3000 ms
				// counts as down.
				socket.connect(new InetSocketAddress(server.getIp(),
						server.getPort() == null ? 80 : Integer.parseInt(server.getPort())), 3000);
			} catch (IOException | RuntimeException e) {
				// RuntimeException is caught as well so a non-numeric or out-of-range port alarms
				// this server rather than ending the check of the others.
				EIRLogger.error("Server " + name + " can't be reached", e);
				momAlarmManager.putMomAlarmModel(new EIRException(ErrorCodes.ERROR.SERVER_DOWN,
						new String[] { name.toString(), server.getIp() + ":" + server.getPort() }), getClass().getSimpleName());
			}
		});
	}
}
