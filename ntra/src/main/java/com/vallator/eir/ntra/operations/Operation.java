/*
 * Common contract for operation strategies that send a request of a given type and return one
 * response; OperationFactory picks the implementation.
 */
package com.vallator.eir.ntra.operations;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.BaseRequest;
import com.vallator.eir.core.models.BaseResponse;

public interface Operation {
    BaseResponse doOperation(BaseRequest requestModel, Defines.RequestType requestType) throws EIRException;
}
