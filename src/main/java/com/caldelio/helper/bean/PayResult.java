/*
 * Copies the three keys out of the payment result map; the getters return them unchanged.
 */
package com.caldelio.helper.bean;

import java.util.Map;

/** An Alipay payment's result map: resultStatus ("9000" paid), result and memo. */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(Map<String, String> rawResult) {
		// A null map leaves all three fields null.
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
