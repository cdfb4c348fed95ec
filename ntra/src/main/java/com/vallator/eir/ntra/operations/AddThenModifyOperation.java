/*
 * Sends a request first as an add and, only when that add answers with status code "01", resends
 * the same request as a modify, returning whichever response came last.
 */
package com.vallator.eir.ntra.operations;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.BaseRequest;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.services.MainService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AddThenModifyOperation implements Operation {

    @Autowired
    MainService mainService;

    @Override
    public BaseResponse doOperation(BaseRequest requestModel, Defines.RequestType requestType) throws EIRException {
        // The concrete type is the given type's name plus "_add"; valueOf throws
        // IllegalArgumentException if no such constant exists.
        BaseResponse response = mainService.sendSOAPRequest(requestModel, Defines.RequestType.valueOf(requestType.name() + "_add"));

        if ("01".equals(response.getStatusCode())) {
            response = mainService.sendSOAPRequest(requestModel, Defines.RequestType.valueOf(requestType.name() + "_modify"));
        }

        return response;
    }
}
