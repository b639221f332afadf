/*
 * Wraps an in-app payment plugin for a Unity game and reports results back through UnityUtil under
 * the "PurchaseComplete" message. Init binds the plugin to an activity. PaymentRequest and
 * CommandRequest then build request strings with the helper utils and hand them to the plugin
 * along with callbacks. Those callbacks either message Unity directly or post codes to mUiHandler,
 * which builds the final reply; for a successful purchase it reads the static appId that
 * PaymentRequest stored. The static helpers and ReceiptConfirm POST a JSON receipt to a
 * confirmation endpoint and return the response body as a string.
 */
package com.nortera.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

//  TStorePay Wrapper
@SuppressLint("HandlerLeak")
public class TStorePay {
	/**
	 * Request builders; each turns the call arguments into the string the plugin's send methods
	 * expect.
	 */
	private CommandRequestUtil mCommandRequestUtil = new CommandRequestUtil();
	private PaymentRequestUtil  mPaymentRequestUtil = new PaymentRequestUtil();
	/**
	 * Set only in Init, so Init must run before PaymentRequest or CommandRequest, which
	 * dereference it.
	 */
	private IapPlugin mPlugin;		// Tstore Plugin
	public  Activity mActivity;
	/**
	 * Static, so it is shared by every instance: 0 means success and -1 means failure, and it is
	 * both written by the payment callback and returned by PaymentRequest.
	 */
	static int ret_code;
	/**
	 * Static app id kept from the latest PaymentRequest, so the handler's purchase-success branch
	 * can put it in the JSON it sends.
	 */
	static String appId;
	
	/**
	 * _Debug is passed unchanged to IapPlugin.getPlugin; the activity is also kept for showing
	 * toasts.
	 */
	void Init(Activity _activity , String _Debug){
		mPlugin = IapPlugin.getPlugin(_activity, _Debug);
		mActivity = _activity;
	}
	
