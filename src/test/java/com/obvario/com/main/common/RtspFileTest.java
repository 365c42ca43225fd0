/*
 * Runs the RTSP-mode file screen end to end under Robolectric against the shared DashCamServer,
 * and checks what the screen lists, downloads and deletes against the files in the server's card
 * directory cam.sd. Each test resets the server, then reaches the screen through
 * MainActivity.goFile with open(). It acts on rows through the swipe-menu listener (menu) and
 * confirms prompts with ok(). Card and phone listings are sorted before comparison, so the order
 * on disk does not matter. The tests cover listing, download, locking and deleting, malformed
 * camera replies, tab switches while a request is pending, and threads left behind by a download.
 */
package com.obvario.com.main.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import cam.ac.com.R;
import com.hk.cam.Util.FileUtil;
import com.obvario.com.bean.FileInfo;
import com.obvario.com.main.Drive;
import com.obvario.com.main.MainActivity;
import com.obvario.com.net.DashCamServer;
import com.obvario.com.ui.SwipeMenuListView.SwipeMenuListView;

@RunWith(RobolectricTestRunner.class)
public class RtspFileTest {

	/**
	 * One server instance is fetched for every test, and tests here change its replies, locks and
	 * card files, so setUp resets it before each test.
	 */
	private DashCamServer cam;

	@Before
	public void setUp() throws Exception {
		cam = DashCamServer.shared();
		cam.reset();
	}

	/** The file screen as MainActivity opens it in RTSP mode, once the card's list is shown. */
	private RtspFileActivity open() throws Exception {
		MainActivity main = Drive.main(true, "F20WF");
		main.goFile(null);
		final RtspFileActivity f = Drive.next(main, RtspFileActivity.class);
		// The adapter is null and the loading dialog is open until the card's list has arrived, so
		// returning before both change would hand tests an empty screen.
		Drive.until(() -> f.fileLv.getAdapter() != null && !f.dialog.isShowing());
		return f;
	}

	/** A swipe menu item tapped on row position, as SwipeMenuListView hands it on. */
	private void menu(RtspFileActivity f, int position, int index) {
		// The listener is read from the private field by reflection and called directly with a
		// null menu, with no swipe gesture; as the tests use it, index 0 downloads the row and
		// index 1 asks to delete it.
		SwipeMenuListView.OnMenuItemClickListener l = ReflectionHelpers.getField(f.fileLv, "mOnMenuItemClickListener");
		l.onMenuItemClick(position, null, index);
	}

	/**
	 * Clicks the positive button of the newest alert dialog, then idles the main looper so work
	 * posted by the click has run before the caller checks results.
	 */
	static void ok() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(List<FileInfo> list) {
		List<String> n = new ArrayList<String>();
		for (FileInfo i : list)
			n.add(i.getFileName());
		return n;
	}

	private List<String> card(String dir) {
		// File.list returns names in no fixed order, hence the sort; the directory must exist
		// under cam.sd, or list() returns null.
		List<String> n = new ArrayList<String>(Arrays.asList(new File(cam.sd, dir).list()));
		Collections.sort(n);
		return n;
	}

