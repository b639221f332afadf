/*
 * Builds {"method": method, "param": {"appid", "product_id", "cancel_flag"}} as JSON text, and
 * returns null if org.json throws.
 */
package com.nortera.util;

import org.json.JSONException;
import org.json.JSONObject;

// T-Store command request, as IapPlugin reads it
public class CommandRequestUtil
{
	public String makeCommandRequest(String appid, String productid, String method, int cancel_flag)
	{
		try {
			JSONObject param = new JSONObject().put("appid", appid).put("product_id", productid)
					.put("cancel_flag", cancel_flag);
			return new JSONObject().put("method", method).put("param", param).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
