package com.zennobex.android.jgxcore;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHttpRequestStub {
	public JSONObject mJSONObject;
	public JSONArray mJSONArray;
	public Object mUserData;
	JSONHttpRequestListener mListener;
	boolean mFinished;	// answered or cancelled: no further callback
}
