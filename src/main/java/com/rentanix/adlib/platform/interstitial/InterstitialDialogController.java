/*
 * Loads one interstitial ad by walking an ordered list of ad type codes and asking the matching
 * loader (native, exchange or gapping) for an ad. It moves on to the next code whenever a loader
 * reports an error or wrapping its result throws. Each loaded ad is wrapped in an
 * AdlibAdInterstitial object that is given this controller. showAd starts AdlibDialogActivity with
 * a Bundle of display options and posts what=1 to the caller's Handler; a missing media key or an
 * exhausted list posts what=-1. The querying flag drops new queries until showAd or notifyFailed
 * clears it.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExchangeAdListener;
import com.rentanix.adlib.exad.ExchangeAdLoader;
import com.rentanix.adlib.gapping.GappingAdListener;
import com.rentanix.adlib.gapping.GappingAdLoader;
import com.rentanix.adlib.nativead.NativeAdListener;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.aditem.NativeAdItem;
import com.rentanix.adlib.platform.AdListProvider;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialExchange;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialGapping;
import com.rentanix.adlib.platform.interstitial.ads.AdlibAdInterstitialNative;
import com.rentanix.adlib.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public final class InterstitialDialogController extends InterstitialController {

	/**
	 * Position in adList of the code being tried; query() resets it to 0 and tryNextAd advances it
	 * by one.
	 */
	private int adIndex = 0;
	// ad type codes: "11" native, "21" exchange, "31" gapping
	private ArrayList<String> adList = new ArrayList<String>();
	Context context;
	/**
	 * Set by either query overload and cleared only in showAd and notifyFailed, so a second
	 * query(...) made while one is running is dropped; query() itself does not check it.
	 */
	private boolean querying = false;
	/**
	 * Receives the result as a Message with obj "ADLIBr": what=1 after the dialog activity starts,
	 * what=-1 on any failure. It stays null if only query(String) is used, and then no result is
	 * posted.
	 */
	private Handler handler = null;
	private boolean fullScreen = false;
	private boolean backKeyDisabled = false;
	private AdlibManagerCore adlibManager = null;
	private boolean dialogMode;
	/**
	 * Forwarded to the dialog activity; query(Handler, ...) clears it to null and query(String)
	 * sets it.
	 */
	private String position = null;
	private NativeAdLoader nativeAdLoader;
	private GappingAdLoader gappingAdLoader;
	private ExchangeAdLoader exchangeAdLoader;
	/**
	 * Read from adlibManager on every query() and copied into all three loaders; the listeners
	 * read it when an ad arrives, so they use the key of the latest query.
	 */
	String mediaKey;


	public InterstitialDialogController(Context context, AdlibManagerCore amc, boolean dialogMode) {

		this.context = context;
		this.adlibManager = amc;
		this.dialogMode = dialogMode;

		adIndex = 0;
		loadAdList();

		nativeAdLoader = new NativeAdLoader(this.context);
		nativeAdLoader.dialogMode = dialogMode;

		// In test mode the native and gapping loaders use request mode 1 instead of the
		// PlatformConfig values; the exchange loader always uses its PlatformConfig mode.
		if(adlibManager.testMode) {
			nativeAdLoader.requestAdMode = 1;
		} else {
			nativeAdLoader.requestAdMode = PlatformConfig.SDK_NATIVE_AD_MODE;
		}

		nativeAdLoader.listener = new NativeAdListener() {

			@Override
			public final void onAdsLoaded(NativeAdItem adItem) {

				LogUtil.getInstance().debug(getClass(),
						"NI-onAdsLoaded:" + adItem.toString());
				// Any exception while wrapping the ad is handled like a load error, so the chain
				// continues with the next code instead of stopping.
				try {
					AdlibAdInterstitialNative adlibAdInterstitial = new AdlibAdInterstitialNative(
							InterstitialDialogController.this, context, mediaKey);
					adlibAdInterstitial.setOption(false);
					adlibAdInterstitial.loadAd(adItem);
				} catch(Exception e) {
					LogUtil.getInstance().error(getClass(), e);
					tryNextAd();
				}
			}

			@Override
			public final void onError(int nError) {
				LogUtil.getInstance().debug(getClass(), "NI-onError:" + nError);
				tryNextAd();
			}
		};

		exchangeAdLoader = new ExchangeAdLoader(context);
		exchangeAdLoader.requestAdMode = PlatformConfig.SDK_EXCHANGE_AD_MODE;
		exchangeAdLoader.dialogMode = dialogMode;

		exchangeAdLoader.listener = new ExchangeAdListener() {

			@Override
			public final void onAdsLoaded(String adlibAd, String type) {

				LogUtil.getInstance().debug(getClass(),
						"EI-onAdsLoaded:" + adlibAd);
				try{
					AdlibAdInterstitialExchange adlibAdInterstitial = new AdlibAdInterstitialExchange(
							InterstitialDialogController.this, context, mediaKey);
					adlibAdInterstitial.setOption(false);
					adlibAdInterstitial.loadAd(adlibAd);
				} catch(Exception e) {
					LogUtil.getInstance().error(getClass(), e);
					tryNextAd();
				}
			}

			@Override
			public final void onError(int nError) {
				LogUtil.getInstance().debug(getClass(), "EI-onError:" + nError);
				tryNextAd();
			}
		
		};

		gappingAdLoader = new GappingAdLoader(context);
		gappingAdLoader.requestAdMode = PlatformConfig.SDK_GAPPING_AD_MODE;
		gappingAdLoader.dialogMode = dialogMode;

		if(adlibManager.testMode) {
			gappingAdLoader.requestAdMode = 1;
		} else {
			gappingAdLoader.requestAdMode = PlatformConfig.SDK_GAPPING_AD_MODE;
		}
		
		gappingAdLoader.listener = new GappingAdListener() {

			@Override
			public final void onAdsLoaded(JSONObject jo) {
				LogUtil.getInstance().debug(getClass(), "GI-onAdsLoaded: "+ jo);
				try{
					AdlibAdInterstitialGapping adlibAdInterstitial = new AdlibAdInterstitialGapping(
							InterstitialDialogController.this, context, mediaKey);
					adlibAdInterstitial.loadAd(jo);
				} catch(Exception e) {
					LogUtil.getInstance().error(getClass(), e);
					tryNextAd();
				}
			}

			@Override
			public final void onError(int nError) {
				LogUtil.getInstance().debug(getClass(), "GI-onError: " + nError);
				tryNextAd();
			}
		
		};
	}

	/**
	 * In test mode the list holds only "31" (gapping); otherwise the field is replaced by the
	 * provider's list, which may be null or empty, so query() checks it again before use.
	 */
	private void loadAdList() {

		adList.clear();
		if(adlibManager.testMode) {
			adList.add("31");
		} else {
			adList = AdListProvider.getInstance().getAdList();
		}
		
		if (adList != null && adList.size() != 0) {
			LogUtil.getInstance().info(getClass(),
					"adlibAdList:" + adList.size());
			for (int i = 0; i < adList.size(); i++) {
				LogUtil.getInstance().info(getClass(), 
						"adlibAdList[" + i + "]:" + adList.get(i));
			}
		}
	}

	/**
	 * Stores the display options that showAd later puts into the Bundle and starts a query with no
	 * position; ignored while a query is in progress.
	 */
	public final void query(Handler handler, boolean fullScreen, boolean backKeyDisabled) {

		if (!querying) {
			querying = true;
			this.handler = handler;
			this.fullScreen = fullScreen;
			this.backKeyDisabled = backKeyDisabled;
			this.position = null;

			query();
		}
	}
	
	/**
	 * Takes no Handler: it forces full screen with the back key disabled and keeps whatever
	 * handler an earlier call stored.
	 */
	public final void query(String position) {

		if (!querying) {
			querying = true;
			this.fullScreen = true;
			this.backKeyDisabled = true;
			this.position = position;
			query();
		}
	}


	@Override
	public final void query() {

		if(adlibManager != null) {
			mediaKey = adlibManager.getAdlibKey();
		}

		// Without a media key no loader can be asked, so the query fails at once.
		if(mediaKey == null) {
			this.notifyFailed();
			return;
		}

		nativeAdLoader.mediaKey = mediaKey;
		exchangeAdLoader.mediaKey = mediaKey;
		gappingAdLoader.mediaKey = mediaKey;

		// Loads the list again in case the provider had nothing at construction time; if it is
		// still empty the query fails.
		if (adList == null || adList.size() == 0)
			loadAdList();

		if (adList == null || adList.size() == 0) {
			this.notifyFailed();
			return;
		}

		LogUtil.getInstance().info(getClass(), "------------query (Interstitial Activity) -----------");
		adIndex = 0;
		loadAdAt(adIndex);
	}

	private void loadAdAt(int index) {

		try {
			// A code that is not a number throws and is caught below, and an unknown number
			// reaches default; both advance to the next code, so bad entries are skipped rather
			// than ending the query.
			switch (Integer.parseInt(adList.get(index))) {

			case 21:
				
				exchangeAdLoader.requestAd(2);
				break;
				
			case 31:
				gappingAdLoader.requestAd(2);
				break;
				
			case 11:
				
				nativeAdLoader.requestAd();
				break;

			default:
				tryNextAd();
				break;
			}
		} catch (Exception e) {
			LogUtil.getInstance().error(getClass(), e);
			tryNextAd();
		}
	}

	

	@Override
	public final void tryNextAd() {

		// Example: for the list ["21","11"], a failure at index 0 moves to index 1; a second
		// failure finds 1 < 1 false and reports failure.
		if (adIndex < adList.size() - 1) {
			adIndex++;
			loadAdAt(adIndex);
		} else {
			this.notifyFailed();
		}
	}

	@Override
	public final void showAd(String url, boolean isGapping) {
		
		querying = false;

		try {
			Bundle b = new Bundle();
			b.putString("type", "interstitial");
			b.putString("viewKey", url);
			b.putBoolean("isFull", fullScreen);
			// "backSec" is added with 2500 only when backKeyDisabled is false, so the activity can
			// tell a disabled back key by the entry's absence.
			if (!backKeyDisabled) {
				b.putInt("backSec", 2500);
			}
			b.putBoolean("isGapping", isGapping);
			// The manager is passed as its toString text, not as an object.
			b.putString("amc", adlibManager.toString());
			b.putString("mediaKey", mediaKey);
			b.putString("position", position);

			Intent i = new Intent(context, AdlibDialogActivity.class);
			i.putExtras(b);
			context.startActivity(i);

			// Success is posted only after startActivity returns; if building the Bundle or
			// starting the activity throws, the catch posts what=-1 instead.
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, 1, "ADLIBr"));
			}

		} catch (Exception e) {
			LogUtil.getInstance().error(getClass(), e);
			if (handler != null) {
				handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
			}
		}
	}


	/**
	 * Clears querying so the next query is accepted, then posts what=-1 if a handler is set.
	 */
	private void notifyFailed() {
		querying = false;
		
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, -1, "ADLIBr"));
		}	
	}

}
