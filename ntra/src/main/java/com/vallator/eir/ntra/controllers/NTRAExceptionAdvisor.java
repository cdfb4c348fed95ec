/*
 * Turns exceptions thrown by the NTRA controllers into BaseResponse bodies that are always sent
 * with HTTP 200, so callers read failure from the status code in the body. Spring chooses the most
 * specific handler, so EIRException goes to handelEIRExceptions and other exceptions go to
 * handelAllExceptions. Standard Spring MVC exceptions are handled by the inherited
 * ResponseEntityExceptionHandler methods. Both handlers here derive the request type from the URI,
 * update failure counters and remove the ThreadContext request id that the controllers clear only
 * on success.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.utils.EIRUtil;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class NTRAExceptionAdvisor extends ResponseEntityExceptionHandler {
    @Autowired
    MessagesCache messagesCache;
    @Autowired
    EIRUtil eIRUtil;
    @Autowired
    MomAlarmManager momAlarmManager;

    /**
     * Unexpected exceptions are logged with their stack trace, counted as failed and raised as an
     * alarm. Their details are hidden behind UNKNOWN_ERROR.
     */
    @ExceptionHandler(Exception.class)
    public final ResponseEntity<BaseResponse> handelAllExceptions(Exception ex, WebRequest req) {

        EIRLogger.debugError(" An error has occured ex : " + ex.getMessage());
        EIRLogger.error(" An error has occured  errorcode message : ", ex);
        // getDescription(false) yields the request URI without client details, which
        // getRequestTypeFromURI maps to a request type name.
        String requestType = eIRUtil.getRequestTypeFromURI(req.getDescription(false));
        EIRLogger.debugError("Count to failed requests per type : " + requestType);
        eIRUtil.countTotalFailedRequestPerType(requestType);
        ThreadContext.remove("requestId");
        EIRLogger.debug("create Api Response ");
        BaseResponse<String> response = new BaseResponse<>();

        // Only this generic path raises an alarm; EIRException failures do not.
        momAlarmManager.putMomAlarmModel(ex, requestType);

        response.setStatusCode(ErrorCodes.ERROR.UNKNOWN_ERROR.toString());
        response.setStatusDescription(messagesCache.getErrorMsg(ErrorCodes.ERROR.UNKNOWN_ERROR));
        return new ResponseEntity<BaseResponse>(response, HttpStatus.OK);
    }

    @ExceptionHandler(EIRException.class)
    public final ResponseEntity<BaseResponse> handelEIRExceptions(EIRException ex, WebRequest req) {

        EIRLogger.debugError("An error has occured ex : " + ex.getMessage());
        String requestType = eIRUtil.getRequestTypeFromURI(req.getDescription(false));
        EIRLogger.debugError("Count to failed requests per type : " + requestType);

        // Login failures are excluded from failed-request counting. All other request types are
        // counted, including validation failures.
        if (!Defines.RequestType.loginRequest.name().equals(requestType))
            eIRUtil.countTotalFailedRequestPerType(requestType);

        ThreadContext.remove("requestId");

        BaseResponse<String> response = new BaseResponse<>();
        response.setStatusCode(ex.getErrorCode().toString());
        // The cached message for the error code is filled with the exception's parameters, such as
        // the request text passed by the blacklist and MSISDN handlers.
        response.setStatusDescription(MessagesCache.fillParameters(messagesCache.getErrorMsg(ex.getErrorCode()), ex.getErrorParamter()));

        EIRLogger.debugError("An error has occured with error code: " + ex.getErrorCode() + " and error message: " + response.getStatusDescription());
        return new ResponseEntity<BaseResponse>(response, HttpStatus.OK);

    }
}
