/*
 * Posts to "/exchange" with the product number and reports the answer to the listener.
 */
package com.rentanix.adlib.exad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdLoader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class ExchangeAdLoader extends AdLoader {

	public ExchangeAdListener listener;

	public ExchangeAdLoader(Context context) {
		super(context);
	}

	// prod 1: banner, 2: interstitial
	public final void requestAd(int prod) {
		post("/exchange", new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// An answer with what 0, or one arriving with no listener set, is dropped without
				// any callback.
				if (msg.what == 0 || listener == null)
					return;
				JSONObject data = dataOf(msg);
				// Data with an "ad" key calls onAdsLoaded; otherwise what 1 gives error 300 and
				// any other non-zero what gives 200.
				if (data != null && data.has("ad"))
					listener.onAdsLoaded(data.optString("ad"), data.optString("type"));
				else
					listener.onError(msg.what == 1 ? 300 : 200);
			}
		}, new BasicNameValuePair("prod", String.valueOf(prod)));
	}
}
