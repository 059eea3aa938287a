/*
 * Tests of the first launch. With storage mounted, the board shows its instructions with the sound
 * and paging buttons hidden, one view in adLayout, the board, Ringtones and Notifications folders
 * in place, and no dialog. With storage unmounted, it offers to uninstall and closes.
 */
package com.zenvoro.dota2Soundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class startTest extends soundboardTestBase {
	@Test
	public void startShowsInstructionsAndMakesFolders() throws Exception {
		Activity activity = launch(Environment.MEDIA_MOUNTED).get();
		assertTrue(((TextView) activity.findViewById(R.id.titleText)).getText().toString().contains("Press menu and choose a hero!"));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.button1).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextButton).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.prevButton).getVisibility());
		// Exactly one child view is placed in adLayout at start.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildCount());
		assertTrue(board().isDirectory());
		assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).isDirectory());
		assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).isDirectory());
		// A normal start opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noStorageAsksToUninstall() throws Exception {
		Activity activity = launch(Environment.MEDIA_UNMOUNTED).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Unmounted storage leads to a dialog whose message mentions uninstalling.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("uninstall"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Accepting sends ACTION_DELETE for this package's URI, and the activity finishes.
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		assertEquals("package:com.zenvoro.dota2Soundboard", started.getDataString());
		assertTrue(activity.isFinishing());
	}
}
