/*
 * Holds the main activity and a property table shared by every JNIApp, since setProperty is
 * static; getProperty returns null for unknown names.
 */
package com.zennobex.android.jgxcore;

import android.app.Activity;

import java.util.Hashtable;

public class JNIApp {
	private static Hashtable<String, String> mProperties = new Hashtable<String, String>();
	public Activity mMainActivity;

	public JNIApp(Activity activity) {
		mMainActivity = activity;
	}

	public static void setProperty(String name, String value) {
		mProperties.put(name, value);
	}

	public String getProperty(String name) {
		return mProperties.get(name);
	}
}
