// Stand-in for T-Store's in-app billing client (com.skplanet.dodo): the answer to a request.
package com.skplanet.dodo;

public class IapResponse {
	private final String content;

	IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.length();
	}

	public String getContentToString() {
		return content;
	}
}
