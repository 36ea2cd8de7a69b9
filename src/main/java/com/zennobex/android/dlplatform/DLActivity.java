/*
 * Wires an Android activity to the game's platform layer: onCreate builds a JNIApp around the
 * activity and a DLPlatform on it, and resume, pause and destroy are passed on to that platform.
 */
package com.zennobex.android.dlplatform;

import android.app.Activity;
import android.os.Bundle;

import com.zennobex.android.jgxcore.JNIApp;

public class DLActivity extends Activity {
	protected JNIApp mMainApp;
	protected DLPlatform mPlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainApp = new JNIApp(this);
		mPlatform = new DLPlatform(mMainApp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlatform.onResume();
	}

	@Override
	protected void onPause() {
		mPlatform.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mPlatform.free();
		super.onDestroy();
	}
}
