// Stand-in for T-Store's in-app billing client (com.skplanet.dodo.IapPlugin). It answers unpaid
// (result code "9999") unless a test calls answerPaid(true); an empty appid gets an error.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String identifier, String code, String message);
	}

	private static boolean paid = false;
	private static int lastId = 0;

	public static void answerPaid(boolean yes) {
		paid = yes;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		return new IapPlugin();
	}

	public Bundle sendPaymentRequest(String request, RequestCallback callback) {
		return send(request, callback);
	}

	public Bundle sendCommandRequest(String request, RequestCallback callback) {
		return send(request, callback);
	}

	private Bundle send(String request, final RequestCallback callback) {
		final JSONObject answer = new JSONObject();
		final String id = "REQ_" + (++lastId);
		final String appid;
		try {
			JSONObject req = new JSONObject(request);
			JSONObject param = req.getJSONObject("param");
			appid = param.optString("appid");
			JSONObject result = new JSONObject().put("method", req.getString("method"));
			if (paid) {
				String txid = "TX_" + System.currentTimeMillis() + lastId;
				String receipt = txid + "|" + appid + "|" + param.optString("product_id");
				result.put("code", "0000").put("message", "paid").put("txid", txid)
						.put("receipt", Base64.encodeToString(receipt.getBytes(), Base64.NO_WRAP));
			} else {
				result.put("code", "9999").put("message", "not paid");
			}
			answer.put("result", result);
		} catch (JSONException e) {
			return null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (appid.length() == 0)
					callback.onError(id, "-1", "appid is empty");
				else
					callback.onResponse(new IapResponse(answer.toString()));
			}
		});
		Bundle bundle = new Bundle();
		bundle.putString("req.id", id);
		return bundle;
	}
}
