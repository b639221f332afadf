// Stand-in for Kakao's sign-in and messaging SDK (com.kakao.api.Kakao): login signs the device
// in; each call answers JSON on the main thread, an error before sign-in or to an empty receiver.
package com.kakao.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Kakao {
	public enum LogLevel { Release, Debug }

	public interface ResponseHandler {
		void onComplete(JSONObject result);

		void onError(JSONObject error);
	}

	private final String clientId;
	private final LogLevel logLevel;
	private String userId;

	public Kakao(String clientId, String clientSecret, String redirectUri, LogLevel logLevel) {
		this.clientId = clientId;
		this.logLevel = logLevel;
	}

	public boolean hasTokens() {
		return userId != null;
	}

	public void login(ResponseHandler handler) {
		userId = UUID.randomUUID().toString();
		answer(handler, "login", true, "user_id", userId);
	}

	public void localUser(ResponseHandler handler) {
		answer(handler, "localUser", hasTokens(), "user_id", userId);
	}

	public void friends(ResponseHandler handler) {
		answer(handler, "friends", hasTokens(), "friends", new JSONArray());
	}

	public void unregister(ResponseHandler handler) {
		logout(handler);
	}

	public void logout(ResponseHandler handler) {
		boolean signedIn = hasTokens();
		userId = null;
		answer(handler, "logout", signedIn, "client_id", clientId);
	}

	public void sendMessage(String receiverId, String message, byte[] image, String templateId, ResponseHandler handler) {
		answer(handler, "sendMessage", hasTokens() && receiverId.length() > 0, "receiver_id", receiverId);
	}

	private void answer(final ResponseHandler handler, final String call, final boolean ok, String key, Object value) {
		if (logLevel == LogLevel.Debug)
			Log.d("Kakao", call);
		final JSONObject json = new JSONObject();
		try {
			if (ok)
				json.put(key, value);
			else
				json.put("status", -500).put("message", hasTokens() ? "no receiver" : "not logged in");
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (ok)
					handler.onComplete(json);
				else
					handler.onError(json);
			}
		});
	}
}
