/*
 * Exercises the main screen's network jobs against the test server the AppHost base provides:
 * switching game server, syncing the player's switches, reporting the device, paying for point
 * packages and downloading an update. Each test starts MainActivity, triggers one job, then checks
 * what the server recorded in its requests, reports or files, what the app stored through
 * AppUtils, and which dialog, toast or URL it showed. Tests that change shared state (the static
 * pay answer, the server's breakAfter) restore it in a finally block so later tests see the
 * defaults.
 */
package com.caldedor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalriro.service.DownloadFileService;
import com.zalriro.service.FileDownloader;
import com.zalriro.utils.AppUtils;
import com.zalriro.view.SettingDialog;
import com.zalriro.view.UpdateApplicationDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppHost {
	/**
	 * Its path matches the 100000-byte file the server offers under /download/sanguo.apk, so every
	 * request for this URL is answered from that entry.
	 */
	static final String APK = "http://app.sample-server.example/download/sanguo.apk";

	@Test
	public void serverChangeSwitchesToTheChosenServerAndClearsTheCache() throws Exception {
		startMain();
		main.findViewById(R.id.menu).performClick();
		shown(R.id.server_change).performClick();
		// A progress dialog shows first while the server list is fetched; the setting dialog
		// replaces it only once the list has arrived.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		await(() -> ShadowDialog.getLatestDialog() instanceof SettingDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog setting = ShadowDialog.getLatestDialog();
		Spinner list = (Spinner) setting.findViewById(R.id.server_list);
		// Item 1 is the second entry of the server's list (id 2), whose host is the guo one
		// checked below.
		assertEquals("逐鹿中原", list.getAdapter().getItem(1));
		list.setSelection(1);
		idle();
		// A one-byte file in the cache dir must be deleted by clear_cache, which shows the button
		// empties that directory.
		File cached = new File(main.getCacheDir(), "page.html");
		Files.write(cached.toPath(), new byte[] { 1 });
		setting.findViewById(R.id.clear_cache).performClick();
		assertFalse(cached.exists());
		setting.findViewById(R.id.confirm).performClick();
		// Confirming reloads the WebView from the chosen server's host, with version=5.0 as the
		// first query parameter.
		assertTrue(lastUrl(), lastUrl().startsWith("http://guo.sample-server.example/players/playerHome?version=5.0&"));
		assertEquals("guo.sample-server.example", AppUtils.getString(app, "pay_address"));
		assertFalse(setting.isShowing());
		// The server list is fetched from a fixed host, not from the host of the chosen server.
		assertTrue(server.requests.contains("GET 203.0.113.10 /configs/getServerInfo"));
	}

	@Test
	public void settingsSyncStoresAndRemovesTheSwitches() throws Exception {
		String udid = AppUtils.getDeviceId(app);
		// The two values are sound_effect and animation_enabled; "0","0" turns both off, so the
		// start sync must store both keys.
		server.settings.put(udid, new String[] { "0", "0" });
		startMain();
		await(() -> AppUtils.getString(app, "voiceStatus") != null && AppUtils.getString(app, "animation_flag") != null);
		server.settings.put(udid, new String[] { "1", "0" });
		// With sound back on, the sync removes voiceStatus but keeps animation_flag, whose stored
		// value is its own key name.
		main.settingSynchronous();
		await(() -> AppUtils.getString(app, "voiceStatus") == null);
		assertEquals("animation_flag", AppUtils.getString(app, "animation_flag"));
		// Now both are on and animation_flag is removed as well: a "0" switch stores its key and a
		// "1" removes it.
		server.settings.put(udid, new String[] { "1", "1" });
		main.settingSynchronous();
		await(() -> AppUtils.getString(app, "animation_flag") == null);
	}

	@Test
	public void belowAndroidTenTheSyncWaitsForThePhoneStatePermission() throws Exception {
		// Forces the branch the test name ties to versions below Android ten, where the start must
		// ask for READ_PHONE_STATE first.
		MainActivity.isUseMD5 = false;
		int before = server.requests.size();
		startMain();
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE },
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// Gives any background sync time to go out; the loop then proves no getPlayerSetting
		// request was sent before the grant.
		Thread.sleep(300);
		for (String request : server.requests.subList(before, server.requests.size())) {
			assertFalse(request, request.contains("getPlayerSetting"));
		}
		// The shadow only records permission requests, so the grant and the result callback are
		// delivered by hand.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		main.onRequestPermissionsResult(MainActivity.REQUEST_READ_PHONE_STATE,
				new String[] { Manifest.permission.READ_PHONE_STATE }, new int[] { PackageManager.PERMISSION_GRANTED });
		await(() -> server.requests.subList(before, server.requests.size()).stream().anyMatch(r -> r.contains("getPlayerSetting")));
	}

	@Test
	public void startReportsTheDeviceDetails() throws Exception {
		int before = server.reports.size();
		startMain();
		await(() -> server.reports.size() > before);
		// The report at index before is the first one this start posted.
		String report = server.reports.get(before);
		assertTrue(report, report.startsWith("udid=" + AppUtils.getDeviceId(main) + "&model=robolectric&"));
		// The width and height are those the test environment's display reports.
		assertTrue(report, report.contains("&width=320&height=470"));
	}

	@Test
	public void anUnpaidOrderEndsInTheFailureToast() throws Exception {
		startMain();
		// Package 2 has a price, so the server creates the order; the payment call then answers
		// unpaid (6001), which leads to the failure toast and a dismissed progress dialog.
		main.createOrder("1001", "2");
		idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		await(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.contains("GET pay.example /orders/alipayOrderCreate/1001/2"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void orderBranchesPaidFailedAndOffline() throws Exception {
		startMain();
		// The paid answer is a static flag shared by all tests, so the finally block resets it
		// even if an assertion fails.
		PayTask.answerPaid(true);
		try {
			main.createOrder("1001", "1");
			await(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
			// A paid order reloads the player home page.
			assertTrue(lastUrl().contains("/players/playerHome?"));
		} finally {
			PayTask.answerPaid(false);
		}
		// Package 99 has no price, so the server answers status fail and the app shows
		// str_server_data.
		main.createOrder("1001", "99");
		await(() -> main.getString(R.string.str_server_data).equals(ShadowToast.getTextOfLatestToast()));
		// With no active network the app toasts str_connect_weak before any request; idle alone is
		// enough, no await.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.createOrder("1001", "1");
		idle();
		assertEquals(main.getString(R.string.str_connect_weak), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateDownloadsTheFileAndSendsItToTheInstaller() throws Exception {
		startMain();
		main.showDownloadDialog(APK);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpdateApplicationDialog);
		// The result label reaching 100% marks the end of the download.
		await(() -> "100%".equals(((TextView) dialog.findViewById(R.id.result)).getText().toString()));
		File apk = new File(main.getCacheDir(), "sanguo.apk");
		assertArrayEquals(server.files.get("/download/sanguo.apk"), Files.readAllBytes(apk.toPath()));
		// A finished download leaves no per-block lengths in the thread log.
		assertEquals(Collections.emptyMap(), new DownloadFileService(app).getThreadLog(APK));
		Button update = (Button) dialog.findViewById(R.id.update);
		assertEquals(main.getString(R.string.str_update), update.getText().toString());
		// Once the button reads str_update, clicking it must start a VIEW intent with the
		// package-archive type and the downloaded file's path.
		update.performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void aFailedUpdateDownloadSaysSo() throws Exception {
		startMain();
		String failed = main.getString(R.string.str_download_fail);
		// The file size can't be had: the server has no such file.
		main.showDownloadDialog("http://app.sample-server.example/download/none.apk");
		idle();
		Button none = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.update);
		// Without a size the download fails and the update button's text becomes
		// str_download_fail.
		await(() -> failed.equals(none.getText().toString()));
		// The connection closes partway through the file.
		server.breakAfter = 30000;
		try {
			main.showDownloadDialog(APK);
			idle();
			Button broken = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.update);
			await(() -> failed.equals(broken.getText().toString()));
			// After a failed download the button no longer takes clicks.
			assertFalse(broken.isClickable());
		} finally {
			server.breakAfter = -1;
		}
	}

	@Test
	public void anInterruptedDownloadResumesFromTheLoggedLengths() throws Exception {
		byte[] content = server.files.get("/download/sanguo.apk");
		File dir = app.getCacheDir();
		DownloadFileService log = new DownloadFileService(app);
		// Each block's connection closes after 30000 bytes, without a read error.
		server.breakAfter = 30000;
		try {
			// Two threads split the 100000 bytes into blocks 0-49999 and 50000-99999; each stream
			// ends after 30000 bytes, so the download throws IOException.
			new FileDownloader(app, APK, dir, 2).download(null);
			fail("a download whose connections closed early completed");
		} catch (IOException expected) {
		} finally {
			server.breakAfter = -1;
		}
		// The log keys blocks from 1 and holds the bytes each block got before its stream ended.
		java.util.Map<Integer, Integer> lengths = new java.util.HashMap<Integer, Integer>();
		lengths.put(1, 30000);
		lengths.put(2, 30000);
		assertEquals(lengths, log.getThreadLog(APK));
		int before = server.requests.size();
		// A new downloader for the same URL reads the log and asks only for what is left: 0+30000
		// to 49999 and 50000+30000 to 99999.
		FileDownloader loader = new FileDownloader(app, APK, dir, 2);
		// download returns the file's full size, 100000 bytes.
		assertEquals(100000, loader.download(null));
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "sanguo.apk").toPath()));
		assertTrue(server.requests.subList(before, server.requests.size()).containsAll(java.util.Arrays.asList(
				"GET app.sample-server.example /download/sanguo.apk bytes=30000-49999",
				"GET app.sample-server.example /download/sanguo.apk bytes=80000-99999")));
		// The log is cleared once the resumed download completes.
		assertEquals(Collections.emptyMap(), log.getThreadLog(APK));
	}
}
