/*
 * Shows a URL in a full-screen, transparent, untitled Dialog holding a WebView, a close button and
 * an optional checkbox, all placed with FrameLayout margins. The constructor fixes the checkbox
 * strip height; CreateWebView then builds everything on the UI thread, and SetVisibleWebView makes
 * the view visible. webViewDialog stays non-null from creation until the back key or close button
 * closes it; UnityUtil reads this through isActiveUI. Both close paths destroy the WebView and
 * report setWebViewClose to Unity.
 */
package com.nortera.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

public class WebViewUI
{
	private Dialog webViewDialog;
	
	private WebView mWebView;
		
	/**
	 * One ninth of the screen height in pixels; for example, a 1920-pixel-tall screen gives 213
	 * after integer division.
	 */
	private int checkBoxHeight = 0;
	/**
	 * Kept for the life of this instance, so a reused WebViewUI opens its next checkbox already
	 * set to the last choice.
	 */
	private boolean m_bCheckBoxCheck = false;
	
	
	public WebViewUI( Activity _activity )
	{		
		DisplayMetrics metrics = new DisplayMetrics();
		
		_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);		
					
		int ScreenHeight = metrics.heightPixels;		
		checkBoxHeight = ScreenHeight /9;		
	}
	
	public boolean isActiveUI()
	{
		return ( webViewDialog != null ); 
	}
	
	
	/**
	 * Expects mWebView to have been created by an earlier CreateWebView runnable.
	 */
	public void SetVisibleWebView( Activity _activity )
	{		
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWebView.setVisibility( View.VISIBLE );
			}
		});
	}
	
	/**
	 * All sizes are in pixels, and the dialog content is laid out from its top-left corner.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void CreateWebView( final Activity _activity, 
								final String url, 
								final int nWid, 
								final int nHei,
								final String closeBtnName 
								,final int btnWid
								,final int btnHei
								, final boolean bCheckBoxShow)
	{			
		_activity.runOnUiThread(new Runnable() {						
			@Override
			public void run() {			
								
				mWebView = new WebView( _activity );
				
				
				WebSettings webSettings = mWebView.getSettings();
	            // Passwords and form data are not saved, while JavaScript is allowed to run.
	            webSettings.setSavePassword(false);
	            webSettings.setSaveFormData(false);
	            webSettings.setJavaScriptEnabled(true);
	            
	            // 5.x 이상: 혼합 콘텐츠와 서드파티 쿠키 허용
	            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	            {
	                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); 
	                CookieManager cookieManager = CookieManager.getInstance();
	                cookieManager.setAcceptCookie(true);
	                cookieManager.setAcceptThirdPartyCookies(mWebView, true);
	            }    
	            
	            // When the checkbox is shown, the web view is shortened by the strip height. For
	            // example, nHei 1000 with a strip of 213 gives 787, and the checkbox then starts
	            // at top margin 787.
	            FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams( nWid , nHei - (bCheckBoxShow ? checkBoxHeight : 0) );
				
				webViewParams.topMargin = 0;
				webViewParams.leftMargin = 0;
				
				mWebView.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
								
				mWebView.loadUrl(url);				
				
				// Keeps link navigation inside this WebView rather than handing it to another app.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return false;
					}
				});				
				
				mWebView.setLayoutParams(webViewParams);
				
				// Back first steps back through page history; once there is none, it closes the
				// dialog and reports "close". Returning true consumes every key, so no key reaches
				// the default dialog handling.
				webViewDialog = new Dialog( _activity ) { 
					@Override public boolean onKeyDown(int keyCode, KeyEvent event) { 
						
						if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && webViewDialog != null ) 
						{
							if( mWebView.canGoBack() )
								mWebView.goBack();
							else
							{
								webViewDialog.dismiss();
								webViewDialog = null;
								mWebView.destroy();
								
								UnityUtil.UnitySendMessage( "setWebViewClose" , "close");							
							}
						}
						return true; 
					} 
				};

				// The no-title feature must be requested before any content is added to the
				// dialog.
				webViewDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
				webViewDialog.getWindow().setGravity( Gravity.CENTER );
				webViewDialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
				webViewDialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
				
				Button closeButton = new Button( webViewDialog.getContext() );				
				
				// Looks the close image up by drawable name; an unknown name resolves to id 0,
				// leaving the button without a background.
				int resId = _activity.getResources().getIdentifier( closeBtnName , "drawable",  _activity.getPackageName() );				
				closeButton.setBackgroundResource( resId  );
								
				FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams( btnWid, btnHei );
				
				btnParams.topMargin = 0;				
				// Pins the button to the top-right corner of the web view; for example, width 720
				// and button width 80 give a left margin of 640.
				btnParams.leftMargin = nWid - btnWid;
				
				// Reports an empty string when no checkbox was shown, and "True" or "False" from
				// the checkbox otherwise.
				closeButton.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if( webViewDialog != null )
						{
							webViewDialog.dismiss();
							webViewDialog = null;
							mWebView.destroy();
							
							if( !bCheckBoxShow)
								UnityUtil.UnitySendMessage( "setWebViewClose" , "");
							else
								UnityUtil.UnitySendMessage( "setWebViewClose" , m_bCheckBoxCheck ? "True" : "False");			
						}
					}
				} );
				
				// Views added later are drawn on top, so the close button sits over the web view.
				webViewDialog.addContentView( mWebView, webViewParams );
				webViewDialog.addContentView( closeButton, btnParams );
				
				if( bCheckBoxShow )
				{
					CheckBox	checkBox = new CheckBox( _activity );
					
					checkBox.setTextColor( Color.WHITE);
					checkBox.setText("오늘 하루 그만 보기");
					checkBox.setBackgroundColor( Color.BLACK );
					checkBox.setChecked( m_bCheckBoxCheck );
					
					checkBox.setOnCheckedChangeListener( new  CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							UnityUtil.PrintDebug("Check Box " + isChecked);
							m_bCheckBoxCheck = isChecked;
						}
					} );
					
					FrameLayout.LayoutParams checkParams= new FrameLayout.LayoutParams( nWid , checkBoxHeight );
					
					checkParams.topMargin = nHei - checkBoxHeight;
					checkParams.leftMargin = 0;	
					
					webViewDialog.addContentView( checkBox , checkParams );					
				}				
				
				// Outside touches never close the dialog, so the back key and the close button are
				// the only ways out.
				webViewDialog.setCanceledOnTouchOutside( false ) ;				
				webViewDialog.show();				
			}
		});			
	}	
}
