package com.vallator.eir.core.defines;

public class Defines {

	/**
	 * Every request the services count, log and send. The names ending in _add, _modify and
	 * _remove are the SOAP requests an operation sends for the plain type.
	 */
	public enum RequestType {
		tripletChangeRequest, msisdnInquiryRequest, loginRequest, blackListRequest, blackListRequest_add,
		blackListRequest_modify, blackListPairRequest, whiteListRequest, whiteListRequest_add,
		whiteListRequest_modify, whiteListPairRequest, whiteListPairRequest_add, whiteListPairRequest_remove,
		getStatusRequest, getImsiRequest, getImsiInfoRequest, getImsiInfoFromMsisdnRequest, postImsiListRequest
	}

	public enum ChangeTripletModificationType {
		add, replace
	}
}
