package com.zenvoro.dota2Soundboard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

/// Shared setup: the launcher activity started as the host starts it, hero folders and waiting for the app
@RunWith(RobolectricTestRunner.class)
public abstract class soundboardTestBase {
	/// Starts the manifest's launcher activity, storage mounted or not
	@SuppressWarnings("unchecked")
	static ActivityController<dota2SoundboardActivity> launch(String storageState) throws Exception {
		// Set before launch, as the activity checks storage while it starts.
		ShadowEnvironment.setExternalStorageState(storageState);
		// Starts whatever the manifest names as launcher. The cast assumes that is
		// dota2SoundboardActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.zenvoro.dota2Soundboard");
		Class<dota2SoundboardActivity> cls = (Class<dota2SoundboardActivity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static File board() {
		return new File(Environment.getExternalStorageDirectory(), "dota2SoundBoard");
	}

	/// A hero folder in parent holding tiny sound files
	static File writeHero(File parent, String hero, String... sounds) throws IOException {
		File folder = new File(parent, hero);
		folder.mkdirs();
		for (String sound : sounds) {
			try (FileOutputStream out = new FileOutputStream(new File(folder, sound))) {
				// Each file's content is its own name, so later copies can be checked against it.
				out.write(sound.getBytes());
			}
		}
		return folder;
	}

	/// Runs the main looper until done holds, within a bound, while background work goes on
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 1000 rounds of 10 ms bound the wait to about 10 s. Past that, the assert below fails the
		// test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}
}
