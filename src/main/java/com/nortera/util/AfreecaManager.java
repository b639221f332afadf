/*
 * Wraps one Afreeca client for Unity behind a static instance that Init replaces on each call.
 * Until Init runs, instance is null, so calls such as instance.Login() throw. Each action hands
 * the client a listener bound to a Unity function name, and the listener forwards the answer JSON
 * as text.
 */
package com.nortera.util;

import android.app.Activity;

import com.afreecatv.sdk.Afreeca;

import org.json.JSONObject;

// Afreeca sign-in and Choco shop for Unity: each answer goes to Unity as JSON text
public class AfreecaManager
{
	public static AfreecaManager instance = null;
	private Afreeca afreeca;

	public static void Init(Activity activity, String clientId, String secret, boolean testMode)
	{
		instance = new AfreecaManager();
		instance.afreeca = new Afreeca(clientId, secret, testMode);
	}

	private static Afreeca.Listener toUnity(final String functionName)
	{
		return new Afreeca.Listener() {
			@Override
			public void onAnswer(JSONObject answer) {
				UnityUtil.UnitySendMessage(functionName, answer.toString());
			}
		};
	}

	public void Login()
	{
		afreeca.login(toUnity("afreecaLogin"));
	}

	public void UserInfo()
	{
		afreeca.userInfo(toUnity("afreecaUserInfo"));
	}

	public void Unregister()
	{
		// Unregister and Unauthorize both call signOut; only the Unity function that receives the
		// answer differs.
		afreeca.signOut(toUnity("afreecaUnregister"));
	}

	public void Unauthorize()
	{
		afreeca.signOut(toUnity("afreecaUnauthorize"));
	}

	public boolean isAuthorized()
	{
		return afreeca.isAuthorized();
	}

	public void ChocoShopOpen()
	{
		afreeca.openChocoShop(toUnity("afreecaChocoShop"));
	}
}
