// Stand-in for T-Store's guide helpers (com.skplanet.dev.guide.helper): parses the billing
// answers with org.json; text that does not parse gives null.
package com.skplanet.dev.guide.helper;

import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;

import org.json.JSONException;
import org.json.JSONObject;

public class ConverterFactory {
	public static class Converter {
		public Response fromJson(String json) {
			try {
				JSONObject result = new JSONObject(json).getJSONObject("result");
				Response res = new Response();
				res.result.code = result.getString("code");
				res.result.message = result.optString("message");
				res.result.txid = result.optString("txid");
				res.result.receipt = result.optString("receipt");
				return res;
			} catch (JSONException e) {
				return null;
			}
		}

		public VerifyReceipt fromJson2VerifyReceipt(String json) {
			try {
				JSONObject o = new JSONObject(json);
				VerifyReceipt r = new VerifyReceipt();
				r.status = o.getInt("status");
				r.detail = o.optString("detail");
				return r;
			} catch (JSONException e) {
				return null;
			}
		}
	}

	public static Converter getConverter() {
		return new Converter();
	}
}
