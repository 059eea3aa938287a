/*
 * Robolectric tests of fetching sound packs over HTTP: the hero list, one hero's zip with its MD5
 * check and unpacking, download-all, failures that offer a retry, and the offline path. setUp
 * serves a folder holding Lina and Axe packs through soundPackServer on a free loopback port and
 * points the activity's url at it, and tearDown stops it. Downloads run off the main thread, so
 * tests click through dialogs and then poll with waitFor until the expected dialog, title or file
 * appears.
 */
package com.zenvoro.dota2Soundboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import soundpacks.soundPackServer;

public class downloadTest extends soundboardTestBase {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	/**
	 * Replaced mid-test in networkErrorsLeaveNoPackAndOfferARetry, so tearDown stops whichever
	 * server is current.
	 */
	soundPackServer server;
	dota2SoundboardActivity activity;

	@Before
	public void setUp() throws Exception {
		writeHero(serverFolder.getRoot(), "Lina", "lina_attack_01.mp3", "lina_laugh_01.mp3");
		writeHero(serverFolder.getRoot(), "Axe", "axe_kill_01.mp3");
		server = new soundPackServer(serverFolder.getRoot(), 0);
		activity = launch(Environment.MEDIA_MOUNTED).get();
		// Port 0 lets the server pick a free port, so the URL is built from the port it got.
		activity.url = "http://127.0.0.1:" + server.getPort() + "/android/DotA2/";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String[] dialogItems(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null unless the newest dialog is showing with exactly this title, which makes it
		// usable as a waitFor condition.
		if (dialog == null || !dialog.isShowing() || !title.equals(String.valueOf(shadowOf(dialog).getTitle()))) {
			return null;
		}
		CharSequence[] items = shadowOf(dialog).getItems();
		return Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
	}

	/// Menu morePacks, then waits for the hero list
	String[] openHeroList() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.morePacks);
		// The list is fetched in the background, so the dialog appears only after the looper has
		// been idled some number of times.
		waitFor(() -> dialogItems("Pick a hero:") != null);
		return dialogItems("Pick a hero:");
	}

	/// Waits for the dialog that offers to download again
	static void waitForRetryDialog() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Download appears to have failed. Try again?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	@Test
	public void heroListIsFetchedAndShown() throws Exception {
		// The server lists hero folders sorted, and the download-all entry comes first, so index 2
		// is Lina in the tests below.
		assertArrayEquals(new String[] {"-!Download All!-", "Axe", "Lina"}, openHeroList());
		// The fetched list is kept as heroes.txt on the board.
		assertTrue(new File(board(), "heroes.txt").exists());
		/// With heroes.txt present the list shows at once
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(activity).clickMenuItem(R.id.morePacks);
		// No waitFor is used here, so the dialog must already be there right after the click.
		assertArrayEquals(new String[] {"-!Download All!-", "Axe", "Lina"}, dialogItems("Pick a hero:"));
	}

	@Test
	public void pickingAHeroDownloadsChecksAndUnzipsItsPack() throws Exception {
		openHeroList();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		TextView title = (TextView) activity.findViewById(R.id.titleText);
		waitFor(() -> title.getText().toString().equals("Lina   Page: 1/1"));
		String shown = ((Button) activity.findViewById(R.id.button1)).getText() + " " + ((Button) activity.findViewById(R.id.button2)).getText();
		// Either button order is accepted.
		assertTrue(shown.equals("attack01 laugh01") || shown.equals("laugh01 attack01"));
		assertTrue(new File(board(), "Lina/lina_laugh_01.mp3").exists());
		// The zip is deleted once its files are unpacked.
		assertFalse(new File(board(), "Lina/files.zip").exists());
	}

	@Test
	public void downloadAllUnpacksEveryMissingHero() throws Exception {
		// Axe is installed beforehand, so Lina is the only missing pack.
		writeHero(board(), "Axe", "axe_kill_01.mp3");
		openHeroList();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Download all asks for confirmation before it starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends only when Lina is unpacked and the hero list is showing again.
		waitFor(() -> new File(board(), "Lina/lina_laugh_01.mp3").exists() && dialogItems("Pick a hero:") != null);
		assertTrue(new File(board(), "Lina/lina_attack_01.mp3").exists());
		assertFalse(new File(board(), "Lina/files.zip").exists());
	}

	@Test
	public void checksumMismatchIsRefusedAndShortHashesArePadded() throws Exception {
		/// A server whose checksum never matches
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", exchange -> {
			// Checksum requests get a fixed 32-digit hash and every other path gets the three
			// bytes "zip", so the computed hash never matches.
			byte[] body = (exchange.getRequestURI().getPath().endsWith(".md5") ? "00112233445566778899aabbccddeeff  Lina.zip" : "zip").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bad.start();
		activity.url = "http://127.0.0.1:" + bad.getAddress().getPort() + "/";
		// Lina isn't installed, so this starts a download from the bad server.
		activity.checkIfExists("Lina");
		waitForRetryDialog();
		bad.stop(0);
		// A refused pack leaves no Lina folder behind.
		assertFalse(new File(board(), "Lina").exists());

		/// The hex of a digest starting with zero bytes loses its leading zeros
		File folder = writeHero(board(), "Axe", "Axe.md5");
		try (FileWriter md5 = new FileWriter(new File(folder, "Axe.md5"))) {
			md5.write("00112233445566778899aabbccddeeff  Axe.zip\n");
		}
		// An instance with an empty list, used only to call the check without running the task.
		dota2SoundboardActivity.DownloadFile task = activity.new DownloadFile(new ArrayList<String>());
		// The first argument is the file's 32-digit hash without its two leading zeros, so 30
		// digits long, and the check must still pass, as it would once padded back to 32 digits.
		assertTrue(task.checkForCorrectMD5("112233445566778899aabbccddeeff", "Axe", folder.getPath()));
	}

	@Test
	public void networkErrorsLeaveNoPackAndOfferARetry() throws Exception {
		openHeroList();
		// With the server stopped, the request for Lina fails.
		server.stop();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitForRetryDialog();
		assertFalse(new File(board(), "Lina").exists());
		// The negative button dismisses the retry offer before the second case begins.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		/// Download all breaks off at the first hero that fails, then the retry fetches the rest
		writeHero(board(), "Axe", "axe_kill_01.mp3");
		// heroes.txt from the first fetch is still present, so the list shows without waiting.
		shadowOf(activity).clickMenuItem(R.id.morePacks);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lina is the only missing pack and the server is still down, so the first hero tried
		// fails.
		waitForRetryDialog();
		assertFalse(new File(board(), "Lina").exists());
		// The new server takes a new free port, so url must be set again before the retry.
		server = new soundPackServer(serverFolder.getRoot(), 0);
		activity.url = "http://127.0.0.1:" + server.getPort() + "/android/DotA2/";
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(board(), "Lina/lina_laugh_01.mp3").exists() && dialogItems("Pick a hero:") != null);
	}

	@Test
	public void offlineRestoresTheOldListAndListsInstalledPacks() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app treats the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.morePacks);
		// With no packs installed and no saved list there is nothing to show, only a toast.
		waitFor(() -> "No sound packs installed.  Connect to a network to download some!".equals(ShadowToast.getTextOfLatestToast()));

		writeHero(board(), "Axe", "axe_kill_01.mp3");
		// The .old list is empty, so Axe in the items comes from the installed folder; afterwards
		// heroes.txt exists again.
		new File(board(), "heroes.txt.old").createNewFile();
		assertArrayEquals(new String[] {"-!Download All!-", "Axe"}, openHeroList());
		assertTrue(new File(board(), "heroes.txt").exists());
	}
}
