/*
 * Looks up IMSI information by IMEI or by MSISDN through a single GET endpoint that reads a JSON
 * body. An IMEI, when present, takes precedence, and the MSISDN is used only when the IMEI is
 * null. The chosen value is copied into an injected request bean, which then goes through the
 * usual sequence: id, ThreadContext, counter, validation, operation and checkBaseResponseValue.
 * Unlike the blacklist controllers, validation failures return an error response directly, and a
 * body with neither field returns PARAMETER_IS_EMPTY_OR_NULL.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.GetImsiInfoFromMsisdnRequest;
import com.vallator.eir.core.models.GetImsiInfoResponse;
import com.vallator.eir.core.models.GetImsiRequest;
import com.vallator.eir.core.models.ImsiInfoSearchRequest;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.validator.CustomValidator;
import com.vallator.eir.ntra.operations.GetImsiInfoFromImeiOperation;
import com.vallator.eir.ntra.operations.GetImsiInfoFromMsisdnOperation;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/NTRAInterfaces")
public class GetImsiInfoController {

    @Autowired
    EIRUtil eIRUtil;

    @Autowired
    CustomValidator customValidator;

    @Autowired
    GetImsiInfoFromImeiOperation getImsiInfoFromImeiOperation;

    @Autowired
    GetImsiInfoFromMsisdnOperation getImsiInfoFromMsisdnOperation;

    /**
     * Request objects are injected rather than built per call. Each call overwrites their IMEI or
     * MSISDN and their request id before use.
     */
    @Autowired
    GetImsiRequest imsiRequest;

    @Autowired
    GetImsiInfoFromMsisdnRequest msisdnRequest;


    @GetMapping("/getImsiInfo")
    public BaseResponse<GetImsiInfoResponse> getImsiInfo(@RequestBody ImsiInfoSearchRequest request, BindingResult result) throws EIRException {
        if (request.getIMEI() != null) {

            // Only the IMEI is copied. For example, a body carrying both an IMEI and an MSISDN is
            // handled here, and the MSISDN is ignored.
            imsiRequest.setIMEI(request.getIMEI());


            EIRLogger.info("start serving the request : " + imsiRequest.toString());
            String requestId = eIRUtil.generateRequestId(Defines.RequestType.getImsiRequest.name());
            ThreadContext.put("requestId", requestId);
            imsiRequest.setRequestId(requestId);
            eIRUtil.countTotalRequestPerType(Defines.RequestType.getImsiRequest.name());


            customValidator.validate(imsiRequest, result);
            // A validation failure here returns a response instead of throwing. The exception
            // advisor therefore does not count it as failed, so the request id is cleared here.
            // The code is always INVALID_IMEI, whichever field failed.
            if (result.hasErrors()) {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setStatusCode(ErrorCodes.ERROR.INVALID_IMEI.toString());
                baseResponse.setStatusDescription("Invalid IMEI");
                ThreadContext.remove("requestId");
                return baseResponse;
            }


            BaseResponse baseResponse = getImsiInfoFromImeiOperation.doOperation(imsiRequest, Defines.RequestType.getImsiRequest);
            eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.getImsiRequest.name());
            EIRLogger.debug("response: " + baseResponse.toString());

            ThreadContext.remove("requestId");
            return baseResponse;
        } else if (request.getMSISDN() != null) {

            // Reached only when the IMEI is null and the MSISDN is not.
            msisdnRequest.setMSISDN(request.getMSISDN());

            EIRLogger.info("start serving the request : " + msisdnRequest.toString());
            String requestId = eIRUtil.generateRequestId(Defines.RequestType.getImsiInfoFromMsisdnRequest.name());
            ThreadContext.put("requestId", requestId);
            msisdnRequest.setRequestId(requestId);
            eIRUtil.countTotalRequestPerType(Defines.RequestType.getImsiInfoFromMsisdnRequest.name());


            customValidator.validate(msisdnRequest, result);
            // As in the IMEI branch, any error gives the fixed INVALID_MSISDN code, and the
            // request id is cleared before the early return.
            if (result.hasErrors()) {
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setStatusCode(ErrorCodes.ERROR.INVALID_MSISDN.toString());
                baseResponse.setStatusDescription("Invalid MSISDN");
                ThreadContext.remove("requestId");
                return baseResponse;
            }


            // The MSISDN operation uses its own request type, which is also the type used for the
            // id, the counter and checkBaseResponseValue.
            BaseResponse baseResponse = getImsiInfoFromMsisdnOperation.doOperation(msisdnRequest, Defines.RequestType.getImsiInfoFromMsisdnRequest);
            eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.getImsiInfoFromMsisdnRequest.name());
            EIRLogger.debug("response: " + baseResponse.toString());

            ThreadContext.remove("requestId");
            return baseResponse;
        } else {
            // Neither identifier was given. No request id is generated and no counter is
            // incremented, so there is no ThreadContext entry to remove.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setStatusCode(ErrorCodes.ERROR.PARAMETER_IS_EMPTY_OR_NULL.toString());
            baseResponse.setStatusDescription("Missing Mandatory Parameter");
            return baseResponse;
        }
    }
}
