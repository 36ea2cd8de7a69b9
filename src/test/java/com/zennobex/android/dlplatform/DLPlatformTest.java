/*
 * Drives the sample activity under Robolectric against a local PayServer and the Downjoy class,
 * and checks what reaches the engine by reading lines logged under the "Engine" tag. setUp points
 * the static JNIApp properties at each test's server and resets Downjoy's static switches, so
 * tests do not depend on one another. Each test acts on DLPlatform, then Engine.frames runs the
 * main looper and update() until the expected report is logged. The server's per-order status (1
 * paid, 2 unpaid, 3 pending, 4 void) decides which report follows.
 */
package com.zennobex.android.dlplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.downjoy.Downjoy;
import com.rallano.adnroid.t8.dl.SampleActivity;
import com.zennobex.android.jgxcore.JNIApp;
import com.zennobex.android.jgxcore.JSONHttpRequest;
import com.zennobex.android.jgxcore.JSONHttpRequestListener;
import com.zennobex.android.jgxcore.JSONHttpRequestStub;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class DLPlatformTest {
	private PayServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = new PayServer();
		// The properties are static and outlive a test, so each test rewrites the pay URL with its
		// own server's port before the activity is built.
		JNIApp.setProperty("DLPlatform.PayURL", mServer.url());
		JNIApp.setProperty("DLPlatform.AppID", "1001");
		// With no account login fails, and with sPays false payment answers unpaid; tests that
		// need otherwise set these before launch.
		Downjoy.sAccount = null;
		Downjoy.sPays = false;
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private ActivityController<SampleActivity> launch() {
		// setup() takes the activity through create and resume, so DLPlatform has already seen
		// onResume when this returns.
		return Robolectric.buildActivity(SampleActivity.class).setup();
	}

	private void giveAccount() {
		Downjoy.sAccount = new Bundle();
		Downjoy.sAccount.putString("dj_mid", "70001");
		Downjoy.sAccount.putString("dj_username", "player1");
		Downjoy.sAccount.putString("dj_nickname", "Player One");
		Downjoy.sAccount.putString("dj_token", "token-70001");
	}

	private List<String> logins() {
		return Engine.lines("Engine", "nativeOnLoginDone");
	}

	private void buy(DLPlatform platform, String item, String userData) {
		// The trailing 2 and userData come back in the engine's report, as in
		// nativeOnPurchaseDone(1, gems, 2, slot-1, P1).
		platform.payPurchase(item, "6", "Gems", "A bag of gems", "player1", "downjoy", "http://game.example/cb", userData, 2);
	}

	private List<String> purchases() {
		return Engine.lines("Engine", "nativeOnPurchaseDone");
	}

	// Order status answers that DLPlatform has handled.
	private int polls() {
		// Pending orders give the engine no report, so tests count these answers to wait on
		// polling.
		return Engine.lines("DLPlatform", "mGetOrdersStatusListener.OnJSONRequestDone").size();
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
		// Absent until destroy, so its presence afterwards shows the destroy path writes it.
		File history = new File(activity.getFilesDir(), "dlhistory.dat");
		assertFalse(history.exists());
		controller.pause().stop().destroy();
		assertEquals(1, Engine.lines("Downjoy", "pause").size());
		assertTrue(history.exists());
	}

	@Test
	public void loginWithAnAccountTellsTheEngineOnce() throws Exception {
		giveAccount();
		DLPlatform platform = launch().get().mPlatform;
		platform.login();
		Engine.frames(platform, () -> !logins().isEmpty());
		// One more update after the report must not send it again.
		platform.update();
		assertEquals(Arrays.asList("70001", "player1", "Player One", "token-70001"),
				Arrays.asList(platform.getMID(), platform.getUID(), platform.getNickname(), platform.getToken()));
		assertTrue(platform.isLogined());
		assertEquals(Arrays.asList("nativeOnLoginDone(1)"), logins());
	}

	@Test
	public void loginWithoutAnAccountToastsAndFails() throws Exception {
		DLPlatform platform = launch().get().mPlatform;
		platform.login();
		Engine.frames(platform, () -> !logins().isEmpty());
		// Downjoy answers a missing account with onLoginError, and the toast text must begin with
		// that name.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onLoginError:"));
		assertFalse(platform.isLogined());
		assertEquals(Arrays.asList("nativeOnLoginDone(0)"), logins());
	}

	@Test
	public void logoutEndsTheSessionAndTheMemberCenter() throws Exception {
		giveAccount();
		DLPlatform platform = launch().get().mPlatform;
		platform.login();
		// Called before the login report is awaited; the dialog shows only if Downjoy's member
		// center found a signed-in account.
		platform.enter();
		Engine.frames(platform, () -> !logins().isEmpty());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Logout clears Downjoy's sign-in, so this enter reaches onError, and a failed login
		// report follows the first.
		platform.logout();
		platform.enter();
		Engine.frames(platform, () -> 2 == logins().size());
		assertFalse(platform.isLogined());
		assertEquals(Arrays.asList("nativeOnLoginDone(1)", "nativeOnLoginDone(0)"), logins());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onError:"));
	}

	@Test
	public void paidPurchaseReachesTheEngineOnce() throws Exception {
		Downjoy.sPays = true;
		// New orders are created paid, so the report carries 1 and the server's pay id P1.
		mServer.mNewStatus = 1;
		DLPlatform platform = launch().get().mPlatform;
		platform.startPurchase();
		buy(platform, "gems", "slot-1");
		Engine.frames(platform, () -> !purchases().isEmpty());
		platform.update();
		assertEquals(Arrays.asList("nativeOnPurchaseDone(1, gems, 2, slot-1, P1)"), purchases());
		// The first form is the model=1 order creation; besides the buy() arguments it must carry
		// the configured appid and the app's package and version.
		Map<String, String> order = mServer.mRequests.get(0);
		String[][] expected = {{"model", "1"}, {"itemid", "gems"}, {"price", "6"}, {"uid", "player1"}, {"name", "Gems"},
				{"desc", "A bag of gems"}, {"channel", "downjoy"}, {"cburl", "http://game.example/cb"}, {"appid", "1001"},
				{"pkgid", "com.rallano.adnroid.t8.dl"}, {"gversion", "1.0"}};
		for (String[] field : expected) {
			assertEquals(field[0], field[1], order.get(field[0]));
		}
	}

	@Test
	public void unpaidOrderFailsPendingOrderIsAskedAgainVoidOrderIsDropped() throws Exception {
		ActivityController<SampleActivity> controller = launch();
		DLPlatform platform = controller.get().mPlatform;
		platform.startPurchase();
		buy(platform, "gems", "slot-1");
		Engine.frames(platform, () -> !purchases().isEmpty());
		// The default new status 2 (unpaid) yields a failure report that still names the pay id.
		assertEquals(Arrays.asList("nativeOnPurchaseDone(0, gems, 2, slot-1, P1)"), purchases());
		// Pending orders give no report, so the test waits for the second handled status answer
		// instead.
		mServer.mNewStatus = 3;
		buy(platform, "sword", "slot-2");
		Engine.frames(platform, () -> 2 == polls());
		// Voiding P2 on the server; the next poll must ask about P2 alone, as P1 was already
		// reported.
		mServer.mStatus.put("P2", 4);
		platform.startPurchase();
		Engine.frames(platform, () -> 3 == polls());
		assertEquals("P2", mServer.mRequests.lastElement().get("payIds"));
		controller.pause().stop().destroy();
		// Read only after destroy, which writes the history; the test expects it to start with the
		// int 1.
		DataInputStream history = new DataInputStream(new FileInputStream(new File(controller.get().getFilesDir(), "dlhistory.dat")));
		assertEquals(1, history.readInt());
		history.close();
	}

	@Test
	public void unreachablePayServerToastsAndReportsFailure() throws Exception {
		// With the server gone the POST throws, so JSONHttpRequest reports error -1 and the engine
		// gets a failure with an empty pay id.
		mServer.stop();
		DLPlatform platform = launch().get().mPlatform;
		platform.startPurchase();
		buy(platform, "gems", "slot-1");
		Engine.frames(platform, () -> !purchases().isEmpty());
		assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("nativeOnPurchaseDone(0, gems, 2, slot-1, )"), purchases());
	}

	@Test
	public void pendingOrdersCarryAcrossRuns() throws Exception {
		mServer.mNewStatus = 3;
		ActivityController<SampleActivity> first = launch();
		DLPlatform platform = first.get().mPlatform;
		buy(platform, "gems", "slot-1");
		// A null platform runs the looper without calling update(), so status answers are handled
		// but update() never runs while waiting.
		Engine.frames(null, () -> 1 == polls());
		buy(platform, "sword", "slot-2");
		Engine.frames(null, () -> 2 == polls());
		// Finishing P2 before destroy keeps it out of what the next run asks about, which is P1
		// alone.
		platform.finishPurchase("P2");
		first.pause().stop().destroy();

		// Log lines from the first activity still count, so the third handled answer is this run's
		// first poll.
		mServer.mStatus.put("P1", 1);
		platform = launch().get().mPlatform;
		platform.startPurchase();
		Engine.frames(null, () -> 3 == polls());
		assertEquals("P1", mServer.mRequests.lastElement().get("payIds"));
		// While stopped, update() must not deliver the paid result; after restarting, two updates
		// deliver it once.
		platform.stopPurchase();
		platform.update();
		assertTrue(purchases().isEmpty());
		platform.startPurchase();
		platform.update();
		platform.update();
		assertEquals(Arrays.asList("nativeOnPurchaseDone(1, gems, 2, slot-1, P1)"), purchases());
	}

	@Test
	public void jsonRequestCancelDropsTheAnswerAndOtherStatusesAreErrors() throws Exception {
		final List<String> calls = new Vector<String>();
		JSONHttpRequestListener listener = new JSONHttpRequestListener() {
			public void OnJSONRequestDone(JSONHttpRequestStub stub) {
				calls.add("done");
			}

			public void OnJSONRequestError(JSONHttpRequestStub stub, int error) {
				calls.add("error " + error);
			}

			public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
				calls.add("cancel");
			}
		};
		JSONHttpRequest request = new JSONHttpRequest(launch().get());
		List<NameValuePair> order = Arrays.<NameValuePair>asList(new BasicNameValuePair("model", "1"));
		// Cancel runs before the background answer, so the listener hears cancel at once, yet the
		// form still reaches the server.
		request.cancel(request.request(mServer.url(), order, listener, null));
		// model=9 is neither order creation nor polling, so the server answers 400 with an empty
		// body.
		JSONHttpRequestStub unknown = request.request(mServer.url(), Arrays.<NameValuePair>asList(new BasicNameValuePair("model", "9")), listener, null);
		Engine.frames(null, () -> 2 == calls.size());
		Thread.sleep(200);	// the cancelled answer has come by now: it must be dropped
		shadowOf(Looper.getMainLooper()).idle();
		// This stub has already had its error, so cancelling it adds no call.
		request.cancel(unknown);
		assertEquals(Arrays.asList("cancel", "error 400"), calls);
		assertEquals(2, mServer.mRequests.size());
	}
}
