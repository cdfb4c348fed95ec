/*
 * Before sending a pairing request, registers the paired IMEI on the white list with a separate
 * add request. A failure in that first step is logged and swallowed, so the caller's pairing
 * request is sent in every case and its response is returned.
 */
package com.vallator.eir.ntra.operations;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseRequest;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.BlacklistPairsRequest;
import com.vallator.eir.core.models.WhitelistIMEIRequest;
import com.vallator.eir.core.models.WhitelistPairsRequest;
import com.vallator.eir.core.services.MainService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AddThenPairOperation implements Operation {
	@Autowired
	MainService mainService;

	@Override
	public BaseResponse doOperation(BaseRequest requestModel, Defines.RequestType requestType)
			throws EIRException {
		try {
			// Black list pairs keep the colour from the incoming request, while white list pairs
			// are added with the colour "white"; both reuse the caller's request id.
			if (requestType == Defines.RequestType.blackListPairRequest) {
				BlacklistPairsRequest pairsRequest = (BlacklistPairsRequest) requestModel;
				WhitelistIMEIRequest whitelistIMEIRequest = new WhitelistIMEIRequest();
				whitelistIMEIRequest.setIMEI(pairsRequest.getIMEI());
				whitelistIMEIRequest.setColour(pairsRequest.getColour());
				whitelistIMEIRequest.setRequestId(pairsRequest.getRequestId());
				mainService.sendSOAPRequest(whitelistIMEIRequest, Defines.RequestType.whiteListRequest_add);
			} else {
				// Any type other than blackListPairRequest is treated as carrying a
				// WhitelistPairsRequest; a ClassCastException here lands in the catch below, and
				// the pairing request is still sent.
				WhitelistPairsRequest pairsRequest = (WhitelistPairsRequest) requestModel;
				WhitelistIMEIRequest whitelistIMEIRequest = new WhitelistIMEIRequest();
				whitelistIMEIRequest.setIMEI(pairsRequest.getIMEI());
				whitelistIMEIRequest.setColour("white");
				whitelistIMEIRequest.setRequestId(pairsRequest.getRequestId());
				mainService.sendSOAPRequest(whitelistIMEIRequest, Defines.RequestType.whiteListRequest_add);
			}
		} catch (Exception ex) {
			EIRLogger.debug("Error while add request");
			EIRLogger.error("Error while add request", ex);
		}

		return mainService.sendSOAPRequest(requestModel, requestType);
	}
}
