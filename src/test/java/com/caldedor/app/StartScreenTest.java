/*
 * Checks SplashActivity, the launcher's start screen, through its SplashApplicationDialog: the
 * recommended server appearing after a delay while music plays, no music while voiceStatus is
 * stored as close, picking the second server and entering the game, and the exit prompt on back.
 * Each test builds the activity from the package's launcher intent through launch(), then takes
 * the dialog Robolectric last showed and drives it by view id.
 */
package com.caldedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalriro.utils.AppConfig;
import com.zalriro.utils.AppUtils;
import com.zalriro.view.SplashApplicationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartScreenTest extends AppHost {

	private ActivityController<SplashActivity> launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
	}

	@Test
	public void recommendedServerShowsAfterTwoSecondsWhileMusicPlays() throws Exception {
		ActivityController<SplashActivity> splash = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SplashApplicationDialog);
		assertEquals(View.GONE, dialog.findViewById(R.id.choose).getVisibility());
		await(() -> dialog.findViewById(R.id.choose).getVisibility() == View.VISIBLE);
		// The recommended server is the first entry of the server's list.
		assertEquals("桃园结义", ((Button) dialog.findViewById(R.id.choosedServer)).getText().toString());
		assertTrue(dialog.findViewById(R.id.entergame).isShown());
		// Either of the two start tracks may play.
		await(() -> playing("special49") || playing("special50"));
		String track = sounds().get(0);
		// Pausing the activity stops the track and resuming restarts that same track.
		splash.pause();
		assertFalse(playing(track));
		splash.resume();
		assertTrue(playing(track));
	}

	@Test
	public void noStartMusicWhileVoiceStatusIsStored() throws Exception {
		AppUtils.putString(app, "voiceStatus", "close");
		launch();
		// Gives the start work time to begin music if it were going to.
		Thread.sleep(300);
		assertTrue(sounds().isEmpty());
	}

	@Test
	public void choosingTheSecondServerEntersTheGameWithItsHost() throws Exception {
		ActivityController<SplashActivity> splash = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		await(() -> dialog.findViewById(R.id.choose).isShown());
		dialog.findViewById(R.id.choosedServer).performClick();
		assertTrue(dialog.findViewById(R.id.showallserver).isShown());
		// Each server button carries two colored spans: the first must be 0xFFFF0000, the second
		// 0xFF72CC35.
		for (int id : new int[] { R.id.server_1, R.id.server_2 }) {
			Spanned text = (Spanned) ((Button) dialog.findViewById(id)).getText();
			ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
			assertEquals(0xFFFF0000, spans[0].getForegroundColor());
			assertEquals(0xFF72CC35, spans[1].getForegroundColor());
		}
		dialog.findViewById(R.id.server_2).performClick();
		assertTrue(((Button) dialog.findViewById(R.id.choosedServer)).getText().toString().contains("逐鹿中原"));
		assertFalse(dialog.findViewById(R.id.showallserver).isShown());
		dialog.findViewById(R.id.entergame).performClick();
		// Entering stores the chosen server's name, AppConfig.GUO_IP as the current IP and the pay
		// host, before MainActivity is started and the start screen finishes.
		assertEquals("逐鹿中原", AppUtils.getString(app, "sanguo_server"));
		assertEquals(AppConfig.GUO_IP, AppUtils.getString(app, "current_ip"));
		assertEquals("pay.example", AppUtils.getString(app, "current_pay"));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void backAsksBeforeLeavingTheStartScreen() throws Exception {
		ActivityController<SplashActivity> splash = launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Back is sent to the dialog, since the dialog holds focus over the activity.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出游戏吗？", shadowOf(exit).getMessage().toString());
		// The negative button only closes the prompt; the activity keeps running until the
		// positive button is pressed on a second back.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(splash.get().isFinishing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(splash.get().isFinishing());
	}
}
