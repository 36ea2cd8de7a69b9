package com.zennobex.android.dlplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.downjoy.Downjoy;
import com.rallano.adnroid.t8.dl.SampleActivity;
import com.zennobex.android.jgxcore.JNIApp;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class DLPlatformTest {
	private PayServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new PayServer();
		JNIApp.setProperty("DLPlatform.PayURL", mServer.url());
		JNIApp.setProperty("DLPlatform.AppID", "1001");
		Downjoy.sAccount = null;
		Downjoy.sPays = false;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private ActivityController<SampleActivity> launch() {
		return Robolectric.buildActivity(SampleActivity.class).setup();
	}

	@Test
	public void startHandsThePlatformToTheEngineAndDestroySavesTheHistory() {
		ActivityController<SampleActivity> controller = launch();
		SampleActivity activity = controller.get();
		assertEquals(1, Engine.lines("Engine", "setJavaObject").size());
		assertEquals(1, Engine.lines("Downjoy", "resume").size());
		assertEquals(activity.getCacheDir().getAbsolutePath(), activity.mMainApp.getProperty("FS_DOWNLOADER_CACHE_DIR"));
		for (String name : new String[] {"LUA_SETTINGS_DIR", "FS_DOWNLOADER_DATA_DIR", "DL_DATA_DIR", "DL_SYSDATA_DIR",
				"LUA_DATA_DIR", "TEMP_DIR", "TEMP_LUA_SCRIPTS_DIR", "UPGRADE_ZIP_FILE_NAME"}) {
			assertEquals(name, activity.getFilesDir().getAbsolutePath(), activity.mMainApp.getProperty(name));
		}
		File history = new File(activity.getFilesDir(), "dlhistory.dat");
		assertFalse(history.exists());
		controller.pause().stop().destroy();
		assertEquals(1, Engine.lines("Downjoy", "pause").size());
		assertTrue(history.exists());
	}
}
