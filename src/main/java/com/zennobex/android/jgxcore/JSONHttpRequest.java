/*
 * Sends a form-encoded POST on its own thread and hands the parsed JSON to a listener on the UI
 * thread. request returns a stub at once. The thread builds the form, reads a 200 body and posts
 * finish to the activity's main thread. finish and cancel share the stub's finished flag, so
 * whichever runs first makes the single callback and any later one does nothing.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpRequest {
	private Activity mActivity;

	public JSONHttpRequest(Activity activity) {
		mActivity = activity;
	}

	// POSTs the pairs form-encoded on a background thread; the listener is called on the main thread.
	public JSONHttpRequestStub request(final String url, final List<NameValuePair> pairs, JSONHttpRequestListener listener, Object userData) {
		final JSONHttpRequestStub stub = new JSONHttpRequestStub();
		stub.mListener = listener;
		stub.mUserData = userData;
		new Thread() {
			public void run() {
				// Stays -1 if connecting or writing throws before a response code arrives, so an
				// unreachable server reports error -1.
				int status = -1;
				Object json = null;
				try {
					StringBuilder form = new StringBuilder();
					for (NameValuePair pair : pairs) {
						if (form.length() > 0) {
							form.append('&');
						}
						// A null value is sent as an empty one, as in name=.
						String value = (null == pair.getValue()) ? "" : pair.getValue();
						form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream os = connection.getOutputStream();
					os.write(form.toString().getBytes("UTF-8"));
					os.close();
					status = connection.getResponseCode();
					// Only a 200 body is read; any other status, such as 400, reaches the listener
					// as that error.
					if (200 == status) {
						InputStream is = connection.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = is.read(buffer)) > 0; ) {
							body.write(buffer, 0, n);
						}
						is.close();
						// A scalar or unparsable body is neither object nor array, so finish
						// reports it as error 200.
						json = new JSONTokener(body.toString("UTF-8")).nextValue();
					}
				} catch (Exception e) {}
				final int error = status;
				final Object result = json;
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						finish(stub, error, result);
					}
				});
			}
		}.start();
		return stub;
	}

	public void cancel(JSONHttpRequestStub stub) {
		// The background thread is not stopped and the form is still sent; finish later sees the
		// flag and drops the answer.
		if (!stub.mFinished) {
			stub.mFinished = true;
			stub.mListener.OnJSONRequestCancel(stub);
		}
	}

	private void finish(JSONHttpRequestStub stub, int status, Object json) {
		if (stub.mFinished) {
			return;
		}
		stub.mFinished = true;
		if (json instanceof JSONObject) {
			stub.mJSONObject = (JSONObject) json;
		} else if (json instanceof JSONArray) {
			stub.mJSONArray = (JSONArray) json;
		} else {
			stub.mListener.OnJSONRequestError(stub, status);
			return;
		}
		stub.mListener.OnJSONRequestDone(stub);
	}
}
