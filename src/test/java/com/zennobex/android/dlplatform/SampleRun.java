/*
 * Runs one scripted session as the engine would drive it: login, member center, two purchases and
 * logout against a local PayServer. It then destroys the activity and prints every line logged
 * under the Engine tag, which are the calls the engine received. Each step waits through
 * Engine.frames, which calls update() every frame, until the expected count of reports is logged.
 */
package com.zennobex.android.dlplatform;

import android.os.Bundle;

import com.downjoy.Downjoy;
import com.rallano.adnroid.t8.dl.SampleActivity;
import com.zennobex.android.jgxcore.JNIApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import payserver.PayServer;

// The start: the app under Robolectric, with the pay-server and SDK stand-ins, driven as the
// engine drives it. Prints what the engine receives. Run: mvn test -Dtest=SampleRun
@RunWith(RobolectricTestRunner.class)
public class SampleRun {
	@Test
	public void run() throws Exception {
		PayServer server = new PayServer();
		JNIApp.setProperty("DLPlatform.PayURL", server.url());
		JNIApp.setProperty("DLPlatform.AppID", "1001");
		// Beyond the tests' pay URL and app id, this also sets the key, sequence number and
		// merchant id properties.
		JNIApp.setProperty("DLPlatform.AppKey", "sample-key");
		JNIApp.setProperty("DLPlatform.serverSeqNum", "1");
		JNIApp.setProperty("DLPlatform.merchantId", "501");
		Downjoy.sAccount = new Bundle();
		Downjoy.sAccount.putString("dj_mid", "70001");
		Downjoy.sAccount.putString("dj_username", "player1");
		Downjoy.sAccount.putString("dj_nickname", "Player One");
		Downjoy.sAccount.putString("dj_token", "token-70001");
		ActivityController<SampleActivity> controller = Robolectric.buildActivity(SampleActivity.class).setup();
		DLPlatform platform = controller.get().mPlatform;

		platform.login();
		Engine.frames(platform, () -> 1 == Engine.lines("Engine", "nativeOnLoginDone").size());
		platform.enter();
		platform.startPurchase();
		platform.payPurchase("gems100", "6", "100 Gems", "A bag of gems", platform.getUID(), "downjoy", "http://game.example/cb", "slot-1", 1);
		Engine.frames(platform, () -> 1 == Engine.lines("Engine", "nativeOnPurchaseDone").size());
		// The count includes the earlier report, so waiting for two means waiting for this
		// purchase's own.
		platform.payPurchase("sword", "30", "Sword", "A sharp sword", platform.getUID(), "downjoy", "http://game.example/cb", "slot-2", 1);
		Engine.frames(platform, () -> 2 == Engine.lines("Engine", "nativeOnPurchaseDone").size());
		// Logout shows up as a second login report.
		platform.logout();
		Engine.frames(platform, () -> 2 == Engine.lines("Engine", "nativeOnLoginDone").size());
		controller.pause().stop().destroy();
		server.stop();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			System.out.println(item.msg);
		}
	}
}
