/*
 * Loads one interstitial ad for a view rather than a dialog by walking an ordered list of ad type
 * codes and asking the matching loader for each until one succeeds. The list comes from the
 * provider with the gapping code removed, and nativeOnly keeps only the native code; in test mode
 * the list is just "11". Loaded ads are wrapped in AdlibAdInterstitial objects that are given this
 * controller. showAd hands the url to the caller's Handler as what=1, and failures post what=-1.
 * The querying flag drops new queries until showAd or notifyFailed clears it.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
import java.util.Collections;

import org.json.JSONObject;

public final class InterstitialViewController extends InterstitialController {

	/**
	 * Position in adList of the code being tried; query() resets it to 0 and tryNextAd advances it
	 * by one.
	 */
	private int adIndex = 0;
	// ad type codes: "11" native, "21" exchange, "31" gapping
	private ArrayList<String> adList = new ArrayList<String>();
	Context context;
	/**
	 * Set by queryWithHandler and cleared only in showAd and notifyFailed, so overlapping
	 * queryWithHandler calls are dropped; query() itself does not check it.
	 */
	private boolean querying = false;
	/**
	 * Receives what=1 with the ad url as obj on success, or what=-1 with obj "ADLIBr" on failure;
	 * while it is null, results are not posted.
	 */
	private Handler handler = null;
	String mediaKey;
	private AdlibManagerCore adlibManager;
	/**
	 * When true the list is cut down to native codes only.
	 */
	private boolean nativeOnly = false;
	
	private NativeAdLoader nativeAdLoader;
	private ExchangeAdLoader exchangeAdLoader;
	private GappingAdLoader gappingAdLoader;


	public InterstitialViewController(Context context, AdlibManagerCore amc, boolean nativeOnly) {

		this.context = context;
		this.adlibManager = amc;
		this.nativeOnly = nativeOnly;

		adIndex = 0;
		loadAdList();
		

		nativeAdLoader = new NativeAdLoader(this.context);
		nativeAdLoader.dialogMode = false;

		// In test mode the native and gapping loaders use request mode 1; in this controller all
		// three loaders run with dialogMode false.
		if(adlibManager.testMode) {
			nativeAdLoader.requestAdMode = 1;
		} else {
			nativeAdLoader.requestAdMode = PlatformConfig.SDK_NATIVE_AD_MODE;
		}

		nativeAdLoader.listener = new NativeAdListener() {

			@Override
			public final void onAdsLoaded(NativeAdItem adItem) {

				// Any exception while wrapping the ad is handled like a load error, so the chain
				// continues with the next code.
				try {

					LogUtil.getInstance().debug(getClass(),
							"NI-onAdsLoaded:" + adItem.toString());
					AdlibAdInterstitialNative adlibAdInterstitial = new AdlibAdInterstitialNative(
							InterstitialViewController.this, context, mediaKey);
					adlibAdInterstitial.setOption(false);
					adlibAdInterstitial.loadAd(adItem);

				} catch (Exception e) {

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
		exchangeAdLoader.dialogMode = false;
		exchangeAdLoader.requestAdMode = PlatformConfig.SDK_EXCHANGE_AD_MODE;
		

		exchangeAdLoader.listener = new ExchangeAdListener() {

			@Override
			public final void onAdsLoaded(String adlibAd, String type) {

				try {
					LogUtil.getInstance().debug(getClass(),
							"EI-onAdsLoaded:" + adlibAd);
					AdlibAdInterstitialExchange adlibAdInterstitial = new AdlibAdInterstitialExchange(
							InterstitialViewController.this, context, mediaKey);
					adlibAdInterstitial.setOption(false);
					adlibAdInterstitial.loadAd(adlibAd);
				} catch (Exception e) {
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
		gappingAdLoader.dialogMode = false;

		if(adlibManager.testMode) {
			gappingAdLoader.requestAdMode = 1;
		} else {
			gappingAdLoader.requestAdMode = PlatformConfig.SDK_GAPPING_AD_MODE;
		}
		
		gappingAdLoader.listener = new GappingAdListener() {

			@Override
			public final void onAdsLoaded(JSONObject jo) {

				try{
					LogUtil.getInstance().debug(getClass(), "GI-onAdsLoaded:"+ jo);
					AdlibAdInterstitialGapping adlibAdInterstitial = new AdlibAdInterstitialGapping(
							InterstitialViewController.this, context, mediaKey);
					adlibAdInterstitial.loadAd(jo);
				} catch(Exception e) {
					LogUtil.getInstance().error(getClass(), e);
					tryNextAd();
				}
			}

			@Override
			public final void onError(int nError) {
				LogUtil.getInstance().debug(getClass(), "GI-onError:" + nError);
				tryNextAd();
			}
		
		};
	}

	private void loadAdList() {

		adList.clear();

		
		// Example: a provider list ["21","11","31"] loses "31" and then, through retainAll, every
		// other code except "11", leaving ["11"].
		if(nativeOnly) {
			if(adlibManager.testMode) {
				adList.add("11");
			} else {
				adList = AdListProvider.getInstance().getAdList();
				// remove Gapping
				adList.remove("31");
				// and Exchange: native only
				adList.retainAll(Collections.singleton("11"));
			}
		} else {
			// Example: a provider list ["21","11","31"] becomes ["21","11"], so exchange and
			// native are tried in provider order.
			if(adlibManager.testMode) {
				adList.add("11");
			} else {
				adList = AdListProvider.getInstance().getAdList();
				// remove Gapping
				adList.remove("31");
			}
		}

		
		if (adList != null && adList.size() != 0) {
			LogUtil.getInstance().info(getClass(), "adlibAdList:" + adList.size());
			for (int i = 0; i < adList.size(); i++) {
				LogUtil.getInstance().info(getClass(),
						"adlibAdList[" + i + "]:" + adList.get(i));
			}
		}

	}

	
	/**
	 * Stores the Handler that receives the result, then starts the query; the call is ignored
	 * while a query is running.
	 */
	public final void queryWithHandler(Handler handler) {

		if (!querying) {
			querying = true;
			this.handler = handler;

			query();
		}
	}
	
	@Override
	public final void query() {

		LogUtil.getInstance().info(getClass(), "------------query (Interstitial View) -----------");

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

		adIndex = 0;
		loadAdAt(adIndex);
	}

	private void loadAdAt(int index) {

		try {
			// A code that is not a number throws and is caught below, and an unknown number
			// reaches default; both advance to the next code.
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
		// Clears querying first so a new query can start. Unlike the dialog controller nothing is
		// launched here; the url is passed to the handler as the message obj.
		querying = false;
		
		if (handler != null) {
			Message msg = Message.obtain(this.handler, 1, url);
			handler.sendMessage(msg);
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
