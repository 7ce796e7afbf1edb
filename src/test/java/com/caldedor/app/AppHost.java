package com.caldedor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldedor.server.GameServer;
import com.zalriro.utils.AppConfig;
import com.zalriro.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** What the host does for every test: the game-server stand-in, media info, and a started app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static GameServer server;
	protected final List<MediaPlayer> players = java.util.Collections.synchronizedList(new ArrayList<MediaPlayer>());
	protected Application app;
	protected MainActivity main;

	@Before
	public void host() throws Exception {
		if (server == null) {
			server = new GameServer();
		}
		server.asProxy();
		app = RuntimeEnvironment.getApplication();
		MainActivity.isUseMD5 = true;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// What Android does when an app that targets 24 or more starts: a file:// Uri handed on throws.
		if (app.getApplicationInfo().targetSdkVersion >= 24) {
			ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
		}
	}

	@After
	public void leave() {
		ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
	}

	/** What the start dialog's enter stores, then MainActivity as SplashActivity starts it. */
	protected MainActivity startMain() {
		AppUtils.putString(app, "sanguo_server", "桃园结义");
		AppUtils.putString(app, "current_ip", AppConfig.INT_IP);
		AppUtils.putString(app, "current_pay", "pay.example");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, 10 s at most. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("condition not met in 10 s");
		}
	}

	protected WebView webView() {
		return (WebView) main.findViewById(R.id.webView);
	}

	protected WebViewClient client() {
		return shadowOf(webView()).getWebViewClient();
	}

	protected String lastUrl() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	/** A view shown in any window: the activity, its popups or its dialogs. */
	protected static View shown(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View view = roots.get(i).findViewById(id);
			if (view != null && view.isShown()) {
				return view;
			}
		}
		return null;
	}

	/** A player's raw resource name, "?" until its resource is set. */
	private String name(MediaPlayer player) {
		int id = shadowOf(player).getSourceResId();
		return id == 0 ? "?" : app.getResources().getResourceEntryName(id);
	}

	/** The raw resource names of the players created so far, in order. */
	protected List<String> sounds() {
		List<String> names = new ArrayList<String>();
		for (MediaPlayer player : new ArrayList<MediaPlayer>(players)) {
			names.add(name(player));
		}
		return names;
	}

	protected boolean playing(String name) {
		for (MediaPlayer player : new ArrayList<MediaPlayer>(players)) {
			if (name(player).equals(name) && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}
}
