/*
 * Exposes two POST endpoints under /NTRAInterfaces that blacklist either a single IMEI or IMEI
 * pairs. Both handlers run the same sequence. They create a request id and store it in the log4j
 * ThreadContext and on the request, increment the per-type request counter and run the custom
 * validator. They then pass the request to OperationService.handleOperation with a mode string and
 * the request type, and run checkBaseResponseValue on the result. Validation failures throw
 * EIRException, which NTRAExceptionAdvisor turns into a response and which also clears the
 * ThreadContext entry on that path.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.cache.UsersCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.BlacklistIMEIRequest;
import com.vallator.eir.core.models.BlacklistIMEIResponse;
import com.vallator.eir.core.models.BlacklistPairsRequest;
import com.vallator.eir.core.models.BlacklistPairsResponse;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.validator.CustomValidator;
import com.vallator.eir.ntra.services.OperationService;

import javax.validation.Valid;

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
public class BlacklistController {

    @Autowired
    PropertiesCache propertiesCache;
    @Autowired
    UsersCache usersCache;
    @Autowired
    MainService mainService;
    @Autowired
    CustomValidator customValidator;
    @Autowired
    MessagesCache messagesCache;
    @Autowired
    EIRUtil eIRUtil;
    /**
     * Performs the actual blacklist work for both endpoints; the handlers differ only in the
     * request type and the mode string they pass it.
     */
    @Autowired
    OperationService operationService;


    @CrossOrigin(origins = "*")
    @RequestMapping(value = "/BlacklistIMEI", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody
    BaseResponse<BlacklistIMEIResponse> blackListIMEI(@Valid @RequestBody BlacklistIMEIRequest blacklistIMEIRequest, BindingResult result)
            throws EIRException {

        EIRLogger.info("Starting blackListIMEI()");//general info
        EIRLogger.debug("Staring process the below request : " + blacklistIMEIRequest.toString());//debug info

        // The id is built from the request type name. Putting it in ThreadContext tags every later
        // log line on this thread with it, and setting it on the request carries it into the
        // operation.
        String requestId = eIRUtil.generateRequestId(Defines.RequestType.blackListRequest.name());
        ThreadContext.put("requestId", requestId);
        EIRLogger.debug(requestId);
        blacklistIMEIRequest.setRequestId(requestId);


        // The counter is incremented before validation, so rejected requests still count toward
        // the total; the advisor then counts them again as failed.
        eIRUtil.countTotalRequestPerType(Defines.RequestType.blackListRequest.name());

        // Custom checks add their errors to the same BindingResult, so one hasErrors test below
        // covers both annotation and custom failures.
        customValidator.validate(blacklistIMEIRequest, result);
        EIRLogger.debug("Result after validation : " + result.getFieldErrors());
        if (result.hasErrors()) {
            // The first field error's default message is parsed as a numeric error code, so every
            // validation message on this request must be an integer code. The request text is
            // passed as the message parameter for the error template.
            throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()), new String[]{blacklistIMEIRequest.toString()});
        }

        // The mode string "Simple" is passed with the single-IMEI request type; the pairs handler
        // passes "Pair" instead.
        BaseResponse baseResponse = operationService.handleOperation(blacklistIMEIRequest, "Simple", Defines.RequestType.blackListRequest);
        EIRLogger.debug("StatusCode: " + baseResponse.getStatusCode() + " &  StatusDescription: " + baseResponse.getStatusDescription());
        eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.blackListRequest.name());
        // Cleared only on normal return. When any step above throws, the exception advisor removes
        // the entry instead.
        ThreadContext.remove("requestId");
        return baseResponse;
    }

    @CrossOrigin(origins = "*")
    @RequestMapping(value = "/BlacklistPairs", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE})
    public
    @ResponseBody
    BaseResponse<BlacklistPairsResponse> blackListPairs(@Valid @RequestBody BlacklistPairsRequest blacklistPairsRequest, BindingResult result) throws EIRException {
        EIRLogger.info("Starting blackListPairs()");//general info
        EIRLogger.debug("Staring process the below request : " + blacklistPairsRequest.toString());//debug info
        EIRLogger.info("Starting validate request : ");

        String requestId = eIRUtil.generateRequestId(Defines.RequestType.blackListPairRequest.name());
        ThreadContext.put("requestId", requestId);
        EIRLogger.debug(requestId);
        blacklistPairsRequest.setRequestId(requestId);


        eIRUtil.countTotalRequestPerType(Defines.RequestType.blackListPairRequest.name());

        customValidator.validate(blacklistPairsRequest, result);
        EIRLogger.debug("Result after validation : " + result.getFieldErrors());
        if (result.hasErrors()) {
            // As in blackListIMEI, the message of the first field error must parse as an integer
            // error code, and the request text fills the message template.
            throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()), new String[]{blacklistPairsRequest.toString()});
        }

        // The "Pair" mode string, together with the pair request type, routes this request to the
        // pair handling in OperationService.
        BaseResponse baseResponse = operationService.handleOperation(blacklistPairsRequest, "Pair", Defines.RequestType.blackListPairRequest);
        EIRLogger.debug("StatusCode: " + baseResponse.getStatusCode() + " &  StatusDescription: " + baseResponse.getStatusDescription());
        eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.blackListPairRequest.name());
        ThreadContext.remove("requestId");

        return baseResponse;

    }


}
