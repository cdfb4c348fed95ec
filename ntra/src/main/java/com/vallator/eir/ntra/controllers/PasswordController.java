/*
 * Exposes one POST endpoint that takes a password in the JSON body, passes it to
 * PasswordManagementService for encryption and wraps the model the service returns in a
 * BaseResponse with the success code and HTTP 200. The controller keeps no state of its own beyond
 * its two injected collaborators.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.annotations.TrackTime;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.PassManagementModel;
import com.vallator.eir.core.models.PasswordManagementResponseModel;
import com.vallator.eir.ntra.services.PasswordManagementService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/password")
public class PasswordController {


    @Autowired
    PasswordManagementService passwordManagementService;
    @Autowired
    ApplicationContext context;

    @RequestMapping(value = "/encrypt", method = RequestMethod.POST)
    @TrackTime
    public ResponseEntity<BaseResponse<PasswordManagementResponseModel>> encryptPassword(HttpServletRequest req, @RequestBody PassManagementModel passManagementModel) throws AuthenticationException, Exception {
        EIRLogger.debug("receiving Req password encryption request");
        // Only the password field of the request model is forwarded, and any other fields it
        // carries are ignored here. Exceptions from the service leave the method as they are and
        // are not mapped to an error code in this class.
        PasswordManagementResponseModel passwordManagementResponseModel =passwordManagementService.encryptPassword(passManagementModel.getPassword());
        // The code and text are fixed, so every call that reaches this line is reported as
        // success.
        return new ResponseEntity(
                new BaseResponse(ErrorCodes.SUCCESS.SUCCESS_CODE,"Success", passwordManagementResponseModel),
                HttpStatus.OK);

    }
}
