/*
 * Performs HTTP requests with Apache HttpClient, either synchronously through postForm or as a
 * Runnable scheduled by RequestQueue that reports to a Handler. Every request builds a fresh
 * client whose https scheme uses TlsSocketFactory. Each client asks for gzip, unwraps gzip
 * responses through GzipResponseEntity, applies one-second connect and socket timeouts, and shuts
 * its connection manager down afterwards. run posts what 0 at the start, then what 2 carrying the
 * response String or decoded Bitmap, or what 1 carrying the exception. Finally it leaves
 * RequestQueue's running list and starts the next pending task.
 */
package com.rentanix.adlib.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * {@link Runnable} implementation for Async HTTP requests
 * 
 * Call {@link #enqueue(String, UrlEncodedFormEntity)} to add the request to
 * {@link RequestQueue}
 * 
 */
public final class HttpRequestTask implements Runnable {

	/**
	 * Receives run's messages with what 0 (started), 1 (error, obj is the exception) or 2 (result,
	 * obj is a String or Bitmap).
	 */
	private Handler handler;

	/**
	 * Selects run's branch: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 image download; enqueue sets 1.
	 */
	private int method;
	private String url;
	/**
	 * When non-null, takes precedence over formEntity as the POST body.
	 */
	private ByteArrayEntity byteEntity;
	private UrlEncodedFormEntity formEntity;
	/**
	 * Sent as the PUT request body.
	 */
	private String body;
	/**
	 * Holds BasicNameValuePair elements that buildCookieHeader joins; it must be non-null whenever
	 * a POST uses byteEntity.
	 */
	private ArrayList cookies;

	/**
	 * Decompresses the wrapped entity's content as it is read.
	 */
	static final class GzipResponseEntity extends HttpEntityWrapper {
		public GzipResponseEntity(HttpEntity wrapped) {
			super(wrapped);
		}

		@Override
		public final long getContentLength() {
			// The decompressed size is not known in advance, and -1 tells HttpClient the length is
			// unknown.
			return -1;
		}

		@Override
		public final InputStream getContent() throws IOException {
			// Each call wraps a new GZIPInputStream around the wrapped entity's content.
			return new GZIPInputStream(wrappedEntity.getContent());
		}
	}

	public HttpRequestTask() {
		// new Handler() binds to the calling thread's Looper, so this constructor needs a thread
		// that has one, such as the main thread.
		this(new Handler());
	}

	public HttpRequestTask(Handler handler) {
		this.handler = handler;
	}

	public final void enqueue(String url, UrlEncodedFormEntity formEntity) {
		this.method = 1;
		this.url = url;
		this.formEntity = formEntity;
		RequestQueue queue = RequestQueue.getInstance();
		// The task is queued first and a thread is started only while fewer than 5 are running.
		// With 5 running it waits until a finishing task's run calls startNextTask. startNextTask
		// takes the oldest pending task, which may not be this one.
		queue.pending.add(this);
		if (queue.running.size() < 5)
			queue.startNextTask();
	}

	/**
	 * Submits a POST request to specified URL and returns a response
	 * synchronously
	 * 
	 * @param url
	 *            The URL to send the request to
	 * @param entity
	 *            URL encoded POST parameters
	 * @return The response(or null if the request is not successful)
	 */
	public static String postForm(String url, UrlEncodedFormEntity entity) {
		// Stays null unless the status is 200 and the body was read without an exception.
		String response = null;
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpClient client = TlsSocketFactory
				.createClient(new DefaultHttpClient(params));
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 1000);
		((AbstractHttpClient) client)
				.addRequestInterceptor(new HttpRequestInterceptor() {
					public final void process(final HttpRequest request,
							final HttpContext context) {
						// gzip is requested only when the caller has not set its own
						// Accept-Encoding.
						if (!request.containsHeader("Accept-Encoding"))
							request.addHeader("Accept-Encoding", "gzip");
					}
				});
		((AbstractHttpClient) client)
				.addResponseInterceptor(new HttpResponseInterceptor() {
					public final void process(final HttpResponse response,
							final HttpContext context) {
						HttpEntity entity = response.getEntity();
						Header ceheader = entity.getContentEncoding();
						// Without a Content-Encoding header the entity is left as is.
						if (ceheader == null)
							return;
						HeaderElement[] codecs = ceheader.getElements();
						for (HeaderElement codec : codecs) {
							// Matching is case-insensitive, and the loop returns after the first
							// gzip element so the entity is wrapped only once.
							if (codec.getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipResponseEntity(
										response.getEntity()));
								return;
							}
						}
					}
				});
		try {
			HttpResponse httpResponse = client.execute(post);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, HTTP.UTF_8));

				// Reads the UTF-8 decoded body in 1024-character chunks into a StringWriter.
				char[] buffer = new char[1024];
				Writer writer = new StringWriter();
				int n;
				while ((n = reader.read(buffer)) != -1)
					writer.write(buffer, 0, n);
				response = writer.toString();

				try {
					// Logging failures are swallowed so they cannot discard a response that was
					// already read.
					LogUtil.getInstance().log(null,
							"(POST) [REQUEST]" + url + "?"
									+ EntityUtils.toString(post.getEntity())
									+ "[RESPONSE]" + response);
				} catch (Exception logException) {
				}

			}
		} catch (Exception e) {
		} finally {
			// Runs on success and on failure, releasing the client's connections either way.
			client.getConnectionManager().shutdown();
		}
		return response;
	}

	/**
	 * Builds the value for 'Cookie' header
	 * 
	 * @return The concatenated string of all cookies{@link #cookies}
	 */
	private String buildCookieHeader() {
		// For cookies [(a,1),(b,2)] the result is "a=1;b=2;", with a trailing semicolon; an empty
		// list gives an empty string.
		String cookie = "";
		for (int i = 0; i < cookies.size(); i++) {
			BasicNameValuePair param = (BasicNameValuePair) cookies.get(i);
			cookie += param.getName();
			cookie += "=";
			cookie += param.getValue();
			cookie += ";";
		}
		return cookie;
	}

	@Override
	public final void run() {
		// Signals the start before any network work so the receiver can react first.
		handler.sendMessage(Message.obtain(handler, 0));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpClient client = TlsSocketFactory
				.createClient(new DefaultHttpClient(params));
		((AbstractHttpClient) client)
				.addRequestInterceptor(new HttpRequestInterceptor() {
					public final void process(final HttpRequest request,
							final HttpContext context) {
						if (!request.containsHeader("Accept-Encoding"))
							request.addHeader("Accept-Encoding", "gzip");
					}
				});
		((AbstractHttpClient) client)
				.addResponseInterceptor(new HttpResponseInterceptor() {
					public final void process(final HttpResponse response,
							final HttpContext context) {
						HttpEntity entity = response.getEntity();
						Header ceheader = entity.getContentEncoding();
						if (ceheader == null)
							return;
						HeaderElement[] codecs = ceheader.getElements();
						for (HeaderElement codec : codecs) {
							if (codec.getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipResponseEntity(
										response.getEntity()));
								return;
							}
						}
					}
				});
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 1000);

		try {
			HttpResponse httpResponse = null;
			// There is no default branch. A value above 4 sends nothing further, while a negative
			// value reaches readResponse with a null response, and the resulting exception is
			// reported as what 1.
			switch (method) {
			case 0: // HTTP GET
				HttpGet get = new HttpGet(url);
				httpResponse = client.execute(get);
				break;

			case 1: // HTTP POST

				HttpPost post = new HttpPost(url);

				if (byteEntity != null) {
					post.setEntity(byteEntity);
					post.setHeader("Content-type",
							"application/octet-stream");
					// The Cookie header is sent only on the raw-bytes path, not with form bodies.
					post.setHeader("Cookie", buildCookieHeader());
				} else {
					post.setEntity(formEntity);
				}

				try {
					LogUtil.getInstance().log(
							null,
							"(POST) [REQUEST]" + url + "?"
									+ EntityUtils.toString(post.getEntity()));
				} catch (Exception logException) {
					logException.printStackTrace();
				}

				httpResponse = client.execute(post);
				break;

			case 2: // HTTP PUT
				HttpPut put = new HttpPut(url);
				put.setEntity(new StringEntity(body));
				httpResponse = client.execute(put);
				break;

			case 3: // HTTP DELETE
				HttpDelete delete = new HttpDelete(url);
				httpResponse = client.execute(delete);
				break;

			// The status code is not checked. BitmapFactory returns null when the bytes cannot be
			// decoded, so obj may be null.
			case 4: // image request
				httpResponse = client.execute(new HttpGet(url));
				HttpEntity entity = httpResponse.getEntity();
				BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(
						entity);
				InputStream instream = bufferedEntity.getContent();
				Bitmap bitmap = BitmapFactory.decodeStream(instream);
				Message bitMsg = Message.obtain(handler, 2, bitmap);
				handler.sendMessage(bitMsg);
				break;
			}
			// The image branch has already sent its result, so only methods 0 to 3 read a text
			// body. Non-200 statuses are still reported as what 2 here, unlike in postForm.
			if (method < 4)
				readResponse(httpResponse);
		} catch (Exception e) {
			// Any exception, including timeouts and I/O errors, becomes a what 1 message.
			Message errMsg = Message.obtain(handler, 1, e);
			handler.sendMessage(errMsg);
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Runs after success or failure, freeing this task's slot and chaining the queue to its
		// next pending task.
		RequestQueue queue = RequestQueue.getInstance();
		queue.running.remove(this);
		queue.startNextTask();
	}

	private void readResponse(HttpResponse httpResponse)
			throws IllegalStateException, IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				httpResponse.getEntity().getContent(), HTTP.UTF_8));

		char[] buffer = new char[1024];
		Writer writer = new StringWriter();
		int n;
		while ((n = reader.read(buffer)) != -1)
			writer.write(buffer, 0, n);
		String result = writer.toString();

		try {
			LogUtil.getInstance().log(null, "(POST) [RESPONSE]" + result);
		} catch (Exception e) {
		}

		// Sends the decoded body as obj with what 2.
		Message msg = Message.obtain(handler, 2, result);
		handler.sendMessage(msg);
	}

	/**
	 * Registered for https by createClient. It creates sockets from a TLS SSLContext and checks
	 * the hostname on layered sockets.
	 */
	public static final class TlsSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		private TlsSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			// Receives the empty keystore from createClient. Sockets made by the overrides below
			// come from sslContext instead, which is initialised with the platform defaults.
			super(truststore);

			// default trust managers of the platform
			sslContext.init(null, null, null);
		}

		@Override
		public final Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			// verify throws an SSLException when the host does not match the certificate, so the
			// socket is not returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public final Socket createSocket() throws IOException {
			// Returns an unconnected socket; HttpClient connects it afterwards.
			return sslContext.getSocketFactory().createSocket();
		}

		/**
		 * Rebuilds base around its own params and connection manager, with http on 80 and https on
		 * 443 using TlsSocketFactory. If anything throws, it falls back to a default
		 * DefaultHttpClient without base's params. Callers set timeouts on the returned client, so
		 * those apply in both cases.
		 */
		public static HttpClient createClient(HttpClient base) {
			HttpClient client = null;
			try {
				KeyStore trusted = KeyStore.getInstance(KeyStore
						.getDefaultType());
				// Loading with null initialises an empty keystore, which KeyStore requires before
				// use.
				trusted.load(null, null);
				TlsSocketFactory ssf = new TlsSocketFactory(trusted);
				ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				HttpParams hcparams = base.getParams();
				ClientConnectionManager ccm = base.getConnectionManager();
				SchemeRegistry sr = ccm.getSchemeRegistry();
				sr.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				sr.register(new Scheme("https", ssf, 443));
				// Shares ccm with base, so shutting down this client's connection manager also
				// shuts down base's.
				client = new DefaultHttpClient(ccm, hcparams);
			} catch (Exception e) {
				client = new DefaultHttpClient();
			}
			return client;
		}
	}
}
