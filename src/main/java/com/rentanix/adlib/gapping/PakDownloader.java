/*
 * Keeps one shared downloader that stores ad pak files, the engine file and menu button images
 * under StorageUtil.basePath, and keeps per-URL download and ad-request state. Pak paths come from
 * buildLocalPath, which splits the URL's last segment into an id folder and a file name.
 * downloadEngine and downloadFile do their network work in AsyncTasks, and both consult
 * retryStates so that a URL marked in progress is skipped. downloadFile caps each URL at ten
 * transfer attempts for the life of the instance and resumes partly written files with an HTTP
 * Range request. saveAdState records failed ad requests in adCache, which AdResponseHandler
 * updates.
 */
package com.rentanix.adlib.gapping;

import android.content.Context;
import android.os.AsyncTask;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.gapping.util.StorageUtil;
import com.rentanix.adlib.platform.AdListProvider;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.PlatformConstants;
import com.rentanix.adlib.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Hashtable;

public final class PakDownloader {

	public static PakDownloader instance = null;

	/**
	 * Creates the instance on the first call; because the field is public and static, every caller
	 * shares the same retryStates and adCache.
	 */
	public static PakDownloader getInstance() {

		if (instance == null)
			instance = new PakDownloader();
		return instance;
	}

	/**
	 * Takes the last path segment and keeps the text before the first underscore, e.g.
	 * .../123_banner.pak gives 123; with no underscore past position 0 it keeps the text before
	 * .pak, e.g. abc.pak gives abc. Any exception, such as a segment without .pak or a null URL,
	 * yields an empty string.
	 */
	private static String extractPakId(String url) {

		String pakId = "";

		try {
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			if (fileName.indexOf("_") > 0)
				pakId = fileName.substring(0, fileName.indexOf("_"));
			else
				pakId = fileName.substring(0, fileName.indexOf(".pak"));
		} catch (Exception e) {
		}

		return pakId;
	}

	/**
	 * Returns the last path segment after its first underscore, e.g. 123_banner.pak gives
	 * banner.pak; a segment with no underscore past position 0 is returned whole, and a null URL
	 * yields an empty string.
	 */
	private static String extractPakName(String url) {

		String pakName = "";

		try {
			pakName = url.substring(url.lastIndexOf("/") + 1);
			if (pakName.indexOf("_") > 0)
				pakName = pakName.substring(pakName.indexOf("_") + 1);
		} catch (Exception e) {
		}

		return pakName;
	}

	/**
	 * Joins a type folder, the pak id and the pak name, e.g. type 1 and .../123_banner.pak give
	 * basePath/banner/123/banner.pak. A type other than 1 or 2 leaves the prefix empty, giving
	 * /123/banner.pak. An empty id or name returns an empty string, which AdResponseHandler treats
	 * as an error.
	 */
	static String buildLocalPath(String url, int type) {

		String pakId = extractPakId(url);
		String pakName = extractPakName(url);

		String localPath = "";
		try {
			String prefix = "";
			// 1: banner, 2: interstitial
			if (type == 1) {
				prefix = StorageUtil.basePath + "/banner";
			} else if (type == 2) {
				prefix = StorageUtil.basePath + "/inters";
			}

			if (pakId != null && !pakId.equals("") && pakName != null
					&& !pakName.equals("")) {
				localPath = prefix + "/" + pakId + "/" + pakName;
			}
		} catch (Exception e) {
		}

		return localPath;
	}

	/**
	 * Passed to isWifiOrLte by both download paths when the Wi-Fi-only setting is on; nothing in
	 * this class assigns it.
	 */
	Context context = null;

