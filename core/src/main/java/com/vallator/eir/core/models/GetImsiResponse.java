package com.vallator.eir.core.models;

import java.util.Comparator;
import java.util.List;

import lombok.Data;

/**
 * The IMSIs an IMEI was seen with, each with the time it was seen.
 */
@Data
public class GetImsiResponse {

	private List<ImsiHistory> IMSIHistoryList;

	public void sortIMSIHistoryListByTimestamp() {
		IMSIHistoryList.sort(Comparator.comparingLong(ImsiHistory::getTimestamp));
	}

	@Data
	public static class ImsiHistory {
		private String IMSI;
		private long timestamp;
	}
}
