/*
 * Checks request objects against a table of mandatory fields per class, read by property name
 * through Spring's BeanWrapper, then checks the format of each field that has a pattern in
 * FORMATS. Two checks sit outside the tables: TripletChangeRequest's IMEISVBefore is checked only
 * when it has a value, and each item of a PostImsiListRequest has its IMSI and MSISDN checked,
 * with any error filed under imsiList. Errors are added to the Errors object rather than thrown,
 * so one pass can collect several.
 */
package com.vallator.eir.core.validator;

import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.models.BlacklistIMEIRequest;
import com.vallator.eir.core.models.BlacklistPairsRequest;
import com.vallator.eir.core.models.GetImsiInfoFromMsisdnRequest;
import com.vallator.eir.core.models.GetImsiInfoRequest;
import com.vallator.eir.core.models.GetImsiRequest;
import com.vallator.eir.core.models.GetStatusRequest;
import com.vallator.eir.core.models.MsisdnInquiryRequest;
import com.vallator.eir.core.models.PostImsiListRequest;
import com.vallator.eir.core.models.TripletChangeRequest;
import com.vallator.eir.core.models.WhitelistIMEIRequest;
import com.vallator.eir.core.models.WhitelistPairsRequest;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Rejects a request whose mandatory fields are missing (PARAMETER_IS_EMPTY_OR_NULL) or whose
 * fields are malformed (INVALID_IMEI, INVALID_IMSI, ...). Each error's code and default message
 * are the numeric error code.
 */
@Component
public class CustomValidator implements Validator {

	/**
	 * matches() needs the whole value to fit, so a 15 digit IMEI passes while "3534560123" (10
	 * digits) or one with a letter fails.
	 */
	private static final Pattern IMEI = Pattern.compile("\\d{14,15}");
	private static final Pattern IMEISV = Pattern.compile("\\d{16}");
	private static final Pattern IMSI = Pattern.compile("\\d{6,15}");
	/**
	 * Shared by the "MSISDN" and "msisdn" entries of FORMATS, so "2010" (4 digits) fails under
	 * either name.
	 */
	private static final Pattern MSISDN = Pattern.compile("\\d{8,15}");

	/** The pattern of each field that has one, and the code of a value that doesn't match it. */
	private static final Map<String, Object[]> FORMATS = Map.of("IMEI", new Object[] { IMEI, ErrorCodes.ERROR.INVALID_IMEI },
			"IMSI", new Object[] { IMSI, ErrorCodes.ERROR.INVALID_IMSI },
			"MSISDN", new Object[] { MSISDN, ErrorCodes.ERROR.INVALID_MSISDN },
			"msisdn", new Object[] { MSISDN, ErrorCodes.ERROR.INVALID_MSISDN },
			"IMEISVBefore", new Object[] { IMEISV, ErrorCodes.ERROR.INVALID_IMEISV },
			"IMEISVAfter", new Object[] { IMEISV, ErrorCodes.ERROR.INVALID_IMEISV });

	/** The mandatory fields of each request. */
	private static final Map<Class<?>, String[]> MANDATORY_FIELDS = Map.ofEntries(
			Map.entry(TripletChangeRequest.class, new String[] { "IMSI", "MSISDN", "IMEISVAfter", "tripletChangeType" }),
			Map.entry(BlacklistIMEIRequest.class, new String[] { "IMEI" }),
			Map.entry(WhitelistIMEIRequest.class, new String[] { "IMEI" }),
			Map.entry(GetStatusRequest.class, new String[] { "IMEI" }),
			Map.entry(GetImsiRequest.class, new String[] { "IMEI" }),
			Map.entry(BlacklistPairsRequest.class, new String[] { "IMEI", "IMSI" }),
			Map.entry(WhitelistPairsRequest.class, new String[] { "IMEI", "IMSI" }),
			Map.entry(GetImsiInfoRequest.class, new String[] { "IMSI" }),
			Map.entry(GetImsiInfoFromMsisdnRequest.class, new String[] { "MSISDN" }),
			Map.entry(MsisdnInquiryRequest.class, new String[] { "msisdn" }),
			Map.entry(PostImsiListRequest.class, new String[] { "imsiList" }));

	/**
	 * Only the exact classes keyed in MANDATORY_FIELDS are supported; a subclass of one doesn't
	 * match, because containsKey compares Class objects.
	 */
	@Override
	public boolean supports(Class<?> clazz) {
		return MANDATORY_FIELDS.containsKey(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		// Under JavaBeans naming a getter such as getIMEI gives the property "IMEI", since a name
		// starting with two capitals isn't lowercased, so the table's names must match the
		// getters.
		BeanWrapper request = PropertyAccessorFactory.forBeanPropertyAccess(target);
		for (String field : MANDATORY_FIELDS.get(target.getClass())) {
			Object value = request.getPropertyValue(field);
			// Null, "" and an empty collection all count as missing and get only the missing code,
			// never a format code; a value of spaces isn't missing and fails its pattern instead.
			if (value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty()) {
				reject(errors, field, ErrorCodes.ERROR.PARAMETER_IS_EMPTY_OR_NULL);
			} else if (FORMATS.containsKey(field)) {
				// Fields without an entry in FORMATS, such as tripletChangeType and imsiList, are
				// only checked for presence.
				checkFormat(errors, field, field, value);
			}
		}
		// IMEISVBefore isn't in the mandatory list, so null or "" passes, and any other value must
		// be 16 digits.
		if (target instanceof TripletChangeRequest) {
			String imeisvBefore = ((TripletChangeRequest) target).getIMEISVBefore();
			if (imeisvBefore != null && !imeisvBefore.isEmpty()) {
				checkFormat(errors, "IMEISVBefore", "IMEISVBefore", imeisvBefore);
			}
		}
		// A null list has already been rejected as missing in the loop; this guard only stops that
		// case from iterating, and an empty list adds nothing here.
		if (target instanceof PostImsiListRequest && ((PostImsiListRequest) target).getImsiList() != null) {
			for (PostImsiListRequest.Imsi imsi : ((PostImsiListRequest) target).getImsiList()) {
				// Errors go on the field imsiList but use the IMSI and MSISDN patterns, so two bad
				// values in the list give two errors on the same field.
				checkFormat(errors, "imsiList", "IMSI", imsi.getIMSI());
				checkFormat(errors, "imsiList", "MSISDN", imsi.getMSISDN());
			}
		}
	}

	/** Rejects the field when its value doesn't match the format named. */
	private void checkFormat(Errors errors, String field, String format, Object value) {
		// Non-String values are matched by their toString form.
		Object[] patternAndCode = FORMATS.get(format);
		// Here null is a format error, which matters for list items that the mandatory loop never
		// reads.
		if (value == null || !((Pattern) patternAndCode[0]).matcher(value.toString()).matches()) {
			reject(errors, field, (Integer) patternAndCode[1]);
		}
	}

	/**
	 * The numeric code goes in as both the error code and the default message, so a caller can
	 * read the code back from either.
	 */
	private void reject(Errors errors, String field, Integer code) {
		errors.rejectValue(field, code.toString(), code.toString());
	}
}