	@Test
	public void listsVideosAndPhotosApartAndDownloadsOne() throws Exception {
		final RtspFileActivity f = open();
		List<String> videos = names(f.videoFileList), photos = names(f.photoFileList);
		Collections.sort(videos);
		Collections.sort(photos);
		assertEquals(card("MOVIE"), videos);
		assertEquals(card("PHOTO"), photos);
		// The video tab is shown first, so the two rows are the card's two videos.
		assertEquals(2, f.fileLv.getAdapter().getCount());

		f.photoBtn.performClick();
		// viewIndex 1 marks the photo tab, so position 0 below is the first photo.
		assertEquals(1, f.viewIndex);
		final FileInfo photo = f.photoFileList.get(0);
		menu(f, 0, 0);
		final File local = new File(FileUtil.root + photo.getFileName());
		Drive.until(() -> photo.isDownload());
		// The downloaded copy under FileUtil.root must match the card file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(cam.sd, "PHOTO/" + photo.getFileName()).toPath()),
				Files.readAllBytes(local.toPath()));
	}

	@Test
	public void locksAVideoThenRefusesToDeleteItAndDeletesAnother() throws Exception {
		final RtspFileActivity f = open();
		final FileInfo first = f.videoFileList.get(0);
		View row = f.fileLv.getAdapter().getView(0, null, f.fileLv);
		row.findViewById(R.id.lock_iv).performClick();
		// Tapping the lock icon of row 0 must both mark the FileInfo locked and record
		// "MOVIE/<name>" in the server's locked set.
		Drive.until(() -> first.isLock());
		assertTrue(cam.locked.contains("MOVIE/" + first.getFileName()));

		menu(f, 0, 1);
		ok();
		// Deleting the locked row is refused with the fail toast, and the file stays on the card.
		assertEquals(Drive.str(R.string.File_delete_fail), Drive.toast());
		assertTrue(new File(cam.sd, "MOVIE/" + first.getFileName()).isFile());

		menu(f, 1, 1);
		ok();
		// Row 1 is unlocked, so its delete goes through and the video list drops from 2 entries to
		// 1.
		Drive.until(() -> f.videoFileList.size() == 1);
		assertEquals(Drive.str(R.string.File_delete_success), Drive.toast());
		assertEquals(Arrays.asList(first.getFileName()), card("MOVIE"));
		// The entry left is the locked first video, on the card and in the list.
		assertEquals(first, f.videoFileList.get(0));
	}

	/** The files kept on the phone, sorted. */
	private static List<String> phone() {
		List<String> n = new ArrayList<String>(Arrays.asList(new File(FileUtil.root).list()));
		Collections.sort(n);
		return n;
	}

	@Test
	public void aCameraAnsweringAmissStillEndsTheLoad() throws Exception {
		// a record state that is no number, then a file list cut off
		cam.replies.put(3037, "<Function><Cmd>3037</Cmd><Status>0</Status><Value>busy</Value></Function>");
		cam.replies.put(3015, "<LIST><ALLFile><File><NAME>2024_0101_000000.MOV</NAME>");
		RtspFileActivity f = open();
		// Reply 3015 is cut off before any closing tag; open() returning at all proves the dialog
		// closed, and the list comes out empty instead of half-filled.
		assertEquals(0, f.fileLv.getAdapter().getCount());
	}

	@Test
	public void tabsSwitchedWhileTheCameraAnswersKeepEachListToItsTab() throws Exception {
		new File(FileUtil.root).mkdirs();
		// A three-byte photo on the phone gives the local tab exactly one known file.
		Files.write(new File(FileUtil.root + "2020_0101_000000.JPG").toPath(), new byte[] { 1, 2, 3 });
		List<String> phone = phone();
		MainActivity main = Drive.main(true, "F20WF");
		final RtspFileActivity f;
		synchronized (cam) { // the camera answers once the local tab is shown
			main.goFile(null);
			f = Drive.next(main, RtspFileActivity.class);
			// The dialog is still open here, so the camera's list has not arrived when the local
			// tab is clicked.
			assertTrue(f.dialog.isShowing());
			f.localBtn.performClick();
		}
		// Once released, the card's two videos land in videoFileList even though the local tab is
		// showing.
		Drive.until(() -> !f.dialog.isShowing() && f.videoFileList.size() == 2);
		LinearLayout row = (LinearLayout) f.fileLv.getAdapter().getView(0, null, f.fileLv);
		// The adapter shows local rows, which hide the lock icon.
		assertEquals(View.GONE, row.findViewById(R.id.lock_iv).getVisibility());
		assertEquals(1, ((LinearLayout) row.getChildAt(1)).getChildCount()); // delete only

		// a device video is deleted, and the local tab is shown before the command goes out
		f.videoBtn.performClick();
		final String gone = f.videoFileList.get(0).getFileName();
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is held in a list instead of run, so the delete command is sent only
		// after the local tab has been clicked.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		menu(f, 0, 1);
		ok();
		f.localBtn.performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held)
			r.run();
		Drive.until(() -> Drive.str(R.string.File_delete_success).equals(Drive.toast()));
		// Only the chosen video left the card, and the phone files at 174 are untouched: the
		// delete went to the device although the local tab was showing.
		assertTrue(!card("MOVIE").contains(gone) && card("MOVIE").size() == 1);
		assertEquals(phone, phone());
		assertEquals(phone.size(), f.fileLv.getAdapter().getCount());
		f.videoBtn.performClick();
		assertEquals(Arrays.asList(card("MOVIE").get(0)), names(f.videoFileList));
	}

	/** The live threads running code of the download dialog. */
	private static Set<Thread> downloadThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith("com.obvario.com.ui.xDownloadDialog"))
					threads.add(t.getKey());
		return threads;
	}

	@Test
	public void downloadLeavesNoThreadBehind() throws Exception {
		final RtspFileActivity f = open();
		final FileInfo video = f.videoFileList.get(0);
		// Threads already running before the download are not counted against it.
		final Set<Thread> before = downloadThreads();
		menu(f, 0, 0);
		Drive.until(() -> video.isDownload());
		// Every download thread still alive must have existed before the download started.
		Drive.until(() -> before.containsAll(downloadThreads()));
	}
}
