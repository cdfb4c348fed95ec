/*
 * Handles POST /Login. It authenticates the submitted credentials through
 * UserAuthenticationService, and for a known user it obtains a token via login and returns it
 * inside a SUCCESS BaseResponse. No request id is generated and no counters run here. A failed
 * authentication throws INVALID_USERNAME_OR_PASS, which the exception advisor reports without
 * counting it as a failed request.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.ntra.models.UserModel;
import com.vallator.eir.ntra.services.UserAuthenticationService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/NTRAInterfaces")
public class LoginController {

    @Autowired
    UserAuthenticationService authenticationService;

    @RequestMapping(value = "/Login", method = RequestMethod.POST)
    public ResponseEntity<BaseResponse<UserModel>> userLogin(HttpServletRequest req,
                                                             @RequestBody UserModel userModel) throws AuthenticationException, Exception {


        EIRLogger.debug("receiving Req userName : " + userModel.getUsername());

        // A null result means the credentials were rejected; the authenticated user object is what
        // gets passed to login.
        UserModel user = authenticationService.authenticateUser(userModel);

        if (user == null) {
            throw new EIRException(ErrorCodes.ERROR.INVALID_USERNAME_OR_PASS);
        }
        String authToken = authenticationService.login(user);
        // The token is set on the submitted model, not on the authenticated user, so the response
        // body is the request body with the token added.
        userModel.setAuthToken(authToken);
        return new ResponseEntity<BaseResponse<UserModel>>(new BaseResponse(ErrorCodes.SUCCESS.SUCCESS_CODE, "Success", userModel), HttpStatus.OK);
    }


}
