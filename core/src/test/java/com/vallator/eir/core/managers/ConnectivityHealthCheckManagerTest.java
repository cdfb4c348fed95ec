/*
 * Checks that a connectivity check over one reachable and one unreachable server raises exactly
 * one alarm, for the unreachable one. Real sockets on free local ports stand for both servers, and
 * a mock MomAlarmManager is put in by reflection so its calls can be verified.
 */
package com.vallator.eir.core.managers;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.ServerModel;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class ConnectivityHealthCheckManagerTest {

	private static ServerModel server(int port) {
		ServerModel server = new ServerModel();
		server.setIp("localhost");
		server.setPort(String.valueOf(port));
		return server;
	}

	@Test
	void aServerThatCantBeReachedRaisesAnAlarm() throws Exception {
		MomAlarmManager momAlarmManager = mock(MomAlarmManager.class);
		// Port 0 lets the system choose a free port; up keeps listening until the try block ends,
		// after the check has run.
		try (ServerSocket up = new ServerSocket(0); ServerSocket closed = new ServerSocket(0)) {
			int downPort = closed.getLocalPort();
			// Closing right after taking the port leaves nothing listening on it, so connecting to
			// it is refused.
			closed.close();
			// The override fills the inherited servers map with just these two entries, keyed "up"
			// and "down".
			ConnectivityHealthCheckManager manager = new ConnectivityHealthCheckManager() {
				@Override
				public void setServers() {
					servers.put("up", server(up.getLocalPort()));
					servers.put("down", server(downPort));
				}
			};
			ReflectionTestUtils.setField(manager, "momAlarmManager", momAlarmManager);
			manager.setServers();
			manager.checkServers();
		}
		// Expects error code 112 with "down" as its first parameter, and verifyNoMoreInteractions
		// proves that the reachable server raised no alarm.
		verify(momAlarmManager).putMomAlarmModel(argThat(e -> ((EIRException) e).getErrorCode() == 112
				&& ((EIRException) e).getErrorParamter()[0].equals("down")), anyString());
		verifyNoMoreInteractions(momAlarmManager);
	}
}
