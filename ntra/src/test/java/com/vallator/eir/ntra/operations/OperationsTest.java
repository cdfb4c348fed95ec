/*
 * Unit tests for the operation layer, each built by hand with the shared MainService mock injected
 * into its mainService field, so no Spring context starts. Each test stubs the SOAP answer for
 * each sub-request type. It then checks which status code the operation passes back and which
 * sub-requests it sent, and in what order. One test covers how OperationFactory turns an option
 * string into a bean lookup.
 */
package com.vallator.eir.ntra.operations;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.vallator.eir.core.defines.Defines.RequestType;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.BlacklistIMEIRequest;
import com.vallator.eir.core.models.WhitelistIMEIRequest;
import com.vallator.eir.core.models.WhitelistPairsRequest;
import com.vallator.eir.core.services.MainService;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.springframework.context.ApplicationContext;

class OperationsTest {

	/**
	 * JUnit 5 creates a new test instance per test method by default, so each test gets a fresh
	 * mock with no stubbing or recorded calls left over from another test.
	 */
	private final MainService mainService = mock(MainService.class);

	private final BlacklistIMEIRequest request = new BlacklistIMEIRequest();

	/**
	 * Stubbing the same type again replaces the earlier answer, since Mockito uses the latest
	 * matching stubbing. The tests depend on this when they switch a code between two runs.
	 */
	private void answer(RequestType requestType, String statusCode) throws EIRException {
		when(mainService.sendSOAPRequest(request, requestType)).thenReturn(new BaseResponse<>(statusCode, "", null));
	}

	@Test
	void optionsChooseTheOperation() throws EIRException {
		// The context is a mock, so getBean returns null. The test only checks which class each
		// option asked for, and plain verify means each class was asked for exactly once.
		OperationFactory factory = new OperationFactory();
		factory.applicationContext = mock(ApplicationContext.class);
		factory.getSimpleOperation("1");
		factory.getSimpleOperation("2");
		factory.getPairingOperation("1");
		factory.getPairingOperation("2");
		verify(factory.applicationContext).getBean(AddThenModifyOperation.class);
		verify(factory.applicationContext).getBean(ModifyThenAddOperation.class);
		verify(factory.applicationContext).getBean(AddThenPairOperation.class);
		verify(factory.applicationContext).getBean(PairOnlyOperation.class);
		// Only "3" for simple and null for pairing are checked as rejected options. Other strings
		// are not covered here.
		assertThatThrownBy(() -> factory.getSimpleOperation("3")).isInstanceOf(EIRException.class);
		assertThatThrownBy(() -> factory.getPairingOperation(null)).isInstanceOf(EIRException.class);
	}

	@Test
	void addThenModifyModifiesOnlyAnImeiListedAlready() throws EIRException {
		AddThenModifyOperation operation = new AddThenModifyOperation();
		operation.mainService = mainService;
		// First run: add answers 01 and modify answers 00. The operation then goes on to the
		// modify and returns its 00.
		answer(RequestType.blackListRequest_add, "01");
		answer(RequestType.blackListRequest_modify, "00");
		assertThat(operation.doOperation(request, RequestType.blackListRequest).getStatusCode()).isEqualTo("00");
		// Second run: add answers 02 and that code is returned as is. The verify below expects
		// exactly one modify over both runs, which proves the second run never modified.
		answer(RequestType.blackListRequest_add, "02");
		assertThat(operation.doOperation(request, RequestType.blackListRequest).getStatusCode()).isEqualTo("02");
		verify(mainService).sendSOAPRequest(request, RequestType.blackListRequest_modify);
	}

	@Test
	void modifyThenAddAddsOnlyWhenTheModifyFails() throws EIRException {
		ModifyThenAddOperation operation = new ModifyThenAddOperation();
		operation.mainService = mainService;
		// A modify answering 00 must end the operation, and the never() check confirms that no add
		// was sent.
		answer(RequestType.blackListRequest_modify, "00");
		operation.doOperation(request, RequestType.blackListRequest);
		verify(mainService, never()).sendSOAPRequest(request, RequestType.blackListRequest_add);
		answer(RequestType.blackListRequest_modify, "02");
		answer(RequestType.blackListRequest_add, "00");
		assertThat(operation.doOperation(request, RequestType.blackListRequest).getStatusCode()).isEqualTo("00");
	}

	@Test
	void addThenPairWhitelistsTheImeiBeforePairing() throws EIRException {
		AddThenPairOperation operation = new AddThenPairOperation();
		operation.mainService = mainService;
		WhitelistPairsRequest pair = new WhitelistPairsRequest();
		pair.setIMEI("353456012345670");
		// The first SOAP call throws and every later one answers 00. doOperation still returns 00
		// without throwing, so that error is not passed on and the pairing still goes out.
		when(mainService.sendSOAPRequest(any(), any())).thenThrow(new EIRException(110))
				.thenReturn(new BaseResponse<>("00", "", null));
		assertThat(operation.doOperation(pair, RequestType.whiteListPairRequest_add).getStatusCode()).isEqualTo("00");
		InOrder order = inOrder(mainService);
		// The whitelist request is built by the operation, so it is matched by content: the IMEI
		// copied from the pair request, the colour white and the whiteListRequest_add type.
		order.verify(mainService).sendSOAPRequest(argThat(whitelist -> whitelist instanceof WhitelistIMEIRequest
				&& ((WhitelistIMEIRequest) whitelist).getIMEI().equals("353456012345670")
				&& ((WhitelistIMEIRequest) whitelist).getColour().equals("white")), eq(RequestType.whiteListRequest_add));
		order.verify(mainService).sendSOAPRequest(pair, RequestType.whiteListPairRequest_add);
	}
}
