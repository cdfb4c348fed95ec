package com.vallator.eir.core.models;

import com.vallator.eir.core.defines.Defines;

import lombok.Data;

/**
 * A subscriber's changed triplet (IMSI, MSISDN, IMEISV) as sent to NTRA.
 */
@Data
public class TripletChangeRequest {

	private String IMSI;
	private String MSISDN;
	private String IMEISVBefore;
	private String IMEISVAfter;
	private Defines.ChangeTripletModificationType tripletChangeType;
}
