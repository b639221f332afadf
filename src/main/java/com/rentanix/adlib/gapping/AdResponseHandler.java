/*
 * Turns the outcome of one ad request into listener callbacks and cached failure state, running on
 * the thread whose looper backs this Handler. A message with what 1 reports a failed connection,
 * and what 2 carries the response body as a String in obj. On success it picks one ad and maps its
 * pak URL to a local path through PakDownloader.buildLocalPath. If the local file matches the
 * server size it reports the ad as loaded; otherwise it starts a background download and reports
 * error 200. Failed requests are recorded with saveAdState under adUrl.
 */
package com.rentanix.adlib.gapping;

import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdResponseHandler extends Handler {

	private final PakDownloader downloader;
	private final JSONObject adRequest;
	private final String adUrl;

	AdResponseHandler(PakDownloader instance, JSONObject adRequest,
			String adUrl) {
		downloader = instance;
		this.adRequest = adRequest;
		this.adUrl = adUrl;
	}

	@Override
	final public void handleMessage(Message msg) {

		GappingAdListener listener = null;
		try {
			// A missing adListener throws JSONException, which is swallowed so the response is
			// still handled and cached with no callbacks; every callback below checks for null.
			listener = (GappingAdListener) adRequest.get("adListener");
		} catch (JSONException e) {
		}
		switch (msg.what) {

		// Error
		case 1: {
			LogUtil.getInstance().error(
					this.getClass(),
					"HTTP Connection : Error - " + ((msg.obj != null) ? msg.obj.toString() : ""));

			int interval = -1;
			// Code 300 is the one that makes saveAdState advance the network index; interval -1
			// leaves the cached interval at its default.
			downloader.saveAdState(adUrl, 300, interval);

			if (listener != null)
				listener.onError(300);

			break;
		}

		// Success
		case 2: {

			LogUtil.getInstance().debug(this.getClass(), "HTTP Connection : Success");

			int errCode = 200;
			int interval = -1;
			boolean adParsed = false;

			String jsonString = (String) msg.obj;

			try {

				JSONObject oJsonReceive = new JSONObject(jsonString);

				// Any result other than "0" skips parsing, leaves adParsed false, and so records
				// code 200 with interval -1 below.
				if (oJsonReceive.getString("result").equals("0")) {

					JSONObject data = oJsonReceive.getJSONObject("data");
					interval = data.getInt("interval");

					boolean isDemo = (adRequest.isNull("isDemo")) ? false
							: adRequest.getBoolean("isDemo");

					int prod = adRequest.getInt("prod");
					JSONArray ads = data.getJSONArray("ads");
					if (ads != null && ads.length() != 0) {

						// Demo requests pick a random ad, e.g. nextInt(3) gives 0, 1 or 2 for
						// three ads; otherwise the first ad is used.
						int ad_index = (isDemo == true) ? new Random().nextInt(ads.length())
								: 0;

						JSONObject ad = ads.getJSONObject(ad_index);
						{
							JSONObject contents = ad.getJSONObject("contents");
							long length = contents.getInt("length");
							String main = contents.getString("main");

							String sSavePath = PakDownloader.buildLocalPath(main, prod);

							LogUtil.getInstance().debug(
									downloader.getClass(),
									"[parseContents] url:" + main
											+ ", path:" + sSavePath
											+ " ->  serverPakSize : "
											+ length);

							// buildLocalPath returns an empty string when no pak id or name can be
							// taken from the URL; break then leaves the switch, so nothing is
							// saved to the ad cache in this case.
							if ((sSavePath == null) || sSavePath.equals("")) {
								if (listener != null)
									listener.onError(200);
								break;
							} else {
								File destPakFile = new File(sSavePath);
								if (destPakFile.exists() == true) {

									long localPakSize = destPakFile.length();
									LogUtil.getInstance().debug(downloader.getClass(),
											"[parseContents] path:" + sSavePath
													+ " ->  localPakSize : "
													+ localPakSize
													+ ", serverPakSize : "
													+ length);

									// A non-positive server length skips the size check, so any
									// existing file is accepted; otherwise a mismatch such as 4096
									// local bytes against 10240 reports 200 and resumes the
									// download in the background.
									if (((length > 0 && localPakSize != length))) {
										if (listener != null)
											listener.onError(200);
										downloader.downloadFile(main, sSavePath,
												false);
									} else {
										JSONObject contents_resp = new JSONObject();
										contents_resp.put("pak_path", sSavePath);
										contents_resp.put("length", length);
										contents_resp.put("ad", ad);
										if (listener != null)
											listener.onAdsLoaded(contents_resp);
									}
								} else {
									// An ad is only reported as loaded once its pak exists
									// locally, so the first response for a new pak yields error
									// 200 while the download starts.
									if (listener != null)
										listener.onError(200);
									downloader.downloadFile(main, sSavePath, false);
								}
							}
						}
						adParsed = true;
					}
				}

			} catch (Exception e) {
				LogUtil.getInstance().error(this.getClass(),
						"[Receive Data Parsing Error] e:" + e.toString()
						+ ", msg:" + e.getMessage());
				errCode = 400;
				interval = -1;
			}

			// Reached when the result was not "0", the ad list was empty, or parsing threw (code
			// 400); interval holds data.interval only if it was read before that point.
			if (!adParsed) {
				downloader.saveAdState(adUrl, errCode, interval);

				if (listener != null)
					listener.onError(errCode);
			}

			break;
		}
		}
	}
}
