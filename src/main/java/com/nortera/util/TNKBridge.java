/*
 * Starts a TNK session when constructed, in test mode unless isRelease is true. requestCommand
 * maps Unity's command numbers to showing the ad list or asking for the user's points, and sends
 * results back to Unity.
 */
package com.nortera.util;

import android.app.Activity;

import com.tnkfactory.ad.TnkSession;

// TNK ads for Unity: the ad list and the user's points
public class TNKBridge
{
	private Activity mActivity;
	private boolean mInitComplete = false;

	public TNKBridge(Activity activity, boolean isRelease)
	{
		mActivity = activity;
		TnkSession.init(activity, !isRelease, new TnkSession.Listener() {
			@Override
			public void onAnswer(int value) {
				// Any answer to init sets the flag, whatever its value.
				mInitComplete = true;
			}
		});
	}

	public boolean isInitComplete()
	{
		return mInitComplete;
	}

	public void showCpcAdList(final String title, final boolean quit)
	{
		// Posted to the activity's UI thread, so this method returns before the list appears.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TnkSession.showAdList(mActivity, title, new TnkSession.Listener() {
					@Override
					public void onAnswer(int button) {
						// Quitting is passed to Unity only when quit was asked for and the user
						// pressed TNK's exit button.
						if (quit && button == TnkSession.EXIT)
							UnityUtil.UnitySendMessage("androidAppQuit", "param");
					}
				});
			}
		});
	}

	public void requestCommand(int cmd, String param)
	{
		switch (cmd)
		{
		// Command 1 uses param as the list title and never asks Unity to quit.
		case 1: showCpcAdList(param, false); break;
		case 2:
			// Command 2 ignores param; the points arrive later through the listener, as decimal
			// text.
			TnkSession.queryPoint(mActivity, new TnkSession.Listener() {
				@Override
				public void onAnswer(int point) {
					UnityUtil.UnitySendMessage("tnkPoint", String.valueOf(point));
				}
			});
			break;
		// Any other command is only written to the debug log.
		default: UnityUtil.PrintDebug("tnkADCmd : " + cmd + " " + param); break;
		}
	}
}