	// Forwards IAP callback results to Unity on the UI thread
	private Handler mUiHandler = new Handler()
    {
        // Dispatches on msg.what: 100 and 110 carry ready text, 101 carries a parsed Response from
        // a successful purchase, and 200 carries text shown as a toast.
        @Override
        public void handleMessage(Message msg)
        {        	
        	UnityUtil.PrintDebug("handleMessage(Message msg) = " + msg);
            // Code 100 holds onError text from either request type, and code 110 holds the
            // command-response summary; both go to Unity unchanged.
            if (msg.what == 100) {
                UnityUtil.UnitySendMessage("PurchaseComplete", (String)msg.obj);
            } else if (msg.what == 110) {
            	UnityUtil.UnitySendMessage("PurchaseComplete",(String)msg.obj);
            } else if (msg.what == 101) {
            	// Reached only from PaymentRequest's onResponse after result.code equalled "0000",
            	// so res.result is non-null here.
            	Response response = (Response)msg.obj;
            	// 티스토어 인증 없이 처리되는 코드 시작
            	JSONObject json = new JSONObject();
            	 try {
     				// Builds a reply such as {"appid":<appId>,"txid":<txid>,"signdata":<receipt>},
     				// pairing the plugin's transaction id and receipt with the app id of the
     				// latest request.
     				json.put("appid", appId);
     				json.put("txid", response.result.txid);
     				json.put("signdata", response.result.receipt);
     			} catch (JSONException e) {
     				e.printStackTrace();
     				UnityUtil.UnitySendMessage("PurchaseComplete","Purchase fail");
     			}
             	 
            	 UnityUtil.UnitySendMessage("PurchaseComplete",json.toString());
            	// 티스토어 인증 없이 처리되는 코드 종료
            } 
            else if (msg.what == 200){
            	UnityUtil.PrintDebug("err 200 : == Msg");
            	UnityUtil.PrintDebug("err 200 : == " + msg.obj);
            	// Uses mActivity, so Init must have run before a 200 message arrives.
            	Toast.makeText(mActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    };
	
	/**
	 * Returns 0 when the plugin accepts the request, meaning it returns a Bundle with a non-empty
	 * "req.id", and -1 otherwise. The purchase outcome itself reaches Unity through the callback.
	 */
	public int PaymentRequest(String appid , String pid){
		// Resetting first keeps a -1 left by an earlier call from failing this one.
		ret_code =0;
		appId = appid;
		String localStr = mPaymentRequestUtil.makePaymentRequest(appid, pid, "", "","");
		// Tstore Payment Request  buy item balance
		Bundle result = mPlugin.sendPaymentRequest(localStr, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				UnityUtil.PrintDebug(" onResponse == CALL ");
				// Only a non-null response with positive content length is parsed; anything else
				// sends the "response data is null" text.
				if (response != null && response.getContentLength() > 0) {
					// succ
					Response res = ConverterFactory.getConverter().fromJson(response.getContentToString());
					if (res == null) {
		                UnityUtil.UnitySendMessage("PurchaseComplete","onResponse() invalid response data");
					} else if (!res.result.code.equals("0000")) {
						UnityUtil.UnitySendMessage("PurchaseComplete","Failed to request to purchase a item");
					} else {
						// The parsed Response is handed to the UI handler (code 101), which builds
						// the JSON reply on the handler's thread.
						mUiHandler.obtainMessage(101, res).sendToTarget();
					}
				} else {
					UnityUtil.UnitySendMessage("PurchaseComplete","onResponse() response data is null");
				}
			}
			@Override
			public void onError(String identifier, String code, String message) {
				// Marks failure and posts the plugin's identifier, code and message as one text
				// (code 100).
				ret_code = -1;
				mUiHandler.obtainMessage(100, "onError() identifier:" + identifier + " code:" + code + " msg:" + message).sendToTarget();
			}
		});
	                
		if (result == null) {
			ret_code =-1;
			return ret_code; //fail
		}
	            
		// ret_code is non-zero here only if onError ran before sendPaymentRequest returned; this
		// branch only logs and then continues to the req.id check.
		if (ret_code != 0) {
			UnityUtil.PrintDebug("PaymentRequest ERROR CALL");
			UnityUtil.PrintDebug("PaymentRequest err Message = " + result);
		}
	    // A missing or empty "req.id" means the plugin did not register the request, so -1 is
	    // returned.
	    String mRequestId = result.getString("req.id");
		if (mRequestId == null || mRequestId.length() == 0) {
			ret_code =-1;
			return ret_code;  	//fail
		}
		return ret_code;  	//succ
	}

	/**
	 * Same flow as PaymentRequest, but the 0 or -1 result is returned directly without touching
	 * ret_code. method and cancel_flag pass straight to makeCommandRequest.
	 */
	int CommandRequest(String appid , String productid,String method , int cancel_flag){
		String localStr = mCommandRequestUtil.makeCommandRequest(appid, productid, method, cancel_flag);
		
		// Tstore Command Request
		Bundle result = mPlugin.sendCommandRequest(localStr, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse response) {
				// This accepts any non-zero content length, unlike the > 0 test in PaymentRequest.
				// An empty response posts nothing.
				if (response != null && response.getContentLength() != 0) {
					Response res = ConverterFactory.getConverter().fromJson(response.getContentToString());
					
	                // Produces "onResponse() \nFrom:<raw content>\nTo:<converted object>" and
	                // posts it as code 110, which Unity receives verbatim.
	                StringBuffer msg = new StringBuffer("onResponse() \n");
	                msg.append("From:" + response.getContentToString()).append("\n")
	                   .append("To:" + res);
					mUiHandler.obtainMessage(110, msg.toString()).sendToTarget();
				}
			}
			@Override
			public void onError(String identifier, String code, String message) {
				mUiHandler.obtainMessage(100, "onError() identifier:" + identifier + " code:" + code + " msg:" + message).sendToTarget();
			}
		});
	                
		if (result == null) {
			return -1;		//command fail
		}
	            
