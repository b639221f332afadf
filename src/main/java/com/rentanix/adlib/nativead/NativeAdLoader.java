/*
 * Posts to "/native" and turns the answer's first ad into a NativeAdItem for the listener.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdLoader;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;

public final class NativeAdLoader extends AdLoader {

	public NativeAdListener listener;

	public NativeAdLoader(Context context) {
		super(context);
	}

	public final void requestAd() {
		post("/native", new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				// An answer with what 0, or one arriving with no listener set, is dropped without
				// any callback.
				if (msg.what == 0 || listener == null)
					return;
				NativeAdItem item = null;
				try {
					// Any failure, such as no data, no "ads" array or an empty one, leaves item
					// null, which leads to onError.
					item = new NativeAdItem(dataOf(msg).getJSONArray("ads").getJSONObject(0));
				} catch (Exception e) {
				}
				if (item != null)
					listener.onAdsLoaded(item);
				else
					listener.onError(msg.what == 1 ? 300 : 200);
			}
		});
	}
}
