package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.http.HttpRequestTask;
import com.rentanix.adlib.platform.AdListProvider;
import com.rentanix.adlib.util.LogUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Base of the native, exchange and gapping loaders.
 */
public abstract class AdLoader {

	protected Context context;
	public String mediaKey;
	// 0 live, 1 test
	public int requestAdMode;
	public boolean dialogMode;

	protected AdLoader(Context context) {
		this.context = context;
	}

	/**
	 * Posts the basic params, key and mode (and extra) to the ad server's url + path.
	 */
	protected final void post(String path, Handler handler, NameValuePair... extra) {
		// The server receives the basic params, then key and mode, then each extra pair in the
		// order given.
		List<NameValuePair> params = AdListProvider.getInstance().getBasicParams(context);
		params.add(new BasicNameValuePair("key", mediaKey));
		params.add(new BasicNameValuePair("mode", String.valueOf(requestAdMode)));
		for (NameValuePair p : extra)
			params.add(p);
		send(path, params, handler);
	}

	/**
	 * Posts params to the ad server's url + path; the answer goes to handler.
	 */
	public static void send(String path, List<NameValuePair> params, Handler handler) {
		// Any failure while building the UTF-8 form or enqueueing is only logged. No exception
		// reaches the caller, so a failed send looks the same as a sent one.
		try {
			new HttpRequestTask(handler).enqueue(AdlibConfig.getInstance().getValue("url") + path,
					new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (Exception e) {
			LogUtil.getInstance().error(AdLoader.class, e);
		}
	}

	/**
	 * The answer's "data" when its result is "0", else null.
	 */
	public static JSONObject dataOf(Message msg) {
		try {
			// msg.obj must be the answer as a String. A non-String obj, bad JSON, a missing
			// "result" or a missing "data" all end in null, the same as a result other than "0".
			JSONObject answer = new JSONObject((String) msg.obj);
			if (answer.getString("result").equals("0"))
				return answer.getJSONObject("data");
		} catch (Exception e) {
		}
		return null;
	}
}
