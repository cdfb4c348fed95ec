package com.vallator.eir.ntra.services;

import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.models.BaseRequest;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.ntra.operations.OperationFactory;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs a list request through the operation that the settings choose for its type
 * ("operations.TYPE": 1 or 2).
 */
@Service
public class OperationService {

	@Autowired
	private PropertiesCache propertiesCache;

	@Autowired
	private OperationFactory operationFactory;

	/** operationType "Simple" for an IMEI, "Pair" for an IMEI and IMSI pair. */
	public BaseResponse handleOperation(BaseRequest request, String operationType, Defines.RequestType requestType)
			throws EIRException {
		String operationOption = ((Map<String, String>) propertiesCache.getGeneral().get("operations")).get(requestType.name());
		if ("Pair".equals(operationType)) {
			return operationFactory.getPairingOperation(operationOption).doOperation(request, requestType);
		}
		return operationFactory.getSimpleOperation(operationOption).doOperation(request, requestType);
	}
}
