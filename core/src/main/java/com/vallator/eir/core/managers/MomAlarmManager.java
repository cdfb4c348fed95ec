/*
 * Turns throwables into formatted alarm lines and holds them in an unbounded queue. Callers add
 * lines with putMomAlarmModel. The daemon threads started by startDequerThreads take them and
 * append them to the alarm file. Alarms queued before the threads start wait in the queue.
 */
package com.vallator.eir.core.managers;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.utils.FileUtil;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Queues MoM alarms and writes each, one line "time | source | code | message", to the alarm file
 * of the settings (momAlarmFilePath/momAlarmFileName.momAlarmFileExtension).
 */
@Component
public class MomAlarmManager {

	@Autowired
	private MessagesCache messagesCache;

	@Autowired
	private PropertiesCache propertiesCache;

	@Autowired
	private FileUtil fileUtil;

	/**
	 * Unbounded, so putMomAlarmModel never blocks or rejects an alarm.
	 */
	private final BlockingQueue<String> alarms = new LinkedBlockingQueue<>();

	/**
	 * Queues the alarm of the code of an EIRException, its parameters filling the MoM alarm
	 * message; any other throwable is an UNKNOWN_ERROR alarm about it.
	 */
	public void putMomAlarmModel(Throwable throwable, String source) {
		Integer code = ErrorCodes.ERROR.UNKNOWN_ERROR;
		// String.valueOf also covers a null throwable, giving the parameter "null".
		String[] parameters = { String.valueOf(throwable) };
		if (throwable instanceof EIRException) {
			code = ((EIRException) throwable).getErrorCode();
			parameters = ((EIRException) throwable).getErrorParamter();
		}
		// A code without a MoM alarm message yields an empty message, but its line is still queued
		// and written.
		String message = MessagesCache.fillParameters(messagesCache.getMomAlarmMsg(code), parameters);
		// For example "2024-01-01T10:00 | ServerCheck | 112 | …", with source and code as given.
		alarms.add(LocalDateTime.now() + " | " + source + " | " + code + " | " + message);
	}

	public void startDequerThreads() {
		// Each call starts this many more threads. With more than one, alarms may reach the file
		// in a different order than they were queued.
		int dequerThreads = Integer.parseInt(propertiesCache.getConfiguration("momAlarmDequerThreads"));
		for (int i = 0; i < dequerThreads; i++) {
			Thread dequer = new Thread(this::writeAlarms, "MomAlarmDequer-" + i);
			// Daemon threads keep the JVM from waiting on take() at shutdown.
			dequer.setDaemon(true);
			dequer.start();
		}
	}

	private void writeAlarms() {
		while (true) {
			try {
				String alarm = alarms.take();
				EIRLogger.info("MoM alarm: " + alarm);
				// The path, name and extension are read anew for each alarm, and the line
				// separator is appended here, so each alarm takes one line.
				fileUtil.saveStringInFile(propertiesCache.getConfiguration("momAlarmFilePath"),
						propertiesCache.getConfiguration("momAlarmFileName"),
						propertiesCache.getConfiguration("momAlarmFileExtension"), alarm + System.lineSeparator());
			} catch (InterruptedException e) {
				// An interrupt ends this dequer thread for good.
				return;
			} catch (IOException e) {
				// The alarm already taken is lost; the thread goes on with the next one.
				EIRLogger.error("Could not write MoM alarm", e);
			}
		}
	}
}
