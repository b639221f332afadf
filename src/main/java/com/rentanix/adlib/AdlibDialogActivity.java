/*
 * Shows an interstitial full-window in a WebView, with an X button over its top-right corner that
 * finishes the activity. "isFull" hides the status bar. "backSec" sets when the back key may close
 * the ad; without it, only the X button can.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Shows an interstitial: the extra "viewKey" (a pak's path, else a URL) in a WebView.
 */
public final class AdlibDialogActivity extends Activity {

	// the back key closes the ad only from this time on (-1: never)
	private long backAllowedAt = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// Android requires window features to be requested before setContentView, which runs at
		// the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (intent.getBooleanExtra("isFull", false))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The extra is added to the current millisecond time as is; with no extra, backAllowedAt
		// stays -1.
		if (intent.hasExtra("backSec"))
			backAllowedAt = System.currentTimeMillis() + intent.getIntExtra("backSec", 0);

		String viewKey = intent.getStringExtra("viewKey");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(viewKey.startsWith("/") ? "file://" + viewKey : viewKey);

		Button close = new Button(this);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FrameLayout layout = new FrameLayout(this);
		layout.addView(webView);
		// Added after the WebView, so the button is drawn on top of it.
		layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		// Before the allowed time, or when it is -1, the key press is swallowed.
		if (backAllowedAt >= 0 && System.currentTimeMillis() >= backAllowedAt)
			super.onBackPressed();
	}
}
