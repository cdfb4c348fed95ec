package com.vallator.eir.core.utils;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.core.models.BaseResponse;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Request ids and the per request type counters of TPSManager.
 */
@Component
public class EIRUtil {

	/** The request type of each path under /NTRAInterfaces. */
	private static final Map<String, Defines.RequestType> PATH_REQUEST_TYPES = Map.of("Login",
			Defines.RequestType.loginRequest, "BlacklistIMEI", Defines.RequestType.blackListRequest, "BlacklistPairs",
			Defines.RequestType.blackListPairRequest, "WhitelistIMEI", Defines.RequestType.whiteListRequest,
			"WhitelistPairs", Defines.RequestType.whiteListPairRequest, "getStatus",
			Defines.RequestType.getStatusRequest, "GetMSISDNStatus", Defines.RequestType.msisdnInquiryRequest,
			"getImsiInfo", Defines.RequestType.getImsiRequest, "postImsiList", Defines.RequestType.postImsiListRequest);

	@Autowired
	private TPSManager tpsManager;

	public String generateRequestId(String requestType) {
		return requestType + "_" + UUID.randomUUID();
	}

	public void countTotalRequestPerType(String requestType) {
		count(requestType);
	}

	public void countTotalFailedRequestPerType(String requestType) {
		count(requestType + "_Fail");
	}

	/** Counts the response as a success of the type when its status is the success code, else as a failure. */
	public void checkBaseResponseValue(BaseResponse response, String requestType) {
		count(requestType + (ErrorCodes.SUCCESS.SUCCESS_CODE.equals(response.getStatusCode()) ? "_Success" : "_Fail"));
	}

	/**
	 * The request type of a request description such as "uri=/NTRAInterfaces/BlacklistIMEI"; the
	 * last part of the path where it names none.
	 */
	public String getRequestTypeFromURI(String uri) {
		String path = uri.substring(uri.lastIndexOf('/') + 1);
		Defines.RequestType requestType = PATH_REQUEST_TYPES.get(path);
		return requestType == null ? path : requestType.name();
	}

	public static String httpServletRequestToString(HttpServletRequest request) {
		return request.getMethod() + " " + request.getRequestURI() + " from " + request.getRemoteAddr();
	}

	private void count(String counter) {
		tpsManager.getTransactionSuccessFailCount().computeIfAbsent(counter, name -> new AtomicInteger()).incrementAndGet();
	}
}
