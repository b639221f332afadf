// Stand-in for T-Store's guide helpers (com.skplanet.dev.guide.pdu): a billing answer.
package com.skplanet.dev.guide.pdu;

public class Response {
	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
	}

	public Result result = new Result();

	@Override
	public String toString() {
		return "Response [code=" + result.code + ", message=" + result.message + ", txid=" + result.txid
				+ ", receipt=" + result.receipt + "]";
	}
}
