/*
 * Boots the app under Robolectric with native graphics and the test server set as the JVM's HTTP
 * proxy, then walks from the start screen into the main screen. It launches whatever activity the
 * package's launcher intent names, waits for the start dialog to settle, saves a PNG of it, taps
 * entergame, builds the activity that click started and saves that screen too, all under
 * target/start. Finally it prints the image paths, the server's recorded requests and the
 * WebView's last loaded URL, and stops the server.
 */
package com.caldedor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.caldedor.server.GameServer;
import com.zalriro.service.ImageService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start, not a test: runs the app under Robolectric the way Android would, with the game
 * server stand-in behind the proxy setting. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer().asProxy();
		// Gives every media source a 3000 ms duration and no preparation delay, so the shadow
		// player can prepare and play any track the app sets.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		// Waits past the start dialog's two-second delay, then idles the main looper so work
		// posted from other threads runs before the screenshot.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		File out = new File("target/start");
		out.mkdirs();
		Dialog dialog = ShadowDialog.getLatestDialog();
		save(dialog.getWindow().getDecorView(), new File(out, "start-dialog.png"));
		dialog.findViewById(R.id.entergame).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Robolectric only records the started intent and never launches it, so the next activity
		// is built from that intent here.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		save(main.getWindow().getDecorView(), new File(out, "main-screen.png"));
		System.out.println("start dialog: " + new File(out, "start-dialog.png").getAbsolutePath());
		System.out.println("main screen: " + new File(out, "main-screen.png").getAbsolutePath());
		System.out.println("requests to the game server: " + server.requests);
		System.out.println("WebView loaded: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
		server.stop();
	}

	private static void save(View view, File file) {
		// The view must already be laid out: Bitmap.createBitmap throws on a width or height of
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ImageService.saveBitmapToFile(bitmap, file.getPath());
	}
}
