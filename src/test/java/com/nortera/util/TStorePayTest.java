/*
 * Tests the T store payment path from UnityUtil calls to the message that reaches Unity. Before
 * each test, setUp builds an Activity and calls Instantiate and then TstoreInit. After each test,
 * tearDown turns IapPlugin's paid answer back to false so one test's setting does not carry into
 * the next. Messages are read with UnityUtilTest.last, which runs the main looper first. The
 * receipt test runs a local JDK HttpServer to see what TStorePay sends and what it returns.
 */
package com.nortera.util;

import static com.nortera.util.UnityUtilTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.skplanet.dodo.IapPlugin;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TStorePayTest {

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityUtil.Instantiate(activity, false);
		UnityUtil.TstoreInit(activity, "development");
	}

	@After
	public void tearDown() {
		IapPlugin.answerPaid(false);
	}

	@Test
	public void paymentHandsThePaidReceiptToUnityAndAnUnpaidOneAsFailure() throws Exception {
		// With the default unpaid answer, TstorePaymenut still returns 0. The failure reaches
		// Unity only as a PurchaseComplete message.
		assertEquals(0, UnityUtil.TstorePaymenut("APP01", "PID01"));
		assertEquals("PurchaseComplete: Failed to request to purchase a item", last());
		// An empty app id gives an onError message whose identifier starts with REQ_.
		UnityUtil.TstorePaymenut("", "PID01");
		assertTrue(last().startsWith("PurchaseComplete: onError() identifier:REQ_"));

		// Once the plugin answers as paid, the message carries the receipt JSON. Its appid echoes
		// the first argument, and its txid starts with TX_.
		IapPlugin.answerPaid(true);
		assertEquals(0, UnityUtil.TstorePaymenut("APP01", "PID01"));
		String msg = last();
		assertTrue(msg, msg.startsWith("PurchaseComplete: {"));
		JSONObject paid = new JSONObject(msg.substring("PurchaseComplete: ".length()));
		assertEquals("APP01", paid.getString("appid"));
		assertTrue(paid.getString("txid").startsWith("TX_"));
		assertTrue(paid.getString("signdata").length() > 0);
	}

	@Test
	public void commandRequestAnswerReachesUnity() {
		// CommandRequest returns 0 and relays both the request (From, with the method name) and
		// the response (To, expected to hold code 9999) to Unity in one message.
		assertEquals(0, UnityUtil.Tpay.CommandRequest("APP01", "PID01", "request_product_info", 0));
		String msg = last();
		assertTrue(msg, msg.startsWith("PurchaseComplete: onResponse() \nFrom:{"));
		assertTrue(msg, msg.contains("\"method\":\"request_product_info\""));
		assertTrue(msg, msg.contains("To:Response [code=9999"));

		// An empty app id ends in onError here as well.
		UnityUtil.Tpay.CommandRequest("", "PID01", "request_product_info", 0);
		assertTrue(last().startsWith("PurchaseComplete: onError() identifier:REQ_"));
	}

	@Test
	public void receiptPostGetsTheServersAnswerOrNullOnAnErrorStatus() throws Exception {
		final List<String> got = new ArrayList<>();
		// Port 0 lets the OS pick a free port. The handler records each request's Content-type and
		// body, then answers the same JSON with status 500 for /fail and 200 otherwise.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			got.add(ex.getRequestHeaders().getFirst("Content-type") + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] answer = "{\"status\":0,\"detail\":\"0000\"}".getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			String receipt = "{\"txid\":\"TX_1\",\"appid\":\"APP01\"}";
			// doInBackground sends the receipt as application/json and returns the response body.
			assertEquals("{\"status\":0,\"detail\":\"0000\"}", TStorePay.doInBackground(url + "/confirm", receipt));
			assertEquals("application/json " + receipt, got.get(0));
			// post sends its string as the body and also returns the response text.
			assertEquals("{\"status\":0,\"detail\":\"0000\"}", new TStorePay().post(url + "/post", "txid=TX_1"));
			assertTrue(got.get(1).endsWith(" txid=TX_1"));

			// A 500 status makes both calls return null, even though the server sent a body.
			assertNull(TStorePay.doInBackground(url + "/fail", receipt));
			assertNull(new TStorePay().post(url + "/fail", "txid=TX_1"));
		} finally {
			// stop(0) shuts the server down at once, so it does not linger after the test.
			server.stop(0);
		}
	}
}
