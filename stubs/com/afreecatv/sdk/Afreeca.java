// Stand-in for the Afreeca TV SDK (com.afreecatv.sdk): login signs the device in; each call
// answers JSON, an error before sign-in; the Choco shop answers unpaid.
package com.afreecatv.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Afreeca {
	public interface Listener {
		void onAnswer(JSONObject answer);
	}

	private final String clientId;
	private String userId;

	public Afreeca(String clientId, String secret, boolean testMode) {
		this.clientId = clientId;
	}

	public boolean isAuthorized() {
		return userId != null;
	}

	public void login(Listener listener) {
		userId = UUID.randomUUID().toString();
		answer(listener, "user_id", userId);
	}

	public void userInfo(Listener listener) {
		answer(listener, "user_id", userId);
	}

	public void signOut(Listener listener) {
		String was = userId;
		userId = null;
		answer(listener, "client_id", was == null ? null : clientId);
	}

	public void openChocoShop(Listener listener) {
		answer(listener, "result", userId == null ? null : "NOT_PAID");
	}

	private void answer(Listener listener, String key, String value) {
		try {
			listener.onAnswer(value == null ? new JSONObject().put("error", "not logged in") : new JSONObject().put(key, value));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
