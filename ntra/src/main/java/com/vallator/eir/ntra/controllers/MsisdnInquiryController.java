/*
 * Handles POST /GetMSISDNStatus. It validates an MsisdnInquiryRequest with the custom validator
 * and forwards it to MainService.sendHTTPGetRequest, then runs checkBaseResponseValue on the
 * reply. The request id is placed both in ThreadContext and on the request, and it is removed only
 * on the success path. On failure the exception advisor removes it.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.MsisdnInquiryRequest;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.validator.CustomValidator;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/NTRAInterfaces")
public class MsisdnInquiryController {

    @Autowired
    MainService mainService;
    @Autowired
    CustomValidator customValidator;
    @Autowired
    EIRUtil eIRUtil;


    @CrossOrigin(origins = "*")
    @RequestMapping(value = "/GetMSISDNStatus", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE})
    public @ResponseBody
    BaseResponse MsisdnInquiry(@RequestBody MsisdnInquiryRequest msisdnInquiryRequest, BindingResult result) throws EIRException {

        EIRLogger.info("Starting MsisdnInquiry()");//basic info
        // The MSISDN is logged under the label SubscriptionID.
        EIRLogger.info("start serving the below request with SubscriptionID: " + msisdnInquiryRequest.getMsisdn());//general info
        EIRLogger.info("Starting validate request : ");//basic info

        String requestId = eIRUtil.generateRequestId(Defines.RequestType.msisdnInquiryRequest.name());
        ThreadContext.put("requestId", requestId);
        EIRLogger.debug(requestId);
        msisdnInquiryRequest.setRequestId(requestId);


        // The counter is incremented before validation, so rejected inquiries are counted as well
        // as successful ones.
        eIRUtil.countTotalRequestPerType(Defines.RequestType.msisdnInquiryRequest.name());
        customValidator.validate(msisdnInquiryRequest, result);
        EIRLogger.debug("Result after validation : " + result.getFieldErrors());
        if (result.hasErrors()) {
            // The first field error's message must parse as an integer error code. The request's
            // text is supplied as the parameter for the error message template.
            throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()), new String[]{msisdnInquiryRequest.toString()});
        }

        // The inquiry type passed here is the same one used for the id, the counter and
        // checkBaseResponseValue below.
        BaseResponse baseResponse = mainService.sendHTTPGetRequest(msisdnInquiryRequest, Defines.RequestType.msisdnInquiryRequest);
        EIRLogger.debug("StatusCode: " + baseResponse.getStatusCode() + " &  StatusDescription: " + baseResponse.getStatusDescription());
        eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.msisdnInquiryRequest.name());
        ThreadContext.remove("requestId");

        return baseResponse;

    }


}