		String mRequestId = result.getString("req.id");
		if (mRequestId == null || mRequestId.length() == 0) {
			return -1;  	//command fail
		}
		return 0;  	    //command succ
	}
	
	// Test code
	public static void PayTest(){
		String sign = "MIIH+gYJKoZIhvcNAQcCoIIH6zCCB+cCAQExDzANBglghkgBZQMEAgEFADBZBgkqhkiG9w0BBwGgTARKMjAxNDA0MDkxMTQzNDZ8VFhfMDAwMDAwMDAxNTAyNjR8MDEwODkzNzY2ODh8T0EwMDY1OTczNXwwOTEwMDEzMDkzfDMzMDB8fHygggXvMIIF6zCCBNOgAwIBAgIDYH/MMA0GCSqGSIb3DQEBCwUAME8xCzAJBgNVBAYTAktSMRIwEAYDVQQKDAlDcm9zc0NlcnQxFTATBgNVBAsMDEFjY3JlZGl0ZWRDQTEVMBMGA1UEAwwMQ3Jvc3NDZXJ0Q0EyMB4XDTEzMTIxMjAyMDMwMFoXDTE0MTIyMTE0NTk1OVowgYwxCzAJBgNVBAYTAktSMRIwEAYDVQQKDAlDcm9zc0NlcnQxFTATBgNVBAsMDEFjY3JlZGl0ZWRDQTEbMBkGA1UECwwS7ZWc6rWt7KCE7J6Q7J247KadMQ8wDQYDVQQLDAbshJzrsoQxJDAiBgNVBAMMG+yXkOyKpOy8gOydtCDtlIzrnpjri5so7KO8KTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAL9TWBDrHVzW8TBZqHyZQ/KIDC5b2AT2ryZAqHIO5inzVSq7ZwI4CnfSkwjvU3ODmbVl4GGaXqGwTf1DYQUpY60ipaq9aIfGdUEWuBDiIzVCvfozvCEigMtGK5kOxAGoBUlxm3DwaJQQxotFkeOuPGTCc17RK7nBVGlo7X0EzxcddEQBcb5p4EgCv5c3fCCaBsb+KlS4zxf0bXTmK4wUabZmChZVcjWYRd+aJr3rW2GvIE0xJ6uXq8wV3zwHL+ccdI64Sa8lKDocGcQRoMeL80NI9Fwv9fhWXCaa2fGdtKRpOlcMXlyvQ3Q1VCNVaoExkrsk9flpWn8lrCJ1q61ZYmECAwEAAaOCApAwggKMMIGPBgNVHSMEgYcwgYSAFLZ0qZuSPMdRsSKkT7y3PP4iM9d2oWikZjBkMQswCQYDVQQGEwJLUjENMAsGA1UECgwES0lTQTEuMCwGA1UECwwlS29yZWEgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkgQ2VudHJhbDEWMBQGA1UEAwwNS0lTQSBSb290Q0EgNIICEAQwHQYDVR0OBBYEFI60q6E7cq6EZlEAXeWuAYMzfmzuMA4GA1UdDwEB/wQEAwIGwDCBgwYDVR0gAQH/BHkwdzB1BgoqgxqMmkQFBAEDMGcwLQYIKwYBBQUHAgEWIWh0dHA6Ly9nY2EuY3Jvc3NjZXJ0LmNvbS9jcHMuaHRtbDA2BggrBgEFBQcCAjAqHii8+AAgx3jJncEcx1gAIMcg1qiuMKwEx0AAIAAxsUQAIMeFssiy5AAuMHoGA1UdEQRzMHGgbwYJKoMajJpECgEBoGIwYAwb7JeQ7Iqk7LyA7J20IO2UjOuemOuLmyjso7wpMEEwPwYKKoMajJpECgEBATAxMAsGCWCGSAFlAwQCAaAiBCDBggGx7/8q6XKciKjjmVgkiqcH7LC06iLM065kavDH+zB/BgNVHR8EeDB2MHSgcqBwhm5sZGFwOi8vZGlyLmNyb3NzY2VydC5jb206Mzg5L2NuPXMxZHA2cDIyMDYsb3U9Y3JsZHAsb3U9QWNjcmVkaXRlZENBLG89Q3Jvc3NDZXJ0LGM9S1I/Y2VydGlmaWNhdGVSZXZvY2F0aW9uTGlzdDBGBggrBgEFBQcBAQQ6MDgwNgYIKwYBBQUHMAGGKmh0dHA6Ly9vY3NwLmNyb3NzY2VydC5jb206MTQyMDMvT0NTUFNlcnZlcjANBgkqhkiG9w0BAQsFAAOCAQEAfklYZ5DRDAaklhADhQJbBU1hbrzjxZ/Ie9zDEIDiqUqLr70t07Um8Dt8KlyWoDR4pz8CdtxpzixGU9oOrsVWariSHVkUUdlTfk08EEw6Zp41ghLnMx2uaIHgC37kV9AF5qwahzVDOaPsbSgocdV9/zvUhvk9mgiCPpksGg1moNfHAkEaBu6n7BLCDFSmPUW5TsiwkRU7e7KfZipV8az8byeoT0CGKpdyxImTsoUBwSuDbpEWSyBTejoVQ5ex0p6U/u0J3Fw3gDMHBKkVHSN0OUOmL8dcwSRk//HR3Co/PVMK9v8lBnxjeXyrXXBJjgab54u3wuRdvbG04+3heASDXDGCAYEwggF9AgEBMFYwTzELMAkGA1UEBhMCS1IxEjAQBgNVBAoMCUNyb3NzQ2VydDEVMBMGA1UECwwMQWNjcmVkaXRlZENBMRUwEwYDVQQDDAxDcm9zc0NlcnRDQTICA2B/zDANBglghkgBZQMEAgEFADANBgkqhkiG9w0BAQsFAASCAQBs1f8i/YvVA5fr0DwaTgKaYRGXpT8bOejDlS0NKA8uefw5m3fCYljhGJOLe2sZVuPRhNMdtWvNdAKiC1QkUNPqF44nkx7PNtrPD82EJlK8giFSQdGlKO8nPkk1ykXMRvpVztzwbgpdFCghTvVqG2Y2E6cF7EdAu86KKH1tDcgxdYLIAD0nHqI+7JPN4cDuuJExQwZ8KmQaP339eVpOjlS6mho6hmmhguiHb4t3hb5+m0MMjUXJMg1sVaCO+3pEu7nqgUPL3gL0jdwGn37nc11uoQkvddFAZ3HqniFVVhvxMR7LJhmzNvhaQJiNVUAFKJt8EdYDAtkTG17j5dqxbqzL";
		String id = "TX_00000000150264";
		String appid = "YOUR_TSTORE_APP_ID";
    	String url = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
		JSONObject js = new JSONObject();
		
		try {
			js.put("signdata", sign);
			js.put("txid", id);
			js.put("appid", appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		doInBackground(url,js.toString());
	}
	
	//inputstream to string
	static final String convertStreamToString( InputStream is ) throws IOException {
	    ByteArrayOutputStream bs = new ByteArrayOutputStream();
	    for ( int i = is.read(); i != -1; i = is.read() ) {
	    	bs.write( i );
	    }

	    UnityUtil.PrintDebug("a = " + bs.toString());
	    
	    return bs.toString();
	}
	
	/**
	 * POSTs Parm as a UTF-8 JSON body. It returns the body text only for HTTP 200 with an entity,
	 * and returns null for any other status, a missing entity, or any caught exception.
	 */
	protected static String doInBackground(String url ,String Parm ) {
		HttpClient mHttpClient = new DefaultHttpClient();
		HttpPost httpPostRequest = new HttpPost(url);
		
		try {
			StringEntity se;
			// If building the entity throws, the exception is printed and the POST is still sent,
			// without a body.
			se = new StringEntity(Parm,"UTF-8");
			httpPostRequest.setEntity(se);
		    httpPostRequest.setHeader("Content-type", "application/json");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
	    try {
	    	
			HttpResponse mResponse = mHttpClient.execute(httpPostRequest);
			
			if(mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = mResponse.getEntity();
				
				if(entity != null){
					try {
		                InputStream stream = entity.getContent();

		                return convertStreamToString(stream);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// finally runs after convertStreamToString has already produced the string on the
			// success path. This means the body is fully read before the connection manager shuts
			// down, and shutdown happens on every path.
			mHttpClient.getConnectionManager().shutdown();
		}
		return null;
        }
	
	/**
	 * Plain URLConnection variant. It writes data with the default charset, sets no content type,
	 * and returns the concatenated response lines, or null if any IOException occurs.
	 */
	public String post(String address, String data) {
        OutputStreamWriter osw = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        String result = null;

        try {
        	UnityUtil.PrintDebug(address);
        	UnityUtil.PrintDebug(data);
            URL url = new URL(address);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            osw = new OutputStreamWriter(conn.getOutputStream());
            osw.write(data);
            osw.flush();

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;

            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a multi-line response comes back joined
                // with no separators.
                sb.append(line);
            }
            
            UnityUtil.PrintDebug("a = " + sb.toString());


            result = sb.toString();
        } catch (IOException ex) {
        	UnityUtil.PrintDebug(ex.toString());
        } finally {
            // Each stream is closed in its own try so that a failure closing the writer still lets
            // the reader be closed.
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                	UnityUtil.PrintDebug(e.toString());
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                	UnityUtil.PrintDebug(e.toString());
                }
            }
        }
        return result;
	}
	
	
	/*
	 *                     
	 *  서버를 통한 결재 방식 시작
	 *
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

		HttpClient mHttpClient = new DefaultHttpClient();
		
		// dev 서버 site
		String url = "https://iapdev.tstore.co.kr/digitalsignconfirm.iap";
		HttpPost httpPostRequest = new HttpPost(url);
		
		try {
			StringEntity se;
			se = new StringEntity(params[0], "UTF-8");
			
			httpPostRequest.setEntity(se);
		    httpPostRequest.setHeader("Content-type", "application/json");
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        
	    try {
	    	
			// Same status and entity handling as the static doInBackground: anything but HTTP 200
			// with an entity falls through to null.
			HttpResponse mResponse = mHttpClient.execute(httpPostRequest);
			
			if(mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				HttpEntity entity = mResponse.getEntity();
				
				if(entity != null){
					try {
		                InputStream stream = entity.getContent();
		                return convertStreamToString(stream);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		
		return null;
        }
        
        /**
         * Same byte-by-byte read as the static helper, differing only in its log prefix.
         */
        final String convertStreamToString( InputStream is ) throws IOException {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            for ( int i = is.read(); i != -1; i = is.read() ) {
                bs.write( i );
            }
            UnityUtil.PrintDebug("convertStreamToString = " + bs.toString());
            
            return bs.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            // ReceiptVerify response result
            if (TextUtils.isEmpty(result)) {
            	UnityUtil.UnitySendMessage("PurchaseComplete","E-receipt verification fail");
            } else {
                VerifyReceipt r = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
                // Only status 0 with detail "0000" forwards r.toString() to Unity; every other
                // status and detail combination sends nothing. r is not null-checked, so the
                // converter must return an object for any non-empty body.
                if (r.status == 0) {
                    if (r.detail.equalsIgnoreCase("0000")) {
                    	
                    	UnityUtil.PrintDebug("onPostExecute(String result@) = " + r.toString());
                    	UnityUtil.UnitySendMessage("PurchaseComplete",r.toString());
                    }

                } else if (r.status == 9 && !r.detail.equalsIgnoreCase("1000")) {
                    if (r.detail.equalsIgnoreCase("9100")) {
                    }
                }
            }
        }
    }

/*
 *                     
 *  서버를 통한 결재 방식 종료
 *
 */
}
