/*
 * Handles POST /postImsiList. The request gets a generated id, is counted by type, is checked by
 * the custom validator and is then handed to PostImsiOperations.doOperation.
 * checkBaseResponseValue runs on the result before it is returned. Validation errors are turned
 * into an EIRException carrying the numeric code from the first field error.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.PostImsiListRequest;
import com.vallator.eir.core.models.PostImsiListResponse;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.utils.FileUtil;
import com.vallator.eir.core.validator.CustomValidator;
import com.vallator.eir.ntra.operations.PostImsiOperations;

import java.util.Objects;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/NTRAInterfaces")
public class ImsiPostController {
    @Autowired
    PropertiesCache propertiesCache;
    @Autowired
    FileUtil fileUtil;

    @Autowired
    EIRUtil eIRUtil;
    @Autowired
    CustomValidator customValidator;
    @Autowired
    PostImsiOperations postImsiOperations;

    @PostMapping("/postImsiList")
    public BaseResponse<PostImsiListResponse> postImsiList(@RequestBody PostImsiListRequest request, BindingResult result) throws EIRException {
        EIRLogger.info("start serving the request : " + request.toString());//general info
        String requestId = eIRUtil.generateRequestId(Defines.RequestType.postImsiListRequest.name());
        ThreadContext.put("requestId", requestId);
        request.setRequestId(requestId);
        // The counter runs before validation, so rejected lists are counted too.
        eIRUtil.countTotalRequestPerType(Defines.RequestType.postImsiListRequest.name());

        customValidator.validate(request, result);
        if (result.hasErrors()) {
            // requireNonNull makes a missing message fail with a NullPointerException, which the
            // advisor's generic handler reports as UNKNOWN_ERROR. A non-numeric message fails in
            // Integer.valueOf and is handled the same way.
            throw new EIRException(Integer.valueOf(Objects.requireNonNull(result.getFieldError().getDefaultMessage())));
        }
        BaseResponse baseResponse = postImsiOperations.doOperation(request, Defines.RequestType.postImsiListRequest);
        eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.postImsiListRequest.name());
        EIRLogger.debug("response: " + baseResponse.toString());

        // Cleared only on success; the exception advisor clears it on failure.
        ThreadContext.remove("requestId");
        return baseResponse;
    }
}
