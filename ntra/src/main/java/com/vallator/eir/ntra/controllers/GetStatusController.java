/*
 * Handles POST /getStatus. It validates a GetStatusRequest and forwards it to
 * MainService.sendSOAPRequest, then runs checkBaseResponseValue on the reply before returning it.
 * It follows the same id, ThreadContext, counter and validation sequence as the other NTRA
 * controllers. Here the request id is only put into ThreadContext and is not set on the request.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.cache.UsersCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.GetStatusRequest;
import com.vallator.eir.core.models.WhitelistIMEIResponse;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.validator.CustomValidator;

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
public class GetStatusController {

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

    @CrossOrigin(origins = "*")
    @RequestMapping(value = "/getStatus", method = RequestMethod.POST, produces = {MediaType.APPLICATION_JSON_VALUE})
    public @ResponseBody
    BaseResponse<WhitelistIMEIResponse> getStatus(@Valid @RequestBody GetStatusRequest getStatusRequest, BindingResult result) throws EIRException {

        EIRLogger.info("Start serving the request : " + getStatusRequest.toString());//general info
        // The id is used only for log correlation here; unlike the blacklist handlers, it is never
        // copied onto the request object.
        String requestId = eIRUtil.generateRequestId(Defines.RequestType.getStatusRequest.name());
        ThreadContext.put("requestId", requestId);
        // Counted before validation, so invalid requests are included in the total.
        eIRUtil.countTotalRequestPerType(Defines.RequestType.getStatusRequest.name());

        customValidator.validate(getStatusRequest, result);
        if (result.hasErrors()) {
            // The first field error's message must be an integer error code. No message parameters
            // are passed, unlike the blacklist handlers.
            throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()));
        }

        BaseResponse baseResponse = mainService.sendSOAPRequest(getStatusRequest, Defines.RequestType.getStatusRequest);
        eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.getStatusRequest.name());
        EIRLogger.debug("response: " + baseResponse.toString());


        // Reached only on success; on an exception the advisor clears the id.
        ThreadContext.remove("requestId");
        return baseResponse;
    }

}
