package com.obvario.com.main;

import static ac10.Studio.Core.ShadowOnlineService.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ac10.Studio.Core.OnlineService;
import cam.ac.com.R;

/** The camera's SD-card list in P2P mode, read from its "304" records. */
@RunWith(RobolectricTestRunner.class)
public class MainFileTest {

	@Before
	public void setUp() {
		MainVideoTest.reset();
	}

	private static MainFileActivity files() {
		MainActivity main = MainVideoTest.main();
		main.goFile(null);
		MainFileActivity f = Drive.next(main, MainFileActivity.class);
		assertTrue(sent.contains("DoLanReadSdData 3 1 100"));
		return f;
	}

	/** One "304" record a call, hkid counting down to 1 on the last, as the native library does. */
	private static void card(String... records) {
		for (int i = 0; i < records.length; i++)
			OnlineService.getInstance().CallbackFunForLanDate("304", records[i], records.length - i, 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cardListSplitsIntoVideosAndPhotos() {
		MainFileActivity f = files();
		String[] records = { "name=V0001.mov;size=2048;time=2024-05-01 10:00:00;flag=10",
				"name=P0001.jpg;size=512;time=2024-05-01 10:01:00;flag=0",
				"name=V0002.mov;size=3145728;time=2024-05-01 10:02:00;flag=0" };
		card(records);
		assertEquals(2, f.fileLv.getAdapter().getCount());
		assertEquals(View.GONE, f.noFileTip.getVisibility());
		assertFalse(f.dialog.isShowing());
		assertEquals("V0001.mov", f.videoFileList.get(0).getFileName());
		assertTrue(f.videoFileList.get(0).isLock());
		assertEquals("3.0 MB", f.videoFileList.get(1).getFileSize());
		assertFalse(f.videoFileList.get(1).isLock());
		f.photoBtn.performClick();
		assertEquals(1, f.fileLv.getAdapter().getCount());
		assertEquals("P0001.jpg", f.photoFileList.get(0).getFileName());

		// Pull-to-refresh reads the card again, and no file is listed twice.
		f.onRefresh();
		card(records);
		assertEquals(2, f.videoFileList.size());
		assertEquals(1, f.photoFileList.size());
	}

	@Test
	public void emptyCardShowsNoVideos() {
		MainFileActivity f = files();
		OnlineService.getInstance().CallbackFunForLanDate("304", "", 0, 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, f.noFileTip.getVisibility());
		assertEquals(Drive.str(R.string.File_novideo), f.noFileTip.getText().toString());
		assertFalse(f.dialog.isShowing());
	}

	/** A pull-to-refresh after a first read that found nothing reads the card again, every time. */
	@Test
	public void refreshAfterAnEmptyCardReadsItAgain() {
		MainFileActivity f = files();
		for (int round = 0; round < 2; round++) {
			OnlineService.getInstance().CallbackFunForLanDate("304", "", 0, 0, 0, "");
			shadowOf(Looper.getMainLooper()).idle();
			sent.clear();
			f.onRefresh();
			assertTrue(sent.contains("DoLanReadSdData 3 1 100"));
		}
		card("name=V0001.mov;size=2048;time=2024-05-01 10:00:00;flag=0");
		assertEquals(1, f.fileLv.getAdapter().getCount());
	}

	/**
	 * Scrolling to the end asks for each next page while pages come; past the last page the card
	 * answers nothing, and a pull-to-refresh then reads the first page again. The records come on
	 * the library's own thread while the list is being pulled down.
	 */
	@Test
	public void pagesFollowOnScrollAndRefreshStartsAtTheFirst() throws Exception {
		MainFileActivity f = files();
		f.mSwipeLayout.setRefreshing(true);
		String[] page1 = { "name=V0001.mov;size=2048;time=2024-05-01 10:00:00;flag=0",
				"name=V0002.mov;size=4096;time=2024-05-01 10:02:00;flag=0" };
		assertEquals(null, onLibraryThread(() -> {
			for (int i = 0; i < page1.length; i++)
				OnlineService.getInstance().CallbackFunForLanDate("304", page1[i], page1.length - i, 0, 0, "");
		}));
		assertFalse(f.mSwipeLayout.isRefreshing());
		assertEquals(2, f.fileLv.getAdapter().getCount());

		scrollToEnd(f);
		assertTrue(sent.contains("DoLanReadSdData 3 2 100"));
		card("name=V0003.mov;size=8192;time=2024-05-01 10:04:00;flag=0");
		assertEquals(3, f.fileLv.getAdapter().getCount());
		sent.clear();
		scrollToEnd(f);
		assertTrue(sent.contains("DoLanReadSdData 3 3 100"));
		OnlineService.getInstance().CallbackFunForLanDate("304", "", 0, 0, 0, "");
		shadowOf(Looper.getMainLooper()).idle();

		sent.clear();
		f.onRefresh();
		assertTrue(sent.contains("DoLanReadSdData 3 1 100"));
		card(page1);
		assertEquals(2, f.fileLv.getAdapter().getCount());
	}

	/** Runs r on a thread of its own, as the native library calls back; what it threw, or null. */
	static Throwable onLibraryThread(Runnable r) throws InterruptedException {
		Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(r);
		t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		return thrown[0];
	}

	/** The list drawn, then a fling that stops with its last row in sight. */
	private static void scrollToEnd(MainFileActivity f) {
		Drive.idleFor(100);
		f.onScrollStateChanged(f.fileLv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
