/*
 * Registers the fail-rate monitor as a Spring component, and its empty extra-data hook adds no
 * monitoring of its own.
 */
package com.vallator.eir.vod.tasks;

import com.vallator.eir.core.tasks.AbstractFailRatesMonitorTask;

import org.springframework.stereotype.Component;

@Component
public class FailRatesMonitorTask extends AbstractFailRatesMonitorTask{

	@Override
	protected void monitorExtraData() throws Exception {
	}

}
