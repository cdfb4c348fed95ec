/*
 * Runs CustomValidator directly against a BeanPropertyBindingResult and compares its errors as
 * "field=code" strings, covering missing values, malformed values, the optional IMEISVBefore and
 * the items of an IMSI list.
 */
package com.vallator.eir.core.validator;

import static org.assertj.core.api.Assertions.assertThat;

import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.models.BlacklistIMEIRequest;
import com.vallator.eir.core.models.PostImsiListRequest;
import com.vallator.eir.core.models.TripletChangeRequest;
import com.vallator.eir.core.models.WhitelistPairsRequest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;

class CustomValidatorTest {

	private final CustomValidator validator = new CustomValidator();

	private List<String> codes(Object request) {
		Errors errors = new BeanPropertyBindingResult(request, "request");
		validator.validate(request, errors);
		// The default message is the numeric code, so each entry reads like "IMEI=104".
		return errors.getFieldErrors().stream().map(error -> error.getField() + "=" + error.getDefaultMessage())
				.collect(Collectors.toList());
	}

	/**
	 * A request that passes: a 15 digit IMSI, a 12 digit MSISDN and two 16 digit IMEISVs.
	 */
	private TripletChangeRequest triplet() {
		TripletChangeRequest request = new TripletChangeRequest();
		request.setIMSI("602021234567890");
		request.setMSISDN("201001234567");
		request.setIMEISVBefore("3534560123456701");
		request.setIMEISVAfter("3534560123456702");
		request.setTripletChangeType(Defines.ChangeTripletModificationType.replace);
		return request;
	}

	@Test
	void tripletChangeNeedsEachValueWellFormed() {
		assertThat(codes(triplet())).isEmpty();
		TripletChangeRequest request = triplet();
		request.setMSISDN(null);
		request.setTripletChangeType(null);
		// The order follows the validator's mandatory list for this class, where MSISDN comes
		// before tripletChangeType.
		assertThat(codes(request)).containsExactly("MSISDN=101", "tripletChangeType=101");
		request = triplet();
		// The values are 5 digits, 15 digits plus a letter, and 17 digits, each outside its
		// pattern.
		request.setIMEISVBefore("35345");
		request.setIMEISVAfter("353456012345670x");
		request.setIMSI("60202123456789012");
		// Any order is allowed, since IMEISVBefore is checked after the mandatory loop.
		assertThat(codes(request)).containsExactlyInAnyOrder("IMEISVBefore=108", "IMEISVAfter=108", "IMSI=107");
		request = triplet();
		request.setIMEISVBefore(null);
		// A null IMEISVBefore is skipped, not rejected.
		assertThat(codes(request)).isEmpty();
	}

	@Test
	void listRequestsNeedWellFormedImeiAndImsi() {
		BlacklistIMEIRequest blacklist = new BlacklistIMEIRequest();
		assertThat(codes(blacklist)).containsExactly("IMEI=101");
		blacklist.setIMEI("3534560123");
		// 10 digits is below the 14 an IMEI needs.
		assertThat(codes(blacklist)).containsExactly("IMEI=104");
		WhitelistPairsRequest pair = new WhitelistPairsRequest();
		pair.setIMEI("353456012345670");
		pair.setIMSI("");
		// An empty IMSI counts as missing (101), not as malformed.
		assertThat(codes(pair)).containsExactly("IMSI=101");
	}

	@Test
	void imsiListNeedsItemsEachWellFormed() {
		PostImsiListRequest request = new PostImsiListRequest();
		request.setImsiList(List.of());
		// An empty list counts as missing.
		assertThat(codes(request)).containsExactly("imsiList=101");
		PostImsiListRequest.Imsi imsi = new PostImsiListRequest.Imsi();
		imsi.setIMSI("602021234567890");
		imsi.setMSISDN("2010");
		request.setImsiList(List.of(imsi));
		// The IMSI is well formed but "2010" has 4 digits, fewer than the 8 an MSISDN needs, so
		// there is one error, filed under imsiList.
		assertThat(codes(request)).containsExactly("imsiList=105");
	}
}
