/*
 * Receives NTRA whitelist requests for single IMEIs and for IMEI pairs, and runs each one through
 * the same sequence. It logs the request, generates a request id and places it in the Log4j thread
 * context so later log lines carry it, counts the request by type, and validates it. It then
 * delegates to OperationService and lets EIRUtil inspect the response before returning it.
 * Validation failures surface as an EIRException, not as a response body. The pair endpoint
 * differs only in choosing an add or remove request type from the operation field.
 */
package com.vallator.eir.ntra.controllers;

import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.cache.PropertiesCache;
import com.vallator.eir.core.cache.UsersCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.WhitelistIMEIRequest;
import com.vallator.eir.core.models.WhitelistIMEIResponse;
import com.vallator.eir.core.models.WhitelistPairsRequest;
import com.vallator.eir.core.models.WhitelistPairsResponse;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.utils.EIRUtil;
import com.vallator.eir.core.validator.CustomValidator;
import com.vallator.eir.ntra.services.OperationService;

import javax.validation.Valid;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/NTRAInterfaces")
public class WhitelistController {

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

	@Autowired
	OperationService operationService;
	
	
	@CrossOrigin(origins = "*")
	@RequestMapping(value = "/WhitelistIMEI", method = RequestMethod.POST, produces = "application/json")
	@ResponseBody
	public BaseResponse<WhitelistIMEIResponse> whiteListIMEI(@Valid @RequestBody WhitelistIMEIRequest whitelistIMEIRequest,
			BindingResult result) throws EIRException {

		EIRLogger.info("start serving the request : " + whitelistIMEIRequest.toString());
		// Mapped Diagnostic Context
		String requestId = eIRUtil.generateRequestId(Defines.RequestType.whiteListRequest.name());
		// The id is both put in the thread context and set on the request object, so code that
		// receives the request can read the id without the context.
		ThreadContext.put("requestId", requestId);
		whitelistIMEIRequest.setRequestId(requestId);
		// Counting comes before validation, so requests rejected below are still included in the
		// per-type total.
		eIRUtil.countTotalRequestPerType(Defines.RequestType.whiteListRequest.name());
		// validation to request header and body
		customValidator.validate(whitelistIMEIRequest, result);
		if (result.hasErrors()) {
			// The first field error's default message is read as a numeric error code, and that
			// code becomes the exception's value.
			throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()));
		}

		// The literal Simple is passed here where the pair endpoint passes Pair, and
		// OperationService receives it together with the request type.
		BaseResponse baseResponse = operationService.handleOperation(whitelistIMEIRequest,
				"Simple", Defines.RequestType.whiteListRequest);

		// The response is checked under the request type name before it is logged and returned.
		eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.whiteListRequest.name());
		EIRLogger.debug("response: " + baseResponse.toString());

		// Removing the key stops this id from appearing on log lines that the same thread writes
		// for later requests.
		ThreadContext.remove("requestId");

		return baseResponse;
	}

	
	
	@CrossOrigin(origins = "*")
	@RequestMapping(value = "/WhitelistPairs", method = RequestMethod.POST, produces = "application/json")
	@ResponseBody
	public BaseResponse<WhitelistPairsResponse> whiteListPair(@Valid @RequestBody WhitelistPairsRequest whitelistPairsRequest,
			BindingResult result) throws EIRException {

		EIRLogger.info("start serving the request : " + whitelistPairsRequest.toString());
		// Mapped Diagnostic Context
		String requestId = eIRUtil.generateRequestId(Defines.RequestType.whiteListPairRequest.name());
		ThreadContext.put("requestId", requestId);
		whitelistPairsRequest.setRequestId(requestId);
		eIRUtil.countTotalRequestPerType(Defines.RequestType.whiteListPairRequest.name());
		// validation to request header and body
		customValidator.validate(whitelistPairsRequest, result);
		if (result.hasErrors()) {
			throw new EIRException(Integer.valueOf(result.getFieldError().getDefaultMessage()));
		}
		BaseResponse baseResponse ;
		// The match ignores case, so remove and REMOVE both lead to removal. A null operation or
		// any other value, including a misspelling, falls through to add.
		if(whitelistPairsRequest.getOperation() != null && whitelistPairsRequest.getOperation().equalsIgnoreCase("remove")) {
			 baseResponse =operationService.handleOperation(whitelistPairsRequest, "Pair",
					 Defines.RequestType.whiteListPairRequest_remove);
		}else {
			 baseResponse = operationService.handleOperation(whitelistPairsRequest, "Pair",
						Defines.RequestType.whiteListPairRequest_add);
		}

		// The base whiteListPairRequest name is used here for both add and remove, so this check
		// does not separate the two the way the handleOperation calls do.
		eIRUtil.checkBaseResponseValue(baseResponse, Defines.RequestType.whiteListPairRequest.name());
		EIRLogger.debug("response: " + baseResponse.toString());

		ThreadContext.remove("requestId");

		return baseResponse;
	}


}
