/*
 * Resolves IMSI information from an IMEI in two calls. The caller's request returns an IMSI
 * history, and the last entry of that history after sorting by timestamp becomes the subject of a
 * new getImsiInfoRequest. A non-success first response is returned as is, so the caller sees the
 * response of whichever call was made last.
 */
package com.vallator.eir.ntra.operations;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.BaseRequest;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.GetImsiInfoRequest;
import com.vallator.eir.core.models.GetImsiResponse;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.utils.EIRUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GetImsiInfoFromImeiOperation implements Operation {

    @Autowired
    MainService mainService;
    @Autowired
    EIRUtil eIRUtil;

    @Override
    public BaseResponse doOperation(BaseRequest requestModel, Defines.RequestType requestType) throws EIRException {

        BaseResponse response = mainService.sendSOAPRequest(requestModel, requestType);
        String authToken = requestModel.getAuthToken();
        if (ErrorCodes.SUCCESS.SUCCESS_CODE.equals(response.getStatusCode())) {
            
            GetImsiResponse getImsiResponse = (GetImsiResponse) response.getResponsePayLoad();
            getImsiResponse.sortIMSIHistoryListByTimestamp();
            // The last element after sorting is taken, so the history list must hold at least one
            // entry; with an empty list, get(size - 1) throws.
            String imsi = getImsiResponse.getIMSIHistoryList().get(getImsiResponse.getIMSIHistoryList().size() - 1).getIMSI();
            //Create Getimsiinfo request to be sent to imsi ntra
            GetImsiInfoRequest getImsiInfoRequest = new GetImsiInfoRequest();
            getImsiInfoRequest.setIMSI(imsi);
            getImsiInfoRequest.setAuthToken(authToken);
            // The follow-up request gets its own generated request id and is counted in the
            // per-type totals for getImsiInfoRequest, while carrying over the caller's auth token.
            String requestId = eIRUtil.generateRequestId(Defines.RequestType.getImsiInfoRequest.name());
            eIRUtil.countTotalRequestPerType(Defines.RequestType.getImsiInfoRequest.name());
            getImsiInfoRequest.setRequestId(requestId);

            return mainService.sendSOAPRequest(getImsiInfoRequest, Defines.RequestType.getImsiInfoRequest);

        } else {
            return response;
        }

    }
}
