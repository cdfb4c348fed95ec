package com.vallator.eir.core.defines;

/**
 * The status codes the services answer with. Each error code has its message, and each alarm its
 * MoM alarm message, in Messages.properties.
 */
public class ErrorCodes {

	public static class SUCCESS {
		public static final String SUCCESS_CODE = "00";
	}

	public static class ERROR {
		public static final Integer UNKNOWN_ERROR = 100;
		public static final Integer PARAMETER_IS_EMPTY_OR_NULL = 101;
		public static final Integer NOT_AUTHORIZED = 102;
		public static final Integer REQUEST_MAX_LIMIT_REACHED = 103;
		public static final Integer INVALID_IMEI = 104;
		public static final Integer INVALID_MSISDN = 105;
		public static final Integer INVALID_USERNAME_OR_PASS = 106;
		public static final Integer INVALID_IMSI = 107;
		public static final Integer INVALID_IMEISV = 108;
		public static final Integer HTTP_SERVER_UNREACHABLE = 109;
		public static final Integer PGW_SERVER_UNREACHABLE = 110;
		public static final Integer INVALID_SERVER_RESPONSE = 111;
		public static final Integer SERVER_DOWN = 112;
		public static final Integer HIGH_FAIL_RATE = 113;
	}
}
