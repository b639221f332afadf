/*
 * Builds {"method": "request_purchase", "param": {appid, product_id, product_name, tid, bpinfo}}
 * as JSON text, returning null if org.json throws.
 */
package com.nortera.util;

import org.json.JSONException;
import org.json.JSONObject;

// T-Store payment request, as IapPlugin reads it
public class PaymentRequestUtil
{
	public String makePaymentRequest(String appid, String pid, String pname, String tid, String bpinfo)
	{
		try {
			JSONObject param = new JSONObject().put("appid", appid).put("product_id", pid)
					.put("product_name", pname).put("tid", tid).put("bpinfo", bpinfo);
			return new JSONObject().put("method", "request_purchase").put("param", param).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
