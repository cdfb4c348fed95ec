package com.vallator.eir.core.managers;

import com.vallator.eir.core.cache.PropertiesCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The PGW servers of serverMap, in the order of their names. All requests go to the current one;
 * when it can't be reached the next one becomes current.
 */
@Component
public class PGWServersManager {

	@Autowired
	private PropertiesCache propertiesCache;

	private List<String> servers = new ArrayList<>();

	private final AtomicInteger current = new AtomicInteger();

	public void init() {
		servers = new ArrayList<>(new TreeMap<>((Map<String, String>) propertiesCache.getGeneral().get("serverMap")).values());
	}

	public String getServer() {
		return servers.get(current.get() % servers.size());
	}

	public int getServersCount() {
		return servers.size();
	}

	/** Makes the next server current, unless another request already moved on from the one that is down. */
	public void switchServer(String downServer) {
		int index = current.get();
		if (servers.get(index % servers.size()).equals(downServer)) {
			current.compareAndSet(index, index + 1);
		}
	}
}
