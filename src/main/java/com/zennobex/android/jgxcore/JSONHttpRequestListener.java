/*
 * Receives one JSONHttpRequest outcome: a parsed JSON result, an error status, or a cancel.
 */
package com.zennobex.android.jgxcore;

public interface JSONHttpRequestListener {
	public void OnJSONRequestDone(JSONHttpRequestStub stub);
	public void OnJSONRequestError(JSONHttpRequestStub stub, int error);
	public void OnJSONRequestCancel(JSONHttpRequestStub stub);
}
