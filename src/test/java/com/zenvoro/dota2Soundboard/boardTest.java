/*
 * Robolectric tests of the soundboard screen once a hero is loaded: paging through sound buttons,
 * playing a sound, copying one out as a ringtone or notification, deleting packs, applying
 * settings, the menu's email and quit items, and what survives recreation and teardown. Each test
 * starts from setUp, which launches the activity with storage mounted, writes a sixteen-file Lina
 * pack under board() and loads it with checkIfExists. The helpers read the title and the visible
 * buttons and drive the long-press dialog, so tests assert only on what the activity shows or
 * writes.
 */
package com.zenvoro.dota2Soundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class boardTest extends soundboardTestBase {
	/**
	 * Kept so tests can step the activity's lifecycle (pause, stop, restart, recreate, destroy) as
	 * well as read it.
	 */
	ActivityController<dota2SoundboardActivity> controller;
	dota2SoundboardActivity activity;
	/**
	 * The Lina pack folder; writeHero fills each file with its own name's bytes, so a copied sound
	 * can be checked against sound.getBytes().
	 */
	File hero;

	@Before
	public void setUp() throws Exception {
		controller = launch(Environment.MEDIA_MOUNTED);
		activity = controller.get();
		// Six single sounds plus ten attack sounds make sixteen files; with fourteen visible
		// buttons on page 1, as nextAndBackTurnPages asserts, page 2 holds the other 2.
		List<String> sounds = new ArrayList<String>(Arrays.asList("lina_rare_01.mp3", "lina_level_01.mp3", "lina_item_01.mp3",
				"lina_purch_01.mp3", "lina_rival_01.mp3", "lina_lose_01.mp3"));
		for (int i = 1; i <= 10; i++) {
			sounds.add("lina_attack_" + i + ".mp3");
		}
		hero = writeHero(board(), "Lina", sounds.toArray(new String[0]));
		// Loads the pack as picking it would, so every test begins on page 1 of Lina.
		activity.checkIfExists("Lina");
	}

	String title() {
		// The title joins hero and page, as in "Lina   Page: 1/2", and the tests compare it whole.
		return ((TextView) activity.findViewById(R.id.titleText)).getText().toString();
	}

	/// Texts of the sound buttons shown
	List<String> shownSounds() {
		List<String> shown = new ArrayList<String>();
		// Buttons past the page's sounds stay in the list but are hidden, so only visible ones are
		// counted.
		for (Button button : activity.buttons) {
			if (button.getVisibility() == View.VISIBLE) {
				shown.add(button.getText().toString());
			}
		}
		return shown;
	}

	/// Long press on the first sound button, then the dialog's button
	void longPressFirstSound(int dialogButton) {
		activity.findViewById(R.id.button1).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message fails fast if the long press opened some other dialog.
		assertEquals("Set as ringtone or notification?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(dialogButton).performClick();
		// Idling the main looper lets work that the click posted run before the caller asserts on
		// files and toasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void soundButtonPlaysItsFile() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Robolectric's media player needs media info for any data source it is given; a 100 ms
		// duration with no preparation delay lets the click's player reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Collecting every created player shows that one click makes exactly one player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		activity.findViewById(R.id.button2).performClick();
		assertEquals(1, players.size());
		// button2 maps to soundList index 1, and the player must read that file from the hero
		// folder.
		assertEquals(DataSource.toDataSource(new File(hero, activity.soundList.get(1)).getPath()), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void nextAndBackTurnPages() {
		assertEquals("Lina   Page: 1/2", title());
		assertEquals(14, shownSounds().size());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.prevButton).getVisibility());
		activity.findViewById(R.id.nextButton).performClick();
		assertEquals("Lina   Page: 2/2", title());
		assertEquals(2, shownSounds().size());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.nextButton).getVisibility());
		activity.findViewById(R.id.prevButton).performClick();
		assertEquals("Lina   Page: 1/2", title());
		assertEquals(14, shownSounds().size());
	}

	@Test
	public void longPressSetsRingtoneOrNotification() throws Exception {
		String sound = activity.soundList.get(0);
		longPressFirstSound(DialogInterface.BUTTON_POSITIVE);
		// The copy keeps the sound's name behind a "dota2-" prefix in the public Ringtones folder.
		File ringtone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "dota2-" + sound);
		assertArrayEquals(sound.getBytes(), Files.readAllBytes(ringtone.toPath()));
		// The copy must also be handed to the media scanner so the system can list it.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(ringtone.toString()));
		assertEquals("Ringtone set!", ShadowToast.getTextOfLatestToast());

		// The neutral button picks notification, which copies into the Notifications folder
		// instead.
		longPressFirstSound(DialogInterface.BUTTON_NEUTRAL);
		File notification = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "dota2-" + sound);
		assertArrayEquals(sound.getBytes(), Files.readAllBytes(notification.toPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(notification.toString()));
		assertEquals("Notification set!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedCopyToastsAndReports() {
		// Removing the source file makes the copy fail.
		new File(hero, activity.soundList.get(0)).delete();
		longPressFirstSound(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to set Ringtone."));
		// A failed copy is scanned nowhere, shown as a toast, and the activity keeps running.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void deleteRemovesAPackOrTheHeroList() throws Exception {
		// Both list files exist so the "Hero List" item can be seen removing the current and the
		// .old list.
		new File(board(), "heroes.txt").createNewFile();
		new File(board(), "heroes.txt.old").createNewFile();
		shadowOf(activity).clickMenuItem(R.id.deletePack);
		// The list starts with "Hero List", followed by the installed packs, so index 1 is Lina.
		assertArrayEquals(new CharSequence[] {"Hero List", "Lina"}, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(hero.exists());
		assertEquals("Lina sound pack deleted!", ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.deletePack);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertFalse(new File(board(), "heroes.txt").exists());
		assertFalse(new File(board(), "heroes.txt.old").exists());
	}

	@Test
	public void settingsLeaveCheckedCategoriesAndTheBackgroundOut() {
		View content = activity.findViewById(android.R.id.content);
		// Before noBackground is set, the content's background is not a plain color.
		assertFalse(content.getBackground() instanceof ColorDrawable);
		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(settingsActivity.class.getName(), intent.getComponent().getClassName());
		// Pausing and stopping the board first lets restart and resume bring it back as returning
		// from settings would, and the new values must show then.
		controller.pause().stop();
		settingsActivity settings = Robolectric.buildActivity(settingsActivity.class, intent).setup().get();
		// setChecked stores each preference at once; the four filters drop the rare, level, item
		// and purch sounds, one file each.
		for (String key : new String[] {"noBackground", "filterRare", "filterLevel", "filterItem", "filterPurch"}) {
			((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
		}
		controller.restart().resume();
		// Sixteen sounds minus four filtered ones leave twelve, which fit on one page.
		assertEquals("Lina   Page: 1/1", title());
		List<String> shown = shownSounds();
		assertEquals(12, shown.size());
		assertTrue(shown.contains("rival01") && shown.contains("lose01"));
		// noBackground replaces the background with plain black.
		assertEquals(Color.BLACK, ((ColorDrawable) content.getBackground()).getColor());
	}

	@Test
	public void emailAndQuit() {
		shadowOf(activity).clickMenuItem(R.id.emailme);
		// Feedback goes through a chooser wrapping an ACTION_SEND that carries the address and
		// subject.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] {"feedback@soundboard.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("DotA2SB: Comments/Bug Report", email.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(activity).clickMenuItem(R.id.quitClick);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void heroIsKeptOnRecreateAndListIsKeptAsOldOnLeave() throws Exception {
		// Moving to page 2 first shows that recreation keeps the hero but returns to page 1.
		activity.findViewById(R.id.nextButton).performClick();
		controller.recreate();
		activity = controller.get();
		assertEquals("Lina   Page: 1/2", title());
		// On destroy, heroes.txt must end up renamed to heroes.txt.old, and this file in the cache
		// folder must be gone.
		new File(board(), "heroes.txt").createNewFile();
		File cached = new File(activity.getCacheDir(), "cached");
		cached.createNewFile();
		controller.pause().stop().destroy();
		assertFalse(new File(board(), "heroes.txt").exists());
		assertTrue(new File(board(), "heroes.txt.old").exists());
		assertFalse(cached.exists());
	}
}
