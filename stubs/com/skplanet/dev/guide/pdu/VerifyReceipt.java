// Stand-in for T-Store's guide helpers (com.skplanet.dev.guide.pdu): a receipt check's answer.
package com.skplanet.dev.guide.pdu;

public class VerifyReceipt {
	public int status;
	public String detail;

	@Override
	public String toString() {
		return "VerifyReceipt [status=" + status + ", detail=" + detail + "]";
	}
}
