/*
 * Tests the app's update check against the ServerRule server, whose setApkVersion picks the
 * offered version and whether it is forced. Building RegisterActivity runs the check, and the
 * tests then follow the ask dialog, the progress dialog and the install intent for the downloaded
 * apk, or check that none appears. The check and the download run off the main thread, so dialog()
 * and installed() wait with waitFor rather than asserting at once. The cases are an optional
 * offer, a forced one, a current version, a failed download with a retry, and the on-demand check
 * from the home activity's info tab.
 */
package net.zalvavik.service;

import static net.zalvavik.activity.account.RegisterJobsTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import apiserver.ApiServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.zalvavik.AppTestRunner;
import net.zalvavik.PageBridge;
import net.zalvavik.R;
import net.zalvavik.ServerRule;
import net.zalvavik.ZalvavikApplication;
import net.zalvavik.activity.account.RegisterActivity;
import net.zalvavik.fragment.FragmentHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class UpdateManagerTest {

	@Rule
	public ServerRule server = new ServerRule();

	/** The BaseDialog (layout exitdialog) showing, once its message reads msg. */
	private static Dialog dialog(String msg) throws InterruptedException {
		return waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only the newest dialog is looked at, and only while it is showing, so a dismissed or
			// older dialog with the same text is never returned.
			TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.msgText);
			return t != null && msg.equals(t.getText().toString()) ? d : null;
		});
	}

	/** Waits for the install intent and checks the saved updateapk.apk is the served apk of that version. */
	private void installed(Activity a, String version) throws Exception {
		Intent i = waitFor(() -> shadowOf(a).getNextStartedActivity());
		File apk = new File(Environment.getExternalStorageDirectory(), UpdateManager.UPDATE_SAVENAME);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(apk.getAbsolutePath(), i.getData().getPath());
		// The saved file must match, byte for byte, what the server serves for that version
		// (files/update-2.0.apk for "2.0"), so a partial or wrong download fails.
		try (InputStream served = new URL(server.server.baseUrl() + "files/update-" + version + ".apk").openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedThenInstalled() throws Exception {
		// Type "0" makes 2.0 optional, so the app asks before it downloads.
		server.server.setApkVersion("2.0", "0");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Dialog ask = dialog("发现新版本，是否立即下载更新？");
		assertEquals("立即更新", ((TextView) ask.findViewById(R.id.ok)).getText().toString());
		assertEquals("以后再说", ((TextView) ask.findViewById(R.id.canel)).getText().toString());
		ask.findViewById(R.id.ok).performClick();
		// Clicking ok replaces the ask dialog with a progress dialog that is scaled from 0 to 100.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(100, progress.getMax());
		installed(reg, "2.0");
		// These are read only after installed() returns, once the download has finished, so some
		// progress must have been reported and the dialog closed.
		assertTrue(progress.getProgress() > 0);
		assertFalse(progress.isShowing());
	}

	@Test
	public void forcedVersionDownloadsAtOnceAndCurrentOneOffersNothing() throws Exception {
		// Type "1" forces the update: the app downloads and installs it without showing any
		// dialog.
		server.server.setApkVersion("3.0", "1");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		installed(reg, "3.0");
		assertNull(ShadowDialog.getLatestDialog());

		server.server.setApkVersion("1.0", "0");
		RegisterActivity current = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// the check has run when a task queued after it on AsyncTask's serial executor runs
		CountDownLatch checked = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
		assertTrue(checked.await(10, TimeUnit.SECONDS));
		// Idling runs whatever the finished check posted to the main thread, so the null checks
		// below see its outcome and not a post that is still pending.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(current).getNextStartedActivity());
	}

	@Test
	public void failedDownloadOffersRetry() throws Exception {
		server.server.setApkVersion("2.0", "0");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Dialog ask = dialog("发现新版本，是否立即下载更新？");
		// The port is kept so that the restarted server listens at the address the app already
		// uses.
		int port = server.server.port();
		server.server.stop();
		ask.findViewById(R.id.ok).performClick();
		Dialog failed = dialog("新版本下载失败，是否重新下载？");
		assertEquals("下载失败", ((TextView) failed.findViewById(R.id.zfb_text_title)).getText().toString());
		assertEquals("重新下载", ((TextView) failed.findViewById(R.id.ok)).getText().toString());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// the server is back: retry downloads and installs
		server.server = ApiServer.start("127.0.0.1", port);
		// A fresh ApiServer starts with its own default version, so 2.0 is set again before the
		// retry.
		server.server.setApkVersion("2.0", "0");
		ZalvavikApplication.getInstance().getAppApi().checkApkUpdate();
		failed.findViewById(R.id.ok).performClick();
		installed(reg, "2.0");
	}

	@Test
	public void infoTabCheckUpdateActionTellsCurrentAndOffersNewerVersion() throws Exception {
		server.server.setApkVersion("1.0", "0");
		FragmentHomeActivity home = Robolectric.buildActivity(FragmentHomeActivity.class).setup().get();
		home.findViewById(R.id.four).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PageBridge.jsCallMethod(home, "{\"action\":\"checkupdate\",\"type\":\"1\"}");
		// When the version is current, the on-demand check reports it with a toast rather than a
		// dialog.
		assertTrue(waitFor(() -> ShadowToast.showedToast("您当前使用的是最新版本")));

		// Raising the offered version on the same server makes the next checkupdate action show
		// the ask dialog.
		server.server.setApkVersion("2.0", "0");
		PageBridge.jsCallMethod(home, "{\"action\":\"checkupdate\",\"type\":\"1\"}");
		dialog("发现新版本，是否立即下载更新？").findViewById(R.id.ok).performClick();
		installed(home, "2.0");
	}
}
