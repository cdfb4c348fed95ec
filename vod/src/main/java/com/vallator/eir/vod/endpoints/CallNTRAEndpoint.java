/*
 * Handles the SOAP trigger payload as a Spring WS endpoint and answers it with a true or false
 * SetSubscriberDetailsResponse. The trigger is first flattened into a TripletChangeRequest, which
 * holds the IMSI taken from the DN, the IMEISV change type with its before and after values, and
 * the MSISDN. That request is then checked by the custom validator. A valid request is posted
 * through MainService. Failures are turned into status codes, and some of them also raise an
 * alarm. Every response that comes out of toTriggerResponse also bumps the TPS success or fail
 * counter.
 */
package com.vallator.eir.vod.endpoints;

import com.cyrirel.pgw.trigger.Attribute;
import com.cyrirel.pgw.trigger.SetSubscriberDetailsResponse;
import com.cyrirel.pgw.trigger.Trigger;
import com.vallator.eir.core.annotations.FullStack;
import com.vallator.eir.core.annotations.TrackTime;
import com.vallator.eir.core.cache.MessagesCache;
import com.vallator.eir.core.defines.Defines;
import com.vallator.eir.core.defines.ErrorCodes;
import com.vallator.eir.core.exceptions.EIRException;
import com.vallator.eir.core.logger.EIRLogger;
import com.vallator.eir.core.managers.MomAlarmManager;
import com.vallator.eir.core.managers.TPSManager;
import com.vallator.eir.core.models.BaseResponse;
import com.vallator.eir.core.models.TripletChangeRequest;
import com.vallator.eir.core.services.MainService;
import com.vallator.eir.core.validator.CustomValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.ws.server.endpoint.annotation.Endpoint;
import org.springframework.ws.server.endpoint.annotation.PayloadRoot;
import org.springframework.ws.server.endpoint.annotation.RequestPayload;
import org.springframework.ws.server.endpoint.annotation.ResponsePayload;

@Endpoint
public class CallNTRAEndpoint {

	@Autowired
	MessagesCache messagesCache;

	@Autowired
	CustomValidator customValidator;

	@Autowired
	MainService mainService;
	
	@Autowired
	private TPSManager tpsManager;

	@Autowired
	MomAlarmManager momAlarmManager;

	@PayloadRoot(namespace = "http://www.cyrirel.com/pgw/trigger", localPart = "trigger")
	@ResponsePayload
	@TrackTime
	public SetSubscriberDetailsResponse callNTRA(@RequestPayload Trigger request) throws EIRException {
		EIRLogger.info("Start callNTRA");
		// Conversion runs before validation, because the validator checks the flattened fields and
		// not the raw trigger.
		TripletChangeRequest tripletChangeRequest = this.toTripletChangeRequest(request);
		EIRLogger.debug("Received triplet change request : " + tripletChangeRequest.toString());

		BaseResponse httpResponse = new BaseResponse();

		// validate input request
		Errors errors = new BeanPropertyBindingResult(tripletChangeRequest, TripletChangeRequest.class.getName());
		customValidator.validate(tripletChangeRequest, errors);
		if (errors.hasErrors()) {
			StringBuilder str = new StringBuilder("Triplet change request is not valid with the following errors | ");
			List<ObjectError> allErrors = errors.getAllErrors();
			for (ObjectError error : allErrors) {
				// Each validator error code is passed to Integer.parseInt, so the codes must be
				// numeric strings or a NumberFormatException escapes the method.
				str.append("status code : "
						+ error.getCode() + " and description : "
						+ messagesCache.getErrorMsg(Integer.parseInt(error.getCode())) + ", ");
			}
			EIRLogger.debug(str.toString());
			// However many errors there are, the caller only sees the PARAMETER_IS_EMPTY_OR_NULL
			// status.
			httpResponse.setStatusCode(ErrorCodes.ERROR.PARAMETER_IS_EMPTY_OR_NULL.toString());
			httpResponse.setStatusDescription(messagesCache.getErrorMsg(ErrorCodes.ERROR.PARAMETER_IS_EMPTY_OR_NULL));

			return this.toTriggerResponse(httpResponse);
		} else {
			EIRLogger.debug("Triplet change request validated successfully");

			// If the call throws, the BaseResponse built earlier is kept and its status fields are
			// filled in by the catch blocks below.
			try {
				// send http request
				httpResponse = mainService.sendHTTPPostRequest(tripletChangeRequest,
						Defines.RequestType.tripletChangeRequest);
			} catch (EIRException e) {
				EIRLogger.error("encountered exception while sending http request.", e);
				httpResponse.setStatusCode(e.getErrorCode().toString());
				httpResponse.setStatusDescription(messagesCache.getErrorMsg(e.getErrorCode()));
				// An alarm is raised only when a non-empty alarm message is configured for the
				// exception's error code.
				if (!"".equals(messagesCache.getMomAlarmMsg(e.getErrorCode()))) {

					EIRLogger.debug("Start put in Mom alarm queue");
					momAlarmManager.putMomAlarmModel(e, "tripletChangeRequest");
				} else {
					EIRLogger.debug("It's not a Mom Error " + e.getErrorCode());
				}
			} catch (final Throwable e) {
				// Any other failure is reported as UNKNOWN_ERROR and always raises an alarm.
				EIRLogger.error("encountered exception while sending http request.", e);
				httpResponse.setStatusCode(ErrorCodes.ERROR.UNKNOWN_ERROR.toString());
				httpResponse.setStatusDescription(messagesCache.getErrorMsg(ErrorCodes.ERROR.UNKNOWN_ERROR));

				// put in mom alarm queue
				momAlarmManager.putMomAlarmModel(e, "tripletChangeRequest");

			}

			EIRLogger.debug("Received http response with status code = " + httpResponse.getStatusCode()
					+ " and status description " + httpResponse.getStatusDescription());
			return this.toTriggerResponse(httpResponse);
		}
	}

