package com.nortera.util;

// Kakao app settings, set by UnityUtil.InstantiateKakao
public class C
{
	public static String CLIENT_ID;
	public static String CLIENT_SECRET;
	public static String CLIENT_REDIRECT_URI;
}
