/*
 * Checks that an impression report from AdReporter reaches the test server as a request path whose
 * query holds package, OS release, model, language, API key, an ad type code and the ad id.
 */
package com.rentanix.adlib.report;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.rentanix.adlib.AdServerCase;
import com.rentanix.adlib.AdlibConfig;

import java.net.URLEncoder;
import java.util.Locale;

import org.junit.Test;

public class AdReporterTest extends AdServerCase {

	@Test
	public void impressionReportReachesTheServer() throws Exception {
		AdReporter.getInstance(activity);
		AdReporter.setReportUrl(server.url() + "/report");
		AdlibConfig.getInstance().setValue("api", "api-key");
		AdReporter.sendReport("imp", AdlibConfig.Type.INTERSTITIAL, "1001");
		// Polls until the server has recorded a request, since the report arrives after sendReport
		// returns.
		waitFor(() -> !server.requests.isEmpty());
		// Release and model pass through URLEncoder because device strings can hold spaces;
		// INTERSTITIAL is expected as type=3.
		assertEquals("/report?package=com.nortera.util&os=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
				+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&lang=" + Locale.getDefault().getLanguage()
				+ "&key=api-key&type=3&aid=1001", server.requests.get(0));
	}
}
