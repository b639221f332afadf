// Stand-in for the TNK ad SDK (com.tnkfactory.ad): the session starts at once, its ad list is a
// plain dialog with no ads and close and exit buttons, and the user has 0 points.
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class TnkSession {
	public interface Listener {
		void onAnswer(int value);
	}

	public static final int CLOSE = 0, EXIT = 1;

	private static void answer(final Listener listener, final int value) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAnswer(value);
			}
		});
	}

	public static void init(Activity activity, boolean testMode, Listener ready) {
		answer(ready, 0);
	}

	public static void showAdList(Activity activity, String title, final Listener closed) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage("no ads")
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closed.onAnswer(CLOSE);
					}
				}).setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						closed.onAnswer(EXIT);
					}
				}).show();
	}

	public static void queryPoint(Activity activity, Listener points) {
		answer(points, 0);
	}
}
