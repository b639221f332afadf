/*
 * Static bridge that Unity code calls into: Instantiate stores the host Activity and a release
 * flag, and most other methods read m_activity, so Instantiate must run first. Work that touches
 * toasts, dialogs, activities or the store and ad helpers is posted to the UI thread with
 * runOnUiThread, while the rest runs on the caller's thread. Results go back to Unity as return
 * values or through UnitySendMessage, aimed at the NativeListener game object. Payment, Kakao, ad
 * and web-view helpers live in public static fields, and later calls expect them to have been
 * created already.
 */
package com.nortera.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UnityUtil
{
	/**
	 * Tag for every log line here, both through PrintDebug and through the direct Log.v calls in
	 * the local push methods.
	 */
	private static final String TAG = "UNEFunction"; 
	
	public static TStorePay Tpay = null;
	public static Activity m_activity = null;	
	public static KakaoBridge kakaoBridge = null;
	public static TNKBridge tnkAd = null;
	public static WebViewUI mWebViewUI = null;
	
	public static NaverInapp Nstoreinapp = null;
	
	/**
	 * Picks the Kakao log level and is passed to TNKBridge, so Instantiate must run before
	 * InstantiateKakao and InstantiateTnkAd or the default false applies.
	 */
	private static boolean isReleseVersion = false;
	
	/**
	 * Holds the quit dialog while it is shown; both of its buttons set it back to null.
	 */
	static AlertDialog mAlertDialog = null;
	
	public static void Instantiate(Activity _activity , boolean _isReleaseVersion) {		
		PrintDebug("Instantiate");		
		m_activity = _activity;
		isReleseVersion = _isReleaseVersion;
	}
	
	
	/**
	 * The Afreeca wrappers below forward straight to AfreecaManager.instance, so it must be set
	 * before any of them is called.
	 */
	public static void AfreecaInit(String _client_ID , String _Secret_Key ,  boolean _is_Test_Mode )
	{
		AfreecaManager.Init( m_activity,  _client_ID ,  _Secret_Key ,  _is_Test_Mode);
	}
	
	public static void AfreecaLogin()
	{
		AfreecaManager.instance.Login();
	}
	
	public static void AfreecaUserInfo()
	{		
		AfreecaManager.instance.UserInfo();
	}
	
	public static void AfreecaUnregister()
	{
		AfreecaManager.instance.Unregister();		
	}
	
	public static void AfeecaUnauthorize()
	{		
		AfreecaManager.instance.Unauthorize();
	}
			
	public static boolean AfreecaisAuthorized()
	{		
		return AfreecaManager.instance.isAuthorized();
	}
	
	public static void ChocoShopOpen()
	{
		AfreecaManager.instance.ChocoShopOpen();
	}
	
	public static void NStoreInappInit(String _appcode,String _iapkey )
	{
		NaverInapp.InitAppCode( _appcode , _iapkey );				
	}
	
	/**
	 * The Intent below carries no extras, so the NaverInapp static fields are the only way this
	 * method hands over the code and price.
	 */
	public static void NstoreInappPayment(String _inappcode , int _price)
	{		
		NaverInapp.InappCode = _inappcode;
		NaverInapp.InappPrice = _price;
		
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if( Nstoreinapp == null )
					Nstoreinapp = new NaverInapp();

				Intent intent = new Intent(m_activity, NaverInapp.class);
				m_activity.startActivity( intent );
			}
		});
		
	}
	
	/**
	 * Digests each signing certificate with SHA-1 and logs it as Base64 without line breaks;
	 * output goes through PrintDebug, so it only appears while DEBUG is true, and any exception is
	 * logged and swallowed.
	 */
	public static void printHashKey()
	{
		try {
			PackageInfo info = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				PrintDebug("KeyHash : " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
			}
		} catch (Exception e) {
			PrintDebug("printHashKey exception :" + e.toString());
		}
	}
	
	/**
	 * Tpay is created later, inside the posted runnable, so TstorePaymenut must not be called
	 * until that runnable has run.
	 */
	public static void TstoreInit(final Activity _activity , final String _debug)
	{
			m_activity.runOnUiThread(new Runnable() {
									
				@Override
				public void run() {
					Tpay = new TStorePay();
					Tpay.Init( _activity, _debug );
				}
			});
	}
	
	/**
	 * Runs on the caller's thread and returns whatever PaymentRequest returns.
	 */
	public static int TstorePaymenut(String appid , String pid)
	{
		return Tpay.PaymentRequest( appid , pid);
	}
	
	/**
	 * The toast is posted to the UI thread so this can be called from Unity's thread.
	 */
	public static void ToastMsg(final String _msg)
	{
		
		m_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText( m_activity, _msg, Toast.LENGTH_SHORT).show();				
			}
		});		
	}
	
	
	
	/**
	 * The action string identifies the alarm. Request code 0 with FLAG_UPDATE_CURRENT means a
	 * second send with the same action reuses the same PendingIntent and replaces its Msg extra,
	 * and AlarmManager.set then replaces the earlier alarm. Different actions give separate
	 * alarms.
	 */
	public static void LocalPushSend(String _Message , String _actionKey ,long _timer)
	{
		Intent myIntent = new Intent(m_activity, AlarmReceiver.class);
		myIntent.setAction( _actionKey );
		myIntent.putExtra("Msg", _Message);
		
		Log.v(TAG, " 1 : Msg : " + _actionKey+ " : " +_Message );
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);
			
		// _timer is a delay in milliseconds from now; for example, 60000 sets the alarm about one
		// minute ahead, and RTC_WAKEUP wakes the device for it.
		long _CurrentTimer = System.currentTimeMillis() + _timer;
		alarmManager.set(AlarmManager.RTC_WAKEUP, _CurrentTimer, pendingIntent);	
		
		PrintDebug("Alarm timer : " + _CurrentTimer);
	}
	
	/**
	 * Cancels only the actions _Key+"0" through _Key+"9". For example, _Key "daily" covers
	 * "daily0" to "daily9", so alarms must be sent with a single trailing digit to be found here.
	 * Both the alarm and the PendingIntent itself are cancelled.
	 */
	public static void LocalPushCancle(String _Key)
	{
		AlarmManager alarmManager = (AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE);	
		
		for( int i = 0 ; i < 10 ; i++ )
		{
			Intent myIntent = new Intent(m_activity, AlarmReceiver.class);				
			myIntent.setAction( _Key + i );
			PendingIntent pendingIntent = PendingIntent.getBroadcast(m_activity, 0, myIntent, 0);
			
			if( pendingIntent != null )
			{
				Log.v(TAG,"  Cancle : " + _Key + i );		
				alarmManager.cancel(pendingIntent);
				pendingIntent.cancel();
			}
		}
		
		
		
	}
	

	/**
	 * Returns Settings.Secure.ANDROID_ID as the user key.
	 */
	public static String GetAliceUserKey(){
		String android_id = Settings.Secure.getString(m_activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
		
		return android_id;
	}	

	public static void InstantiateKakao( String CLIENT_ID , String CLIENT_SECRET )
	{
		PrintDebug("InstantiateKakao");
		C.CLIENT_ID = CLIENT_ID;
		C.CLIENT_SECRET = CLIENT_SECRET;
		C.CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";	
		
		if( isReleseVersion  )
			kakaoBridge = new KakaoBridge( m_activity , Kakao.LogLevel.Release ); 		
		else 
			kakaoBridge = new KakaoBridge( m_activity , Kakao.LogLevel.Debug );
	}
		
	/**
	 * Uses the Activity passed in, not m_activity.
	 */
	public static void InstantiateTnkAd( Activity _activity )
	{		
		tnkAd = new TNKBridge( _activity , isReleseVersion  );		
	}
	
	public static boolean kakaoIsValid()
	{		
		return kakaoBridge.IsValid();		
	}

	/**
	 * Codes 1 to 5 map to login, my info, friends, unregister and logout; any other value does
	 * nothing beyond the debug log.
	 */
	public static void kakaoCommand( int cmd )
	{
		PrintDebug("kakaoCommand : " + cmd );
		
		switch( cmd )
		{
		case 1:	kakaoBridge.Login(); break;
		case 2:	kakaoBridge.MyInfo(); break;		
		case 3:	kakaoBridge.GetFriends(); break;	
		case 4:	kakaoBridge.UnRegist(); break;
		case 5:	kakaoBridge.Logout(); break;	
		}	
	}
	
	public static void kakaoSendMessage(String userID , String msg )
	{
		PrintDebug( userID + " : " + msg	);
		kakaoBridge.SendMessage( userID,  msg );
	}
	
	public static void kakaoSendLinkMessage(String userID, String msg , byte[] image , String templateID)
	{
		kakaoBridge.SendImageMessage( userID,  msg ,  image , templateID );
	}
	
	public static void kakaoSendLinkInvite(String userID, String msg , String templateID)
	{		
		kakaoBridge.SendImageInvite( userID,  msg ,  templateID  );
	}
	
	/**
	 * The Unity scene must contain a game object named NativeListener with a method named
	 * functionName, which receives param as its string argument.
	 */
	public static void UnitySendMessage( String functionName ,String param)
	{
		PrintDebug("NtiveListener == " + functionName);			
		UnityPlayer.UnitySendMessage("NativeListener", functionName, param);
	}
	
	/**
	 * Starts true, so logging stays on until DebugOn(false) is called.
	 */
	private static boolean DEBUG = true;
	
	public static void DebugOn(boolean bOn)
	{
		DEBUG = bOn;
	}
	
	public static void PrintDebug(String msg)
	{	
		if( DEBUG )
			Log.v(TAG , msg);
	}
	
	/**
	 * Logs the device id and returns the line-1 number; both calls need the phone-state
	 * permission.
	 */
	public static String GetPhoneNumber()
	{
		TelephonyManager telManager = (TelephonyManager)m_activity.getSystemService(Context.TELEPHONY_SERVICE);
		PrintDebug("getDeviceId:"+telManager.getDeviceId());
		return telManager.getLine1Number();
	}
	
	/**
	 * A connection that is still being set up also counts as online.
	 */
	public static boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	/**
	 * The ad list replaces the dialog only when an ad pop is requested and tnkAd exists and has
	 * finished initialising; otherwise the plain quit dialog is shown with msg.
	 */
	public static void onAppQuitDialog( boolean isADPop , final String msg )
	{
		if( isADPop == true &&  tnkAd != null && tnkAd.isInitComplete() )
			tnkAd.showCpcAdList( "게임종료" , true );
		else
			AppQuitDialog( msg );
	}
	
	/**
	 * Nothing is shown while a web-view dialog is open. Yes tells Unity androidAppQuit and leaves
	 * the quitting to Unity; No only closes the dialog.
	 */
	private static void AppQuitDialog( final String msg )
	{
		if( mWebViewUI == null || !mWebViewUI.isActiveUI() )
		{
			m_activity.runOnUiThread(new Runnable() {						
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder( m_activity );
					builder.setMessage( msg );
					builder.setCancelable(true);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							mAlertDialog = null;
							UnitySendMessage( "androidAppQuit" , "param");
						}
					});

					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							mAlertDialog = null;
						}
					});

					mAlertDialog = builder.create();

					mAlertDialog.show();
				}
			});
		}
	}
	
	/**
	 * Returns the country part of the locale, not the language; for example, ko_KR gives "KR".
	 */
	public static String GetLocalLanguage()
	{
		Locale locale = m_activity.getResources().getConfiguration().locale;               
        return locale.getCountry();
	}
	
	
	/**
	 * One WebViewUI is built and reused, so its checkbox state carries over between calls. Both
	 * calls post runnables in order, so the WebView exists by the time the visibility runnable
	 * runs.
	 */
	public static void showWebView( String url , int wid , int hei , String closeBtnName ,int btnWid , int btnHei , boolean bCheckBoxShow)
	{
		if( mWebViewUI == null )
			mWebViewUI = new WebViewUI( m_activity );
		
		mWebViewUI.CreateWebView( m_activity, url, wid , hei , closeBtnName , btnWid , btnHei , bCheckBoxShow); 	
		mWebViewUI.SetVisibleWebView( m_activity);		
	}
	
	/**
	 * checkDevice and checkManifest throw if the device or manifest cannot use GCM, and that is
	 * caught and logged. An empty id means the device is not registered yet, so registration
	 * starts; otherwise the stored id is sent to Unity as setDeviceToken.
	 */
	public static void GCMRegisterDevice( Activity activity , final String GCM_SENDER_ID )
	{
		try
		{
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);

			final String regId = GCMRegistrar.getRegistrationId(activity);

			if (regId.equals(""))
				GCMRegistrar.register(activity, GCM_SENDER_ID );
			else
				UnitySendMessage( "setDeviceToken", regId );
		}
		catch (Exception e)
		{
			PrintDebug("RegisterDevice exception :"+e.toString());
		}
	}
	
	/**
	 * Returns true once the command is posted, not when it finishes; false only means
	 * InstantiateTnkAd has not run.
	 */
	public  static boolean tnkADCmd( final int cmd, final String param )
	{
		if( tnkAd == null )
			return false;

		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				tnkAd.requestCommand(cmd, param);
			}

		});
		return true;
	}
	
	/**
	 * Exact package-name match; returns at the first hit, and an empty list always gives false.
	 */
	public static boolean CheckHackingApp(Activity activity, String[] packageNameList)
	{
		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pack : packs)
		{
			for (int i = 0; i < packageNameList.length; i++)
			{
				if (pack.packageName.equals(packageNameList[i]) == true)
				{
					PrintDebug(pack.packageName + " Detected! ");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Formats the current time with Date.toGMTString, as day, month name, year and time followed
	 * by GMT.
	 */
	public static String getNativeTime()
    {
          long time = System.currentTimeMillis();
          Date dt = new Date(time);
          String ret = dt.toGMTString();

          return ret;
    }	
}
