package com.zennobex.android.dlplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

// The engine's part in the tests and the start: its frames, and what it received.
class Engine {
	// Idles the main looper and, given a platform, calls its update() every frame until done holds (5 s at most).
	static void frames(DLPlatform platform, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); ++ i) {
			shadowOf(Looper.getMainLooper()).idle();
			if (null != platform) {
				platform.update();
			}
			Thread.sleep(10);
		}
	}

	// The lines logged under tag that start with prefix; under "Engine", the calls that the engine received.
	static List<String> lines(String tag, String prefix) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}
}
