/*
 * Activity that, once the parent DLActivity setup has run, hands the app's private storage
 * locations to JNIApp as named string properties, one call per setting.
 */
package com.rallano.adnroid.t8.dl;

import com.zennobex.android.dlplatform.DLActivity;
import com.zennobex.android.jgxcore.JNIApp;

import android.os.Bundle;

public class SampleActivity extends DLActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Every property here except the downloader cache gets the same internal files directory,
		// passed as its absolute path string.
		JNIApp.setProperty("LUA_SETTINGS_DIR", getApplicationContext().getFilesDir().getAbsolutePath());
		// Only this property points at the cache directory, which Android may clear when storage
		// runs low.
		JNIApp.setProperty("FS_DOWNLOADER_CACHE_DIR",getApplicationContext().getCacheDir().getAbsolutePath());
		JNIApp.setProperty("FS_DOWNLOADER_DATA_DIR",getApplicationContext().getFilesDir().getAbsolutePath());
		JNIApp.setProperty("DL_DATA_DIR",getApplicationContext().getFilesDir().getAbsolutePath());
		JNIApp.setProperty("DL_SYSDATA_DIR",getApplicationContext().getFilesDir().getAbsolutePath());		
		JNIApp.setProperty("LUA_DATA_DIR",getApplicationContext().getFilesDir().getAbsolutePath());
		JNIApp.setProperty("TEMP_DIR",getApplicationContext().getFilesDir().getAbsolutePath());
		JNIApp.setProperty("TEMP_LUA_SCRIPTS_DIR",getApplicationContext().getFilesDir().getAbsolutePath());
		JNIApp.setProperty("UPGRADE_ZIP_FILE_NAME",getApplicationContext().getFilesDir().getAbsolutePath());		
	}

}