	@FullStack
	private TripletChangeRequest toTripletChangeRequest(Trigger triggerRequest) {
		TripletChangeRequest tripletChangeRequest = new TripletChangeRequest();
		// Both getObject() and getDN() are dereferenced here, so a trigger without them fails
		// before validation runs.
		tripletChangeRequest.setIMSI(this.getImsiFromDn(triggerRequest.getObject().getDN()));

		List<Attribute> objAttributes = triggerRequest.getObject().getAttribute();
		// If an attribute name repeats, the later one overwrites the earlier. Names other than the
		// two cases are ignored, and a null name makes the switch throw.
		for (Attribute dnAttribute : objAttributes) {
			switch (dnAttribute.getName()) {
			case "IMEISV":
				// A modification that is neither add nor replace leaves the change type unset, but
				// the before and after values are still copied.
				if (dnAttribute.getModification().equalsIgnoreCase(Defines.ChangeTripletModificationType.add.name())) {
					tripletChangeRequest.setTripletChangeType(Defines.ChangeTripletModificationType.add);
				} else if (dnAttribute.getModification()
						.equalsIgnoreCase(Defines.ChangeTripletModificationType.replace.name())) {
					tripletChangeRequest.setTripletChangeType(Defines.ChangeTripletModificationType.replace);
				}
				tripletChangeRequest.setIMEISVBefore(dnAttribute.getBeforeValue());
				tripletChangeRequest.setIMEISVAfter(dnAttribute.getAfterValue());
				break;
			case "basicMsisdn":
				tripletChangeRequest.setMSISDN(dnAttribute.getCurrentValue());
			}
		}
		return tripletChangeRequest;
	}

	/**
	 * Parses DN and returns IMSI number
	 * 
	 * @param dn
	 *            DN containing IMSI
	 * @return IMSI number
	 */
	@FullStack
	private String getImsiFromDn(String dn) {
		// For example, "imsi=602011234,ou=subs" splits into "imsi=602011234" and "ou=subs". The
		// first part matches, and substring(5) drops "imsi" plus one separator character, giving
		// "602011234".
		String[] dnAttributes = dn.split(",");
		for (String dnAttribute : dnAttributes) {
			// The match is case-sensitive and allows no leading space, so a part such as "
			// imsi=..." is not matched.
			if (dnAttribute.startsWith("imsi")) {
				return dnAttribute.substring("imsi".length() + 1);
			}
		}
		// With no imsi part the IMSI stays null, and the validator then decides whether that is
		// acceptable.
		return null;
	}

	/**
	 * Converts the HTTP response into a SetSubscriberDetailsResponse, which is
	 * successful only when the status code is "00".
	 * 
	 * @param httpResponse
	 *            response of the HTTP request
	 * @return SetSubscriberDetailsResponse
	 */
	@FullStack
	private SetSubscriberDetailsResponse toTriggerResponse(BaseResponse httpResponse) {
		SetSubscriberDetailsResponse response = new SetSubscriberDetailsResponse();
		// A null or empty status code, or any code other than the success code, gives false.
		if (httpResponse.getStatusCode() != null && !httpResponse.getStatusCode().isEmpty()
				&& ErrorCodes.SUCCESS.SUCCESS_CODE.equalsIgnoreCase(httpResponse.getStatusCode()))
			response.setSetSubscriberDetailsReturn(true);
		else
			response.setSetSubscriberDetailsReturn(false);

		// The counter is updated for validation failures too, since that path also returns through
		// here.
		this.updateTpsCounter(response);
		return response;
	}

	
	@FullStack
	private void updateTpsCounter(SetSubscriberDetailsResponse resp){
		// Both counter keys, the request type followed by "_Success" or "_Fail", must already be
		// in the map. Otherwise the increment throws.
		if (resp.isSetSubscriberDetailsReturn()) {
			tpsManager.getTransactionSuccessFailCount().get(Defines.RequestType.tripletChangeRequest + "_Success").getAndIncrement();
		} else {
			tpsManager.getTransactionSuccessFailCount().get(Defines.RequestType.tripletChangeRequest + "_Fail").getAndIncrement();
		}
	}

}
