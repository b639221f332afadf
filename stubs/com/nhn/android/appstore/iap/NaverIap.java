// Stand-in for Naver App Store's in-app billing SDK (com.nhn.android.appstore.iap): a payment
// answers unpaid unless a test calls answerPaid(true).
package com.nhn.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverIap {
	public interface Listener {
		void onAnswer(JSONObject answer);
	}

	private static boolean paid = false;

	public static void answerPaid(boolean yes) {
		paid = yes;
	}

	private final String appCode;

	public NaverIap(String appCode, String iapKey) {
		this.appCode = appCode;
	}

	public void requestPayment(String productCode, int price, Listener listener) {
		try {
			JSONObject answer = new JSONObject().put("appCode", appCode).put("productCode", productCode).put("price", price)
					.put("result", paid ? "PAID" : "NOT_PAID");
			if (paid)
				answer.put("paymentSeq", "NP_" + System.currentTimeMillis());
			listener.onAnswer(answer);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
