/*
 * Wraps a Kakao client for Unity. The constructor reads the Kakao settings from C, and each call
 * hands the client a handler bound to a Unity function name. That handler sends the JSON answer as
 * text for both success and error.
 */
package com.nortera.util;

import android.app.Activity;

import com.kakao.api.Kakao;

import org.json.JSONObject;

// Kakao client for Unity: each answer goes to Unity as JSON text
public class KakaoBridge
{
	private Kakao kakao;

	public KakaoBridge(Activity activity, Kakao.LogLevel logLevel)
	{
		// C's fields are read only here, so they must be set before construction; later changes do
		// not reach this client.
		kakao = new Kakao(C.CLIENT_ID, C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI, logLevel);
	}

	/**
	 * Success and error go to the same Unity function, so Unity can tell them apart only by the
	 * JSON content.
	 */
	private static Kakao.ResponseHandler toUnity(final String functionName)
	{
		return new Kakao.ResponseHandler() {
			@Override
			public void onComplete(JSONObject result) {
				UnityUtil.UnitySendMessage(functionName, result.toString());
			}

			@Override
			public void onError(JSONObject error) {
				UnityUtil.UnitySendMessage(functionName, error.toString());
			}
		};
	}

	public boolean IsValid()
	{
		return kakao.hasTokens();
	}

	public void Login()
	{
		kakao.login(toUnity("kakaoLogin"));
	}

	public void MyInfo()
	{
		kakao.localUser(toUnity("kakaoMyInfo"));
	}

	public void GetFriends()
	{
		kakao.friends(toUnity("kakaoFriends"));
	}

	public void UnRegist()
	{
		kakao.unregister(toUnity("kakaoUnregister"));
	}

	public void Logout()
	{
		kakao.logout(toUnity("kakaoLogout"));
	}

	public void SendMessage(String userID, String msg)
	{
		kakao.sendMessage(userID, msg, null, null, toUnity("kakaoSendMessage"));
	}

	public void SendImageMessage(String userID, String msg, byte[] image, String templateID)
	{
		kakao.sendMessage(userID, msg, image, templateID, toUnity("kakaoSendMessage"));
	}

	public void SendImageInvite(String userID, String msg, String templateID)
	{
		// Same call as SendMessage with no image but with a template; the answer goes to
		// "kakaoInvite", not "kakaoSendMessage".
		kakao.sendMessage(userID, msg, null, templateID, toUnity("kakaoInvite"));
	}
}
