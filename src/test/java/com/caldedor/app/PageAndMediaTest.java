/*
 * Covers how MainActivity reacts to pages, loaded resources and JavaScript calls with sounds,
 * animations and toasts. Sounds are read from the MediaPlayers AppHost records, named by their raw
 * resource. Animations are read from the AnimationDialog they show, whose GameView surface is
 * created by hand. startSynced() waits for the settings sync first, because it stores or clears
 * the sound and animation switches several tests rely on.
 */
package com.caldedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalriro.utils.AppUtils;
import com.zalriro.view.AnimationDialog;
import com.zalriro.view.GameView;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PageAndMediaTest extends AppHost {

	private void page(String url) {
		client().onPageStarted(webView(), url, null);
	}

	/** The shown sprite dialog's GameView, its surface created by the holder as Android would. */
	private GameView play(Dialog dialog) {
		// The GameView is the first child of the layout inside the content frame; Robolectric
		// creates no surface, so every registered callback is told one exists.
		ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		GameView view = (GameView) layout.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return view;
	}

	/** Starts the main screen once its settings sync has stored the server's switches for this device. */
	private void startSynced(String sound, String animation) throws Exception {
		// The server holds a sound and an animation switch for this device. "0" must leave the
		// matching key stored and any other value leave it cleared, and await waits for exactly
		// that.
		server.settings.put(AppUtils.getDeviceId(app), new String[] { sound, animation });
		startMain();
		await(() -> (AppUtils.getString(app, "voiceStatus") == null) == !"0".equals(sound)
				&& (AppUtils.getString(app, "animation_flag") == null) == !"0".equals(animation));
	}

	private void awaitSounds(int count) throws Exception {
		// A "?" name is a player whose resource is not yet set, so the count alone is not enough.
		await(() -> sounds().size() == count && !sounds().contains("?"));
	}

	@Test
	public void settingPagesSwitchSoundAndAnimations() throws Exception {
		// Both switches start stored. A setting page ending in 1 clears one and ending in 0 stores
		// it again, with path 1 for sound and 5 for animation.
		startSynced("0", "0");
		page("http://app.sample-server.example/players/setting/1/1");
		assertNull(AppUtils.getString(app, "voiceStatus"));
		page("http://app.sample-server.example/players/setting/5/1");
		assertNull(AppUtils.getString(app, "animation_flag"));
		page("http://app.sample-server.example/players/setting/1/0");
		page("http://app.sample-server.example/players/setting/5/0");
		assertEquals("close", AppUtils.getString(app, "voiceStatus"));
		assertEquals("animation_flag", AppUtils.getString(app, "animation_flag"));
	}

	@Test
	public void loadingToastShowsAfterTwoSecondsUntilThePageFinishes() throws Exception {
		startMain();
		// No toast is due right after the page starts; the loading toast appears within await's
		// limit and is cancelled when the page finishes.
		page(lastUrl());
		idle();
		assertNull(ShadowToast.getLatestToast());
		await(() -> ShadowToast.getLatestToast() != null);
		Toast loading = ShadowToast.getLatestToast();
		assertEquals(main.getString(R.string.str_loading), ShadowToast.getTextOfLatestToast());
		client().onPageFinished(webView(), lastUrl());
		assertTrue(shadowOf(loading).isCancelled());
	}

	@Test
	public void buyPointClosesTheLoadingToastAndErrorsShowTheReplacement() throws Exception {
		startMain();
		main.showLoadingDialog();
		Toast loading = ShadowToast.getLatestToast();
		// A buyPoint page cancels a showing loading toast, and a load error replaces the page with
		// ERROR_URL.
		page("http://app.sample-server.example/players/buyPoint/1");
		assertTrue(shadowOf(loading).isCancelled());
		client().onReceivedError(webView(), -2, "host lookup", lastUrl());
		assertEquals(MainActivity.ERROR_URL, lastUrl());
	}

	@Test
	public void onlyGameHostLinksGetTheParameters() {
		startMain();
		// Game-host links are handled by reloading them with parameters; other hosts return false
		// and load nothing new.
		assertTrue(client().shouldOverrideUrlLoading(webView(), "http://app.sample-server.example/pub/general"));
		assertTrue(lastUrl(), lastUrl().startsWith("http://app.sample-server.example/pub/general?version=5.0&udid="));
		assertFalse(client().shouldOverrideUrlLoading(webView(), "http://other.example/x"));
		assertTrue(lastUrl().startsWith("http://app.sample-server.example/pub/general?"));
	}

	@Test
	public void soundPagesAndResourcesPlayTheirMappedSound() throws Exception {
		startMain();
		// A sound: page plays the mapped resource. Of the two loaded resources only home.mp3 adds
		// a player, and the pause gives any late player time to appear.
		page("sound:special2.mp3");
		awaitSounds(1);
		assertEquals(Arrays.asList("m12"), sounds());
		client().onLoadResource(webView(), "http://app.sample-server.example/audio/special2.mp3");
		client().onLoadResource(webView(), "http://app.sample-server.example/audio/home.mp3");
		awaitSounds(2);
		Thread.sleep(200);
		assertEquals(Arrays.asList("m12", "m1"), sounds());
	}

	@Test
	public void filterMusicTakesTheFirstWholeNameAndRespectsMute() throws Exception {
		// special10 must map to m20, not to special1's m11, so names are matched whole.
		AppUtils.filterMusic(app, "http://h/special10.mp3");
		awaitSounds(1);
		AppUtils.filterMusic(app, "http://h/special1.mp3");
		awaitSounds(2);
		assertEquals(Arrays.asList("m20", "m11"), sounds());
		players.clear();
		// mission.mp3 picks among three resources, and 60 calls are expected to reach each of
		// them.
		for (int i = 0; i < 60; i++) {
			AppUtils.filterMusic(app, "http://h/mission.mp3");
		}
		awaitSounds(60);
		assertEquals(new HashSet<String>(Arrays.asList("m03a", "m03b", "m03c")), new HashSet<String>(sounds()));
		// Once sound is switched off, neither filterMusic nor playSound creates a player.
		startSynced("0", "1");
		players.clear();
		AppUtils.filterMusic(app, "http://h/home.mp3");
		main.playSound("special47");
		Thread.sleep(300);
		assertTrue(sounds().isEmpty());
	}

	@Test
	public void spriteAnimationsPlayOneAfterAnother() throws Exception {
		startMain();
		// The second animation waits while the first dialog is showing.
		client().onLoadResource(webView(), "http://app.sample-server.example/img/animation_1.fig");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof AnimationDialog && first.isShowing());
		client().onLoadResource(webView(), "http://app.sample-server.example/img/animation_2.fig");
		assertSame(first, ShadowDialog.getLatestDialog());
		GameView view = play(first);
		// The frame height must be 180, from 320 * 90 / 160.
		assertEquals(320 * 90 / 160, view.getFrameHeight());
		await(() -> !first.isShowing());
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second != first && second instanceof AnimationDialog && second.isShowing());
		play(second);
		await(() -> !second.isShowing());
		// No third dialog follows once the queue is empty.
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLoopingAnimationStopsWithItsSurfaceAndGoesOnWhenItReturns() throws Exception {
		startMain();
		Bitmap sheet = Bitmap.createBitmap(40, 80, Bitmap.Config.RGB_565);
		// Destroying the surface must end the drawing thread within a second, and a new surface
		// starts a fresh thread.
		GameView view = new GameView(main, 4, true, sheet, new Handler(Looper.getMainLooper()), "loop");
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		Thread first = ReflectionHelpers.getField(view, "thread");
		view.surfaceDestroyed(holder);
		first.join(1000);
		assertFalse(first.isAlive());
		view.surfaceCreated(holder);
		Thread second = ReflectionHelpers.getField(view, "thread");
		assertTrue(second != first && second.isAlive());
		view.surfaceDestroyed(holder);
		second.join(1000);
		assertFalse(second.isAlive());
	}

	@Test
	public void noAnimationWhileTheFlagIsStored() throws Exception {
		// With sound on and the animation flag stored, filterAnimation shows no sprite dialog.
		startSynced("1", "0");
		main.filterAnimation("http://app.sample-server.example/img/animation_4.fig");
		assertFalse(ShadowDialog.getLatestDialog() instanceof AnimationDialog);
	}

	@Test
	public void mediaQueuePlaysEachItemsAnimationThenSound() throws Exception {
		startMain();
		// A page's JavaScript calls the bridge on the WebView's own thread.
		Thread bridge = new Thread(() -> main.mediaPlay("[[\"special47.mp3\",\"animation_1.fig\"],[\"special48.mp3\",\"animation_5.fig\"]]"), "JavaBridge");
		bridge.start();
		bridge.join();
		idle();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof AnimationDialog);
		assertEquals(1, sounds().size());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		play(first);
		await(() -> !first.isShowing() && ShadowDialog.getLatestDialog() != first);
		assertEquals(2, sounds().size());
		assertEquals(new HashSet<String>(Arrays.asList("special47", "special48")), new HashSet<String>(sounds()));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog second = ShadowDialog.getLatestDialog();
		play(second);
		await(() -> !second.isShowing());
		assertEquals(2, sounds().size());
		// A name with .mp3 still plays; an unknown name adds no player.
		main.playSound("m1.mp3");
		main.playSound("no_such_sound");
		assertEquals(Arrays.asList("m1"), sounds().subList(2, sounds().size()));
	}

	@Test
	public void racecourseMusicLoopsUntilStoppedAndHorsesRoar() {
		startMain();
		// Starting twice makes a single looping player. A Racecourse page keeps it playing, any
		// other page stops it, and each horsesRoar adds a new player.
		main.racecourseStart();
		main.racecourseStart();
		assertEquals(Arrays.asList("special48"), sounds());
		assertTrue(players.get(0).isLooping() && playing("special48"));
		page("http://app.sample-server.example/Racecourse/play/2");
		assertTrue(playing("special48"));
		page("http://app.sample-server.example/players/playerHome");
		assertFalse(playing("special48"));
		main.horsesRoar();
		main.horsesRoar();
		assertEquals(Arrays.asList("special48", "special47", "special47"), sounds());
		assertTrue(playing("special47"));
	}
}
