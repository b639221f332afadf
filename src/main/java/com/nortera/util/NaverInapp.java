/*
 * Runs a Naver in-app payment in its own activity. InitAppCode and the static InappCode and
 * InappPrice must be set before the activity starts, because onCreate reads them. The answer goes
 * to Unity's "PurchaseComplete" and the activity then closes itself.
 */
package com.nortera.util;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.appstore.iap.NaverIap;

import org.json.JSONObject;

// Naver in-app payment of InappCode at InappPrice; the answer goes to Unity as PurchaseComplete
public class NaverInapp extends Activity
{
	public static String InappCode;
	public static int InappPrice;
	private static String AppCode;
	private static String IapKey;

	public static void InitAppCode(String appcode, String iapkey)
	{
		AppCode = appcode;
		IapKey = iapkey;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new NaverIap(AppCode, IapKey).requestPayment(InappCode, InappPrice, new NaverIap.Listener() {
			@Override
			public void onAnswer(JSONObject answer) {
				UnityUtil.UnitySendMessage("PurchaseComplete", answer.toString());
				// Finishing on the answer returns control to the activity below, for success and
				// failure alike.
				finish();
			}
		});
	}
}