	/**
	 * Does nothing unless AdlibConfig enables the engine. In one background task it records the
	 * engine's local path and version on the shared PlatformConfig, fetches five menu button
	 * images, then hands the engine URL to downloadFile, which starts a second task. Any exception
	 * stops the remaining steps and is only logged.
	 */
	public final void downloadEngine() {

		if (AdlibConfig.getInstance().engineEnabled) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... arg) {

					try {

						PlatformConfig platformConfig = AdListProvider
								.getInstance().platformConfig;

						String localEnginePath = StorageUtil.basePath + "/engine";
						String engineFileName = getFileName(platformConfig
								.getEngineUrl());
						int engineVersion = parseVersionNumber(platformConfig
								.getEngineUrl());

						// Path and version are set on the config before any download, so they name
						// the expected file whether or not it is already present.
						platformConfig.setEnginePath(localEnginePath + "/"
								+ engineFileName);
						platformConfig.setEngineVersion(engineVersion);

						/**
						 * IconMenu 버튼이미지 불러오기
						 */
						{

							// Each button block follows one pattern: skip when the Wi-Fi-only
							// setting applies without Wi-Fi or LTE, skip when the URL is marked in
							// progress, then fetch only if the fixed-name file is missing; a
							// failed fetch deletes the partial file so a later call fetches it
							// again.
							String remoteUrl = platformConfig.getReplayButtonUrl();
							String localpath = StorageUtil.basePath
									+ "/btnImage";
							String localfilenm = "menu_replay.png";

							/**
							 * Wi-fi/Lte에서만 다운로드
							 */
							if (!AdListProvider.getInstance().platformConfig
									.isWifiOnly()
									|| AdListProvider.getInstance().isWifiOrLte(context)) {

								if (getDownloadStatus(remoteUrl) != 1) {
									if (retryStates.containsKey(remoteUrl))
										retryStates.get(remoteUrl).status = 1;
									File dir = new File(localpath);
									if (!dir.exists())
										dir.mkdirs();

									// localfilenm is a non-empty literal, so the name taken from
									// the URL is always replaced.
									String fileName = PakDownloader
											.getFileName(remoteUrl);
									if (!localfilenm.equals(""))
										fileName = localfilenm;

									String localFile = "";
									// localpath never ends in a slash here, so one is always
									// inserted.
									if (localpath.substring(
											localpath.length() - 1).equals("/"))
										localFile = localpath + fileName;
									else
										localFile = localpath + "/" + fileName;

									OutputStream os = null;
									try {
										File destFile = new File(localFile);
										if (!destFile.exists()) {
											InputStream is = new URL(remoteUrl)
													.openStream();
											os = new FileOutputStream(destFile);
											// copyStream closes the input stream itself; the
											// output is closed in the finally block.
											copyStream(is, os);
										}
									} catch (Exception e) {
										new File(localFile).delete();
									} finally {
										if (os != null) {
											try {
												os.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}

						/**
						 * IconMenu 버튼이미지 불러오기
						 */
						{

							// Same steps as the replay button, saved as menu_vibrate.png.
							String remoteUrl = platformConfig.getVibrateButtonUrl();
							String localpath = StorageUtil.basePath
									+ "/btnImage";
							String localfilenm = "menu_vibrate.png";

							/**
							 * Wi-fi/Lte에서만 다운로드
							 */
							if (!AdListProvider.getInstance().platformConfig
									.isWifiOnly()
									|| AdListProvider.getInstance().isWifiOrLte(context)) {

								if (getDownloadStatus(remoteUrl) != 1) {
									if (retryStates.containsKey(remoteUrl))
										retryStates.get(remoteUrl).status = 1;
									File dir = new File(localpath);
									if (!dir.exists())
										dir.mkdirs();

									String fileName = PakDownloader
											.getFileName(remoteUrl);
									if (!localfilenm.equals(""))
										fileName = localfilenm;

									String localFile = "";
									if (localpath.substring(
											localpath.length() - 1).equals("/"))
										localFile = localpath + fileName;
									else
										localFile = localpath + "/" + fileName;

									OutputStream os = null;
									try {
										File destFile = new File(localFile);
										if (!destFile.exists()) {
											InputStream is = new URL(remoteUrl)
													.openStream();
											os = new FileOutputStream(destFile);
											copyStream(is, os);
										}
									} catch (Exception e) {
										new File(localFile).delete();
									} finally {
										if (os != null) {
											try {
												os.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}

						/**
						 * IconMenu 버튼이미지 불러오기
						 */
						{

							// Same steps as the replay button, saved as menu_soundon.png.
							String remoteUrl = platformConfig.getSoundOnButtonUrl();
							String localpath = StorageUtil.basePath
									+ "/btnImage";
							String localfilenm = "menu_soundon.png";

							/**
							 * WIFI/Lte에서만 다운로드
							 */
							if (!AdListProvider.getInstance().platformConfig
									.isWifiOnly()
									|| AdListProvider.getInstance().isWifiOrLte(context)) {

								if (getDownloadStatus(remoteUrl) != 1) {
									if (retryStates.containsKey(remoteUrl))
										retryStates.get(remoteUrl).status = 1;
									File dir = new File(localpath);
									if (!dir.exists())
										dir.mkdirs();

									String fileName = PakDownloader
											.getFileName(remoteUrl);
									if (!localfilenm.equals(""))
										fileName = localfilenm;

									String localFile = "";
									if (localpath.substring(
											localpath.length() - 1).equals("/"))
										localFile = localpath + fileName;
									else
										localFile = localpath + "/" + fileName;

									OutputStream os = null;
									try {
										File destFile = new File(localFile);
										if (!destFile.exists()) {
											InputStream is = new URL(remoteUrl)
													.openStream();
											os = new FileOutputStream(destFile);
											copyStream(is, os);
										}
									} catch (Exception e) {
										new File(localFile).delete();
									} finally {
										if (os != null) {
											try {
												os.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}

						/**
						 * IconMenu 버튼이미지 불러오기
						 */
						{

							// Same steps as the replay button, saved as menu_soundoff.png.
							String remoteUrl = platformConfig.getSoundOffButtonUrl();
							String localpath = StorageUtil.basePath
									+ "/btnImage";
							String localfilenm = "menu_soundoff.png";

							/**
							 * WIFI/Lte에서만 다운로드
							 */
							if (!AdListProvider.getInstance().platformConfig
									.isWifiOnly()
									|| AdListProvider.getInstance().isWifiOrLte(context)) {

								if (getDownloadStatus(remoteUrl) != 1) {
									if (retryStates.containsKey(remoteUrl))
										retryStates.get(remoteUrl).status = 1;

									File dir = new File(localpath);
									if (!dir.exists())
										dir.mkdirs();

									String fileName = PakDownloader
											.getFileName(remoteUrl);
									if (!localfilenm.equals(""))
										fileName = localfilenm;

									String localFile = "";
									if (localpath.substring(
											localpath.length() - 1).equals("/"))
										localFile = localpath + fileName;
									else
										localFile = localpath + "/" + fileName;

									OutputStream os = null;
									try {
										File destFile = new File(localFile);
										if (!destFile.exists()) {
											InputStream is = new URL(remoteUrl)
													.openStream();
											os = new FileOutputStream(destFile);
											copyStream(is, os);
										}
									} catch (Exception e) {
										new File(localFile).delete();
									} finally {
										if (os != null) {
											try {
												os.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}

						/**
						 * IconMenu 버튼이미지 불러오기
						 */
						{

							// Same steps as the replay button, saved as menu_close.png.
							String remoteUrl = platformConfig.getCloseButtonUrl();
							String localpath = StorageUtil.basePath
									+ "/btnImage";
							String localfilenm = "menu_close.png";

							/**
							 * WIFI/Lte에서만 다운로드
							 */
							if (!AdListProvider.getInstance().platformConfig
									.isWifiOnly()
									|| AdListProvider.getInstance().isWifiOrLte(context)) {

								if (getDownloadStatus(remoteUrl) != 1) {
									if (retryStates.containsKey(remoteUrl))
										retryStates.get(remoteUrl).status = 1;
									File dir = new File(localpath);
									if (!dir.exists())
										dir.mkdirs();

									String fileName = PakDownloader
											.getFileName(remoteUrl);
									if (!localfilenm.equals(""))
										fileName = localfilenm;

									String localFile = "";
									if (localpath.substring(
											localpath.length() - 1).equals("/"))
										localFile = localpath + fileName;
									else
										localFile = localpath + "/" + fileName;

									OutputStream os = null;
									try {
										File destFile = new File(localFile);
										if (!destFile.exists()) {
											InputStream is = new URL(remoteUrl)
													.openStream();
											os = new FileOutputStream(destFile);
											copyStream(is, os);
										}
									} catch (Exception e) {
										new File(localFile).delete();
									} finally {
										if (os != null) {
											try {
												os.close();
											} catch (IOException e) {
											}
										}
									}
								}
							}
						}

						/**
						 * Server에서 받은 정보 확인용 Log
						 */
						LogUtil.getInstance()
								.debug(getClass(),
										"engine path ::: "
												+ platformConfig.getEnginePath());
						LogUtil.getInstance().debug(getClass(),
								"engine version ::: " + platformConfig.getEngineVersion());
						LogUtil.getInstance().debug(getClass(),
								"engine length ::: " + platformConfig.getEngineLength());

						// Passing true makes downloadFile delete the other files in the engine
						// folder once this download completes.
						downloadFile(platformConfig.getEngineUrl(), localEnginePath + "/"
								+ engineFileName, true);

					} catch (Exception e) {
						LogUtil.getInstance().exception(getClass(), e);
					}

					return null;
				}

			}.execute();
		}
	}

	/**
	 * Returns the text after the last slash, or the whole URL when there is none; a null URL gives
	 * an empty string.
	 */
	public static String getFileName(String url) {

		String fileName = "";

		try {
			fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		} catch (Exception e) {
		}

		return fileName;
	}

	/**
	 * Takes the last segment up to its first dot, drops the first four characters and parses the
	 * rest, e.g. .../engn12.pak gives engn12 and then 12. Any failure, including non-digit text,
	 * returns 0.
	 */
	public static int parseVersionNumber(String url) {

		int engineVersionCode = 0;

		try {
			String enginename = url.substring(url.lastIndexOf("/") + 1);
			enginename = enginename.substring(0, enginename.indexOf("."));

			engineVersionCode = Integer.parseInt(enginename.substring(4));
		} catch (Exception e) {
		}

		return engineVersionCode;
	}

	/**
	 * Per-URL download record: status is 0 when new, 1 while a download runs, 3 after it completes
	 * and 2 after it throws; retryCount counts transfer attempts.
	 */
	final class RetryState {
		int retryCount;
		int status;

		RetryState() {
			retryCount = 0;
			status = 0;
		}
	}

	/**
	 * Keyed by remote URL and shared by every AsyncTask started here; entries are created only by
	 * incrementRetry and never removed.
	 */
	private Hashtable<String, RetryState> retryStates = new Hashtable<String, RetryState>();

	/**
	 * Returns at once on the calling thread when the Wi-Fi-only setting is on and isWifiOrLte is
	 * false. Otherwise a background task fetches remoteFilePath into localFilePath, resuming an
	 * existing file and updating its RetryState; deleteOldEngine asks for cleanup of the engine
	 * folder after a completed download.
	 */
	final void downloadFile(final String remoteFilePath,
			final String localFilePath, final boolean deleteOldEngine) {

		if (AdListProvider.getInstance().platformConfig
				.isWifiOnly()
				&& !AdListProvider.getInstance().isWifiOrLte(context))
			return;

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg) {

				// A URL whose status is 1 is treated as already downloading and skipped.
				if (getDownloadStatus(remoteFilePath) != 1) {

					if (retryStates.containsKey(remoteFilePath))
						retryStates.get(remoteFilePath).status = 1;

					File file = new File(localFilePath);
					InputStream inputStream = null;
					OutputStream outputStream = null;
					RandomAccessFile outputFile = null;
					try {

						// localFilePath must contain a slash; without one substring throws and the
						// attempt is logged and marked as failed.
						String dirPath = localFilePath.substring(0,
								localFilePath.lastIndexOf("/"));
						File dir = new File(dirPath);
						if (!dir.exists())
							dir.mkdirs();

						if (file.exists()) {

							long fileSize = file.length();

							URL url = new URL(remoteFilePath);
							URLConnection connection = url.openConnection();
							connection.connect();

							// This first connection only reads the total length and does not count
							// toward the retry limit.
							int contentLength = connection.getContentLength();
							LogUtil.getInstance()
									.debug(getClass(),
											remoteFilePath
													+ "-> contentLength : "
													+ contentLength
													+ ", fileSize : "
													+ fileSize);

							// A server that reports no length leaves the local file as it is.
							if (contentLength > 0) {

								// A local file longer than the server's copy is emptied and
								// fetched again from byte 0; an equal size means the file is
								// complete.
								if (fileSize > contentLength) {
									file.delete();
									file.createNewFile();
									fileSize = 0;
								} else if (fileSize == contentLength)
									return null;

								// Attempts are capped at ten per URL across all calls, e.g. after
								// ten partial transfers later calls return without downloading.
								if (getRetryCount(remoteFilePath) < 10) {
									incrementRetry(remoteFilePath);
									URLConnection conn = url.openConnection();
									// resume from the end of the local file
									conn.setRequestProperty("Range", "bytes="
											+ String.valueOf(fileSize) + "-");
									conn.setConnectTimeout(3000);
									conn.setReadTimeout(30000);
									conn.connect();

									int remains = conn.getContentLength();
									// a server that ignores the Range sends the whole file: write it from the start
									if (((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
										fileSize = 0;
									LogUtil.getInstance()
											.debug(getClass(),
													remoteFilePath
															+ "-> contentLength : "
															+ contentLength
															+ ", remains : "
															+ remains);
									// remains is the length of this response body, e.g. for a
									// 10240-byte file with 4096 bytes stored locally, a 206 reply
									// carries 6144 bytes written from offset 4096.
									if (remains > 0) {
										outputFile = new RandomAccessFile(file
												.getAbsolutePath(), "rw");

										// Seeking to fileSize appends in the resumed case, or
										// writes from the start when the server sent the whole
										// file.
										outputFile.seek(fileSize);

										inputStream = conn.getInputStream();
										if (inputStream != null) {
											byte[] buffer = new byte[1024];
											int bufferLength; // used to store a
																// temporary size
																// of the buffer

											while ((bufferLength = inputStream
													.read(buffer)) != -1) {

												outputFile.write(buffer, 0,
														bufferLength);
											}
										} else {
											throw new RuntimeException(
													"inputStream is null");
										}
									} else {
										return null;
									}
								} else {
									return null;
								}
							} else {
								return null;
							}
						} else {
							// A missing file is downloaded in one pass, which also counts toward
							// the ten-attempt cap.
							if (getRetryCount(remoteFilePath) < 10) {
								incrementRetry(remoteFilePath);
								URL url = new URL(remoteFilePath);
								URLConnection connection = url.openConnection();
								connection.setConnectTimeout(3000);
								connection.setReadTimeout(30000);
								connection.connect();

								int contentLength = connection
										.getContentLength();
								LogUtil.getInstance().debug(
										getClass(),
										remoteFilePath
												+ "-> contentLength : "
												+ contentLength);
								// A zero or unknown length ends the task without creating the
								// file.
								if (contentLength > 0) {
									// download the file
									inputStream = connection.getInputStream();
									if (inputStream != null) {
										file.createNewFile();
										outputStream = new FileOutputStream(file);
										byte[] buffer = new byte[1024];
										int bufferLength; // used to store a
															// temporary
															// size of the
															// buffer

										while ((bufferLength = inputStream
												.read(buffer)) != -1) {

											outputStream.write(buffer, 0,
													bufferLength);
										}
									} else {
										throw new RuntimeException(
												"imputStream is null");
									}
								} else {
									return null;
								}
							} else {
								return null;
							}
						}
						// By this point incrementRetry has created the URL's entry, so the status
						// 3 below is recorded.
						LogUtil.getInstance().debug(getClass(),
								"downloadBigSizeFile completed : " + remoteFilePath);
						if (retryStates.containsKey(remoteFilePath))
							retryStates.get(remoteFilePath).status = 3;
					} catch (Exception e) {
						LogUtil.getInstance().exception(getClass(), e);
						// Status 2 lets a later call try again, since only status 1 blocks one;
						// the retry count still limits how many times.
						if (retryStates.containsKey(remoteFilePath))
							retryStates.get(remoteFilePath).status = 2;
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
							}
						}
						if (outputFile != null) {
							try {
								outputFile.close();
							} catch (IOException e) {
							}
						}
					}

					// remove older engine files once the download has finished
					if (deleteOldEngine && getDownloadStatus(remoteFilePath) == 3) {
						try {
							String localEnginePath = StorageUtil.basePath
									+ "/engine";
							// The name to keep comes from the config's current engine URL, not
							// from remoteFilePath.
							String newEngineName = getFileName(AdListProvider
									.getInstance().platformConfig.getEngineUrl());
							deleteEnginePakFiles(newEngineName, localEnginePath);
						} catch (Exception e) {
							LogUtil.getInstance().exception(getClass(), e);
						}
					}
				}

				return null;
			}

		}.execute();
	}

	/**
	 * Deletes every entry in localEnginePath whose name differs from newEngineName; a missing
	 * folder gives a null listing and nothing happens. A subfolder is only removed if File.delete
	 * succeeds, which needs it to be empty.
	 */
	private void deleteEnginePakFiles(String newEngineName,
			String localEnginePath) {

		try {
			File root = new File(localEnginePath);
			File[] files = root.listFiles();

			if (files != null) {
				for (File f : files) {
					String fileName = f.getName();
					if (!fileName.equals(newEngineName))
						f.delete();
				}
			}
		} catch (Exception e) {
			LogUtil.getInstance().exception(getClass(), e);
		}
	}

	public Hashtable<String, String> pathCache = new Hashtable<String, String>();
	/**
	 * Latest failure status per ad request URL, replaced on each call to saveAdState.
	 */
	public Hashtable<String, AdStatus> adCache = new Hashtable<String, AdStatus>();

	/**
	 * Stores a new failed AdStatus stamped with the current time. interval is copied only when
	 * positive, so -1 keeps AdStatus's default. For code 300 the network index advances from the
	 * previous entry and wraps, e.g. with three NETWORK_INTERVAL entries an index of 2 becomes 0;
	 * other codes, or no previous entry, keep the default index.
	 */
	void saveAdState(String failUrl, int errCode, int interval) {

		try {
			AdStatus adS = new AdStatus();
			adS.success = false;
			adS.errorCode = errCode;
			adS.content = null;
			adS.date = new Date();

			if (interval > 0) {
				adS.interval = interval;
			}

			if (errCode == 300) {
				AdStatus prevAdStatus = adCache
						.get(failUrl);
				if (prevAdStatus != null) {

					// advance to the next network interval, wrapping to the first
					if (prevAdStatus.networkIndex < PlatformConstants.NETWORK_INTERVAL.length - 1) {
						adS.networkIndex = prevAdStatus.networkIndex + 1;
					} else {
						adS.networkIndex = 0;
					}
				}
			}
			adCache.put(failUrl, adS);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies one byte per read until the end of the stream, then flushes, and closes input even on
	 * failure; closing output is left to the caller.
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		int data;

		try {
			while (true) {
				data = input.read();
				if (data == -1)
					break;
				output.write(data);
			}
			output.flush();
		} finally {
			input.close();
		}
	}

	/**
	 * The first call for a URL creates its RetryState with count 1 and status 0; each later call
	 * adds one.
	 */
	public final void incrementRetry(String remoteUrl) {
		try {
			if (retryStates.containsKey(remoteUrl)) {
				retryStates.get(remoteUrl).retryCount++;
			} else {
				RetryState pakState = new RetryState();
				pakState.retryCount = 1;
				retryStates.put(remoteUrl, pakState);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 0 for a URL with no record.
	 */
	public final int getRetryCount(String remoteUrl) {
		int runCount = 0;
		try {
			if (retryStates.containsKey(remoteUrl))
				runCount = retryStates.get(remoteUrl).retryCount;
		} catch (Exception e) {
		}
		return runCount;
	}

	/**
	 * Returns 0 for a URL with no record, so a URL not seen before is never treated as in
	 * progress.
	 */
	public final int getDownloadStatus(String remoteUrl) {
		int status = 0;
		try {
			if (retryStates.containsKey(remoteUrl))
				status = retryStates.get(remoteUrl).status;
		} catch (Exception e) {
		}
		return status;
	}
}
