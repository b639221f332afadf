// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: a message to a game object
// is logged as "gameObject.method: param" under the tag "Unity".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.i("Unity", gameObject + "." + method + ": " + param);
	}
}
