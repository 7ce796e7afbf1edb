/*
 * Checks MainActivity's navigation: the home URL, URL building, the hash code, the bottom, second
 * and options menus, the back key, guide arrows and backgrounds. Pages are read back as the
 * WebView's last loaded URL. Highlights move only when the test passes a URL to the client's
 * onPageStarted, as the WebView would.
 */
package com.caldedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;

import com.zalriro.utils.AppUtils;

import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainScreenTest extends AppHost {

	@Test
	public void homePageLoadsWithTheDeviceParametersAndIsHighlighted() {
		startMain();
		String udid = AppUtils.getDeviceId(main);
		assertTrue(lastUrl(), lastUrl().matches("http://app\\.sample-server\\.example/players/playerHome\\?version=5\\.0&udid=" + udid
				+ "&hashCode=[A-Za-z0-9+/=]+&sn=Android&model=[^&]+&sv=[^&]+&pay=alipay&width=320&height=470&timestamp=\\d+"
				+ "&density=1\\.0&densityDPI=160&source=android&deviceToken=[^&]+"));
		client().onPageStarted(webView(), lastUrl(), null);
		assertTrue(main.findViewById(R.id.home).isSelected());
	}

	@Test
	public void constructUrlAddsOnlyTheMissingParameters() {
		startMain();
		// An existing query gets the parameters after &, a bare path gets them after ?, no empty
		// pair appears, and a second call adds nothing.
		String built = AppUtils.constructUrl(main, "http://h/a?x=1");
		assertTrue(built, built.startsWith("http://h/a?x=1&version=5.0&udid="));
		assertEquals(built.length(), built.replace("&&", "").length());
		String again = AppUtils.constructUrl(main, built);
		assertEquals(built, again);
		assertTrue(AppUtils.constructUrl(main, "http://h/a").startsWith("http://h/a?version=5.0&udid="));
	}

	@Test
	public void hashCodeIsBase64OfTheHexSha1OfTheDeviceIdAndSuffix() throws Exception {
		startMain();
		String udid = AppUtils.getDeviceId(main);
		// The device id is 32 lower-case hex digits and stays the same between calls.
		assertTrue(udid.matches("[0-9a-f]{32}"));
		assertEquals(udid, AppUtils.getDeviceId(main));
		// Expected value: SHA-1 of the id plus the suffix, written as lower-case hex, then that
		// hex text Base64-encoded; both overloads must agree.
		byte[] sha = MessageDigest.getInstance("SHA-1").digest((udid + "SanGuoReloaded").getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : sha) {
			hex.append(String.format("%02x", b));
		}
		String expected = Base64.getEncoder().encodeToString(hex.toString().getBytes("UTF-8"));
		assertEquals(expected, AppUtils.getHashCode(main));
		assertEquals(expected, AppUtils.getHashCode(udid));
	}

	@Test
	public void bottomMenuLoadsItsPagesAndTheHighlightFollowsThePage() {
		startMain();
		int[] buttons = { R.id.mission, R.id.battle, R.id.menu_city_fight, R.id.home };
		// The city page is loaded through a JavaScript call that quotes its path, so the test
		// starts a plain URL for it to move the highlight.
		String[] pages = { "/missions/missionMap?", "/battles/attack/0/0?", "'/mainCities/index/'", "/players/playerHome?" };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertTrue(lastUrl(), lastUrl().contains(pages[i]));
			String page = buttons[i] == R.id.menu_city_fight ? "http://h/mainCities/index/" : lastUrl();
			client().onPageStarted(webView(), page, null);
			// Exactly one button is selected: the one for the page just started.
			for (int b : buttons) {
				assertEquals(b == buttons[i], main.findViewById(b).isSelected());
			}
		}
		assertTrue(lastUrl().startsWith("http://app.sample-server.example/"));
		// The city button's load is a javascript: URL that checks for clientGotoCity, checked here
		// from its start.
		main.findViewById(R.id.menu_city_fight).performClick();
		assertTrue(lastUrl().startsWith("javascript:if(typeof(clientGotoCity) == 'undefined')"));
	}

	@Test
	public void switchMenuKeepsTheHighlightForOtherPages() {
		startMain();
		// Pages with no menu button and a null URL keep the mission highlight; a gotoMission page
		// moves it to home.
		main.switchMenu("http://h/missions/missionMap");
		main.switchMenu("http://h/pub/general");
		main.switchMenu(null);
		assertTrue(main.findViewById(R.id.mission).isSelected());
		main.switchMenu("http://h/gotoMission/3");
		assertTrue(main.findViewById(R.id.home).isSelected());
		assertFalse(main.findViewById(R.id.mission).isSelected());
	}

	@Test
	public void secondMenuOpensItsPagesAndClosesAgain() {
		startMain();
		View menu = main.findViewById(R.id.menu);
		// Opening rotates the button, the ten items load their pages while the menu stays shown,
		// and a second click closes it.
		menu.performClick();
		assertTrue(main.isSecondMenuOpen);
		assertTrue(menu.getAnimation() instanceof RotateAnimation);
		int[] items = { R.id.general, R.id.building, R.id.pks, R.id.dungeon, R.id.guild, R.id.shrine, R.id.alliance, R.id.help,
				R.id.set, R.id.preset };
		String[] pages = { "/pub/general?", "/build/index?", "clientGotoPk", "clientGotoFb", "clientGotoGuild", "/homes/shrine?",
				"/players/addAlliance?", "/players/help?", "/players/setting?", "javascript:dialogPreset()" };
		for (int i = 0; i < items.length; i++) {
			shown(items[i]).performClick();
			assertTrue(lastUrl(), lastUrl().contains(pages[i]));
		}
		menu.performClick();
		assertFalse(main.isSecondMenuOpen);
		assertNull(shown(R.id.general));

		menu.performClick();
		// A page start leaves the menu showing, and one second of looper time closes it.
		client().onPageStarted(webView(), "http://h/pub/general", null);
		assertNotNull(shown(R.id.general));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertFalse(main.isSecondMenuOpen);
		assertNull(shown(R.id.general));

		menu.performClick();
		// notifyCloseSecondMenu closes the menu once the main looper runs.
		main.notifyCloseSecondMenu();
		idle();
		assertFalse(main.isSecondMenuOpen);
		assertNull(shown(R.id.general));
	}

	@Test
	public void optionsMenuLoadsHelpChargeAndAccountAndExits() {
		startMain();
		int[] items = { R.id.help, R.id.charge, R.id.account };
		String[] pages = { "/players/help?", "/players/buyPoint?", "/players/setting?" };
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(items[i]));
			assertTrue(lastUrl(), lastUrl().contains(pages[i]));
		}
		assertFalse(main.isFinishing());
		// Exit finishes the activity directly, with no confirmation.
		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAsksBeforeLeavingTheMainScreen() {
		startMain();
		// Back asks first: cancel dismisses the dialog and keeps the activity, and OK finishes it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void guideArrowLeadsToItsPageWhileEveryButtonWaits() {
		startMain();
		// With these arguments the arrow points at a bottom button. Every button is disabled until
		// the arrow is clicked, which loads the mission map, re-enables them and removes the
		// arrow.
		main.menuCursor(2, 0);
		idle();
		assertFalse(main.findViewById(R.id.home).isClickable());
		shown(R.id.arrows_box).performClick();
		assertTrue(lastUrl(), lastUrl().contains("/missions/missionMap?"));
		assertTrue(main.findViewById(R.id.home).isClickable());
		assertNull(shown(R.id.arrows_box));

		// These arguments open the second menu with the second-menu arrow; following it loads the
		// PK page, closes the menu and re-enables its items.
		main.menuCursor(5, 3);
		idle();
		assertTrue(main.isSecondMenuOpen);
		View general = shown(R.id.general);
		assertFalse(general.isClickable());
		assertEquals(R.drawable.second_arrows, shadowOf(shown(R.id.arrows_box).getBackground()).getCreatedFromResId());
		shown(R.id.arrows_box).performClick();
		assertTrue(lastUrl(), lastUrl().contains("/pks/prepare?"));
		assertFalse(main.isSecondMenuOpen);
		assertTrue(general.isClickable());
		assertNull(shown(R.id.general));
	}

	@Test
	public void pageSwitchesTheBackgroundAndReadsTheWidth() {
		startMain();
		// The looper is idled after each switch, before the WebView's background is read.
		main.loadVerifyUserBg();
		idle();
		assertEquals(R.drawable.check_user_bg, shadowOf(webView().getBackground()).getCreatedFromResId());
		main.loadNormalBg();
		idle();
		assertEquals(R.drawable.main_backgound, shadowOf(webView().getBackground()).getCreatedFromResId());
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, main.getDeviceWidth());
	}
}
