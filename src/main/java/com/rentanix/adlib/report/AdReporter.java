/*
 * Sends impression and click reports for banner and interstitial ads to a configured URL through
 * HttpRequestTask. Static state links the steps: getInstance must run first to store the Context,
 * and setReportUrl must set a non-empty URL. Without both, sendReport returns without sending
 * anything.
 */
package com.rentanix.adlib.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.http.HttpRequestTask;
import com.rentanix.adlib.platform.AdListProvider;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public final class AdReporter {
	private static AdReporter instance = null;

    private static Context context = null;

    private static String apiKey = null;
    
    private static String reportUrl = null;

    private AdReporter(Context _context) {
        context = _context;
    }

    public static synchronized AdReporter getInstance(Context mContext){
        if(instance==null) 
        	instance = new AdReporter(mContext);

        return instance;
    }
    
    public static void sendReport(String event, AdlibConfig.Type type, String aid) {
    	
    	if ( reportUrl == null || reportUrl.equals("") )
    		return;
    	
    	// This local shadows the static apiKey field; an empty value from the config skips the
    	// report.
    	String apiKey = AdlibConfig.getInstance().getValue("api");
    	
		if ( apiKey.equals("") )
			return;
		
		if ( context == null )
			return;
		
		String intype = "";
		
		// Maps event and ad type to a code: imp gives 1 for banner or 3 for interstitial, clk
		// gives 2 or 4; any other pair sends an empty type.
		if ( event.equals("imp") ) {
			if ( type == AdlibConfig.Type.BANNER ) {
				intype = "1";
			} else if ( type == AdlibConfig.Type.INTERSTITIAL ) {
				intype = "3";
			}
		} else if ( event.equals("clk") ) {
			if ( type == AdlibConfig.Type.BANNER ) {
				intype = "2";
			} else if ( type == AdlibConfig.Type.INTERSTITIAL ) {
				intype = "4";
			}
		}
		
		// get basic values
		List<NameValuePair> params = AdListProvider.getInstance().getBasicParams(context);
		
		// rest of params
		params.add(new BasicNameValuePair("key", apiKey));
		params.add(new BasicNameValuePair("type", intype));
		params.add(new BasicNameValuePair("aid", aid));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch(Exception e) {
			// If the form entity cannot be built, the report is dropped without notice.
			return;
		}
		
		Handler handler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				int result = msg.what;
			}
		};
		HttpRequestTask task = new HttpRequestTask(handler);
		task.enqueue(reportUrl, entity);
    }
    
    public static void setReportUrl(String url) {
    	reportUrl = url;
    }
}
