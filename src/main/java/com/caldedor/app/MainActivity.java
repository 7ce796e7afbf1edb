/*
 * Hosts the game's web pages in a WebView and wraps them with native menus, sound, animation,
 * sharing and payment. Page paths are joined to connectPrefix (an http prefix built from a stored
 * server address) and loaded, and each started page is passed to onPageStarted, which highlights
 * the matching menu button and triggers animation and music. Page script calls back through the
 * methods exposed as "androidjs"; these come in on a non-UI thread, so most of them post their
 * work through mainHandler. Network work (settings sync, orders, device info) runs on new threads
 * and reports back through mainHandler or webView.post. Media playback is a small queue in
 * mediaMap guarded by the animplaying and musicplaying flags.
 */
package com.caldedor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalriro.service.AnimationService;
import com.zalriro.service.ImageService;
import com.zalriro.service.MainHandler;
import com.zalriro.service.MusicService;
import com.zalriro.utils.AppUtils;
import com.zalriro.utils.CollectionInfo;
import com.zalriro.utils.DialogBox;
import com.zalriro.utils.HttpUtils;
import com.zalriro.view.CollectDialog;
import com.zalriro.view.MainWebViewClient;
import com.zalriro.view.SettingDialog;
import com.zalriro.view.UpdateApplicationDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens for touches on the second-menu scroll view, so it can lock scrolling while a guide
 * arrow is shown.
 */
public class MainActivity extends Activity implements View.OnTouchListener {
	private WebView webView = null;
	private ProgressDialog mProgressDialog = null;
	public static final String ERROR_URL = "file:///android_asset/replace.jpg";
	private MusicService mMusicService;
	private AnimationService mAnimationService;
	private String connectPrefix;
	public static final String TAG = MainActivity.class.getSimpleName();
	private Button home, mission, battle, myMenu, menu_city_fight, general, building, pks, dungeon, guild, shrine, alliance, preset, set, help;
	/**
	 * Static, so both popups outlive a single activity instance; onDestroy dismisses them and
	 * clears the references.
	 */
	private static PopupWindow mPopupWindow, guidePopupWindow;
	private Handler mainHandler = null;
	private View anchor;
	private LinearLayout linear;
	private HorizontalScrollView msecondHorizontalScrollView;
	private Animation rotate_up, rotate_down;
	/**
	 * Id of the main-menu button that is drawn as selected; highLight moves the selection and
	 * updates this id.
	 */
	private int currentId = R.id.home;
	public static final int REQUEST_READ_PHONE_STATE = 1;
	/**
	 * Mirrors whether the second-menu popup is up, so the menu button toggles between opening and
	 * closing it.
	 */
	public boolean isSecondMenuOpen = false;
	/**
	 * Read by onTouch: when false, touches on the second-menu scroll view are consumed and it
	 * cannot scroll.
	 */
	private boolean isScrollable=true;
	/**
	 * Despite its name this is a Toast, created once and reused by showLoadingDialog and
	 * closeLoadingDialog.
	 */
	private Toast loadingDialog;
	/**
	 * Pending media keyed by sound name, with the animation URL (or an empty string) as the value;
	 * entries are removed as each one finishes.
	 */
	private HashMap<String, String> mediaMap=null;
	/**
	 * Guards that stop startPlayMedia from starting a second animation or sound while one is still
	 * running.
	 */
	public boolean animplaying=false;
	public boolean musicplaying=false;
	// Android 10 target API 29
	public static boolean isUseMD5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

	/**
	 * Order matters: the layout must be set before any findViewById, and connectPrefix must be set
	 * before loadHomePage builds the first URL. On API 29 and up the settings sync starts at once;
	 * below that it waits for READ_PHONE_STATE, and onRequestPermissionsResult starts it if the
	 * permission is granted.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isUseMD5) {
			settingSynchronous();
		}else{
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
						REQUEST_READ_PHONE_STATE);
			} else {
				settingSynchronous();
			}
		}
		// Everything after this line finds views by id, so it must run after the layout is set.
		super.setContentView(R.layout.main);
		// The stored "current_ip" value becomes the host part of every page URL that loadUrl
		// builds.
		connectPrefix = "http://" + AppUtils.getString(this, "current_ip");
		mainHandler = new MainHandler(this);
		setUpWebview();
		loadHomePage();
		initMneuAnimation();
		initButton();
		getDeviceInfo();
	}

	private void initButton() {
		home = (Button) findViewById(R.id.home);
		mission = (Button) findViewById(R.id.mission);
		battle = (Button) findViewById(R.id.battle);
		menu_city_fight = (Button) findViewById(R.id.menu_city_fight);
	}

	/**
	 * Sets up the rotating menu button and the second-menu popup; the popup's buttons live in
	 * their own inflated view, not in the activity layout.
	 */
	private void initMneuAnimation() {
		linear = (LinearLayout) super.findViewById(R.id.scroll_view);
		myMenu = (Button) super.findViewById(R.id.menu);
		rotate_up = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		rotate_down = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
		// Fill-after keeps the button at its final rotation once the animation ends, so it stays
		// turned while the menu is open.
		rotate_up.setFillEnabled(true);
		rotate_up.setFillAfter(true);
		rotate_down.setFillEnabled(true);
		rotate_down.setFillAfter(true);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.second_menu, null);
		// The last argument false makes the popup non-focusable, so the page and the main buttons
		// still receive input while it is open.
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		msecondHorizontalScrollView= (HorizontalScrollView) view.findViewById(R.id.secondscrollView);
		msecondHorizontalScrollView.setOnTouchListener(this);
		general = (Button) view.findViewById(R.id.general);
		building = (Button) view.findViewById(R.id.building);
		pks = (Button) view.findViewById(R.id.pks);
		dungeon = (Button) view.findViewById(R.id.dungeon);
		guild = (Button) view.findViewById(R.id.guild);
		shrine = (Button) view.findViewById(R.id.shrine);
		alliance = (Button) view.findViewById(R.id.alliance);
		preset = (Button) view.findViewById(R.id.preset);
		set = (Button) view.findViewById(R.id.set);
		help = (Button) view.findViewById(R.id.help);
		mPopupWindow.setAnimationStyle(R.style.second_menu_anim);
		// The same scroll_view layout as linear is also used as the drop-down anchor.
		anchor = super.findViewById(R.id.scroll_view);

	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebview() {
		webView = (WebView) findViewById(R.id.webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.drawable.main_backgound);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Scales pages laid out for a 640-pixel width to the real screen width.
		webView.setInitialScale(getScale());
		// API 14 and 15 get software rendering, and every other version keeps the default layer
		// type.
		if(MainActivity.getAndroidSDKVersion() == 14 || MainActivity.getAndroidSDKVersion() == 15) {
        	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }

		webView.setWebViewClient(new MainWebViewClient(this));
		webView.addJavascriptInterface(this, "androidjs");
		webView.requestFocus();
	}

	/**
	 * Creates the dialog once and reuses it; calling this while it is already showing does
	 * nothing.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			String tip = getString(R.string.str_handling);
			mProgressDialog.setMessage(tip);
			mProgressDialog.setCancelable(true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void loadHomePage() {
		currentId = R.id.home;
		loadUrl("/players/playerHome");
	}

	/**
	 * The result is a percentage for setInitialScale. For example, a 1080-pixel-wide screen gives
	 * 1080/640 = 1.6875, times 100, truncated to 168; a 640-pixel screen gives 100.
	 */
	private int getScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		int scale = (int) ((width / 640f) * 100);// 根据不同的640*960分辨率手机 适配不同
		return scale;
	}

	/**
	 * uri is a path such as "/players/playerHome". It is appended to connectPrefix, and
	 * AppUtils.constructUrl finishes the URL before loading. Nothing happens before setUpWebview
	 * has run.
	 */
	public void loadUrl(String uri) {
		if (webView != null)
			webView.loadUrl(createURL(connectPrefix + uri));
	}

	/**
	 * Click handler for the main-menu buttons. If a guide arrow is showing, the click dismisses it
	 * and opens that button's page instead of the normal action.
	 */
	public void menuClick(View v) {
		if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
			guidePopupWindow.dismiss();
			loadNavigatePage(v.getId());
			return;
		}
		switch (v.getId()) {
		case R.id.home:
			loadUrl("/players/playerHome");
			break;
		case R.id.mission:
			loadUrl("/missions/missionMap");
			break;
		case R.id.battle:
			loadUrl("/battles/attack/0/0");
			break;
		case R.id.menu_city_fight:
			// Calls the page's clientGotoCity() if the page defines it, and otherwise navigates to
			// the path; see loadJsFunction.
			loadJsFunction("clientGotoCity","/mainCities/index/");
			break;
		case R.id.menu:
			if (!isSecondMenuOpen) {
				showSecondMenu();
			} else {
				closeSecondMenu();
			}
			break;

		}

	}

	/**
	 * Click handler for the second-menu buttons. It only clears the main-menu highlight; currentId
	 * is left unchanged.
	 */
	public void secondmenuClick(View v) {
		super.findViewById(currentId).setSelected(false);// 去除主菜单颜色
		switch (v.getId()) {
		case R.id.general:
			loadUrl("/pub/general");// 武将
			break;
		case R.id.building:
			loadUrl("/build/index");// 建筑
			break;
		case R.id.pks:
			loadJsFunction("clientGotoPk","/pks/prepare/");
			break;
		case R.id.dungeon:
			loadJsFunction("clientGotoFb","/fbs/index/");
			break;
		case R.id.guild:
			loadJsFunction("clientGotoGuild","/guilds/index/");
			break;
		case R.id.alliance:
			loadUrl("/players/addAlliance");// 结盟
			break;
		case R.id.shrine:
			loadUrl("/homes/shrine");// 祭祀
			break;
		case R.id.help:
			loadUrl("/players/help");// 帮助
			break;
		case R.id.server_change:
			configApp();// 服务器配置
			break;
		case R.id.set:
			loadUrl("/players/setting");// 设置
			break;
		case R.id.preset:
			// Runs dialogPreset() in the current page rather than loading a new URL.
			String preset = "javascript:dialogPreset()";
			webView.loadUrl(preset);// 布阵
			break;

		}
	}

	/**
	 * Shows the progress dialog until SettingDialog reports that its data is ready, then swaps it
	 * for the dialog. Choosing a server rewrites connectPrefix, stores the choice under
	 * "pay_address" and reloads the home page.
	 */
	public void configApp() {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		final SettingDialog mSettingDialog = new SettingDialog(this);
		showProgressDialog();
		mSettingDialog.setListener(new SettingDialog.SettingListener() {
			@Override
			public void onClick(String result) {
				connectPrefix = "http://" + result;
				AppUtils.putString(getApplicationContext(), "pay_address", result);
				loadHomePage();
				mSettingDialog.dismiss();
			}

			@Override
			public void onDataReady() {
				// The data-ready callback may come from another thread, so the dialog changes are
				// posted through mainHandler.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog();
						mSettingDialog.show();
					}

				});
			}
		});

	}

	/**
	 * Back never finishes the activity directly: it stops any animation, hides progress and asks
	 * for confirmation through the exit dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideAnimationDialog();
			hideProgressDialog();
			showAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dismisses and clears the static popups, then ends the whole process with System.exit once
	 * the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing())
				mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		if (guidePopupWindow != null) {
			if (guidePopupWindow.isShowing())
				guidePopupWindow.dismiss();
			guidePopupWindow = null;
		}
		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Always returns true, so every menu item counts as handled, including ids not listed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			loadUrl("/players/help");// 帮助
			break;
		case R.id.charge:
			loadUrl("/players/buyPoint");// 充值
			break;
		case R.id.account:
			loadUrl("/players/setting");// 设置
			break;
		case R.id.exit:
			finish();
			break;
		case R.id.collect:
			showCollectDialog();
			break;
		case R.id.share:
			shareToSNS(this);
			break;
		}
		return true;
	}

	/**
	 * Posts the toast through mainHandler so it can be called from the background threads used
	 * below.
	 */
	public void showText(final int id) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String desc = getString(id);
				Toast.makeText(MainActivity.this, desc, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Maps a started page URL to the main-menu button to highlight. The first matching substring
	 * wins, and URLs of second-menu pages leave the highlight unchanged.
	 */
	public void switchMenu(String url) {
		if (url == null) {
			return;
		}
		if (url.indexOf("/playerHome") >= 0 || url.indexOf("/gotoMission") >= 0) {
			highLight(R.id.home);
		} else if (url.indexOf("/missions/missionMap") >= 0) {
			highLight(R.id.mission);
		} else if (url.indexOf("/battles/attack/0/0") >= 0) {
			highLight(R.id.battle);
		} else if (url.indexOf("/mainCities/index") >= 0) {
			highLight(R.id.menu_city_fight);
		}

	}

	/**
	 * Reapplies full-screen and no-limits window flags each time the activity comes back to the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private String createURL(String url) {
		return AppUtils.constructUrl(this, url);
	}

	/**
	 * The positive button closes the dialog and finishes the activity; the negative button only
	 * closes the dialog.
	 */
	private void showAlertDialog() {
		DialogBox.showExitDialog(this, new DialogBox.OnDialogEvent() {

			public void onPositive(Dialog alertDialog) {
				alertDialog.dismiss();
				finish();
			}

			public void onNegative(Dialog alertDialog) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Captures the screen and saves it as the share image, storing its path under "file_path". It
	 * then sends WHAT_SHOT_SCREEN with arg1 1 on success or -1 when no bitmap was taken. The
	 * activity argument is not used.
	 */
	public void shareToSNS(Activity activity) {
		mainHandler.post(new Runnable() {
			public void run() {
				String path = ImageService.getShareImagePath(MainActivity.this);
				// Any earlier share image at the same path is cleared first, so a failed capture
				// does not leave an old image behind.
				ImageService.clearShareImage(path);
				Bitmap bitmap = ImageService.takeScreenShot(MainActivity.this);
				if (bitmap != null) {
					ImageService.saveBitmapToFile(bitmap, path);
					AppUtils.putString(MainActivity.this, "file_path", path);
					Message msg = mainHandler.obtainMessage();
					msg.arg1 = 1;
					msg.what = MainHandler.WHAT_SHOT_SCREEN;
					mainHandler.sendMessage(msg);
				} else {
					Message msg = mainHandler.obtainMessage();
					msg.what = MainHandler.WHAT_SHOT_SCREEN;
					msg.arg1 = -1;
					mainHandler.sendMessage(msg);
				}
			}
		});
	}

	private void menuShare(final Activity con) {
	}

	/**
	 * Reads the path that shareToSNS stored, so a successful capture must have run first.
	 */
	public void startShareChoose() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AppUtils.getString(this, "file_path"))));
		startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
	}

	/**
	 * Starts an animation when the URL names one. For example, "x/animation_win.fig" gives
	 * "animation_win.gif". Nothing plays when the "animation_flag" setting is present. The service
	 * is created on first use and then reused.
	 */
	public void filterAnimation(String url) {
		if (url != null && !TextUtils.isEmpty(url) && url.indexOf("animation_") >= 0 && url.indexOf(".fig") >= 0) {
			String animationName = url.substring(url.indexOf("animation_"), url.indexOf(".fig")) + ".gif";
			if (AppUtils.getString(this, "animation_flag") != null) {
				return;
			}
			if (mAnimationService == null) {
				mAnimationService = new AnimationService(this, mainHandler);
			}
			mAnimationService.addAnimation(animationName);
			mAnimationService.startAnimation(animationName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs for each page that starts loading. It closes the loading toast on the purchase page,
	 * starts any named animation, syncs the menu highlight and applies the voice and animation
	 * settings for that page.
	 */
	public void onPageStarted(String pageUrl) {

		if (pageUrl.indexOf("/players/buyPoint/") >= 0) {
			closeLoadingDialog();
		}
		filterAnimation(pageUrl);
		switchMenu(pageUrl);
		AppUtils.filterSettingVoice(this, pageUrl);
		AppUtils.filterSettingAnimation(this, pageUrl);
		// Leaving the racecourse page stops its music, because racecourseStop is called for every
		// other URL.
		if (pageUrl.indexOf("/Racecourse/play") < 0) {
			racecourseStop();
		}

	}

	/**
	 * Keeps exactly one main-menu button selected, as long as currentId is a main-menu button.
	 */
	private void highLight(int id) {
		super.findViewById(currentId).setSelected(false);
		super.findViewById(id).setSelected(true);
		currentId = id;
	}

	/**
	 * Dismisses but keeps the dialog, so showProgressDialog can show it again.
	 */
	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}

	public void hideAnimationDialog() {
		if(mAnimationService!=null){
			mAnimationService.stopAnimation();
			mAnimationService.checkAnimation();
		}

	}

	/**
	 * Called from page script; the music service is created lazily and shared with horsesRoar and
	 * racecourseStop.
	 */
	@JavascriptInterface
	public void racecourseStart() {
		if (mMusicService == null) {
			mMusicService = new MusicService(this);
		}
		mMusicService.racecourseStart();
	}

	@JavascriptInterface
	public void racecourseStop() {
		if (mMusicService != null) {
			mMusicService.racecourseStop();
		}

	}

	@JavascriptInterface
	public void horsesRoar() {
		if (mMusicService == null) {
			mMusicService = new MusicService(this);
		}
		mMusicService.horsesRoar();
	}

	/**
	 * Fetches this device's player settings from the current server on a new thread and stores
	 * them as flags. A stored "voiceStatus" mutes playSound, and a stored "animation_flag"
	 * suppresses animations. A null or empty response leaves the flags unchanged, and a JSON error
	 * is only printed.
	 */
	public void settingSynchronous() {
		new Thread(new Runnable() {
			@Override
			@TargetApi(Build.VERSION_CODES.M)
			public void run() {
				String ip = AppUtils.getString(MainActivity.this, "current_ip");
				String params = "http://" + ip + "/players/getPlayerSetting/" + AppUtils.getDeviceId(MainActivity.this);
				String result = HttpUtils.doGet(params);
				if (result != null && !TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String soundEffect = obj.getString("sound_effect");
						String animation = obj.getString("animation_enabled");
						// The server's "0" means disabled: for example, sound_effect "0" stores
						// "voiceStatus", and any other value removes it.
						if ("0".equals(soundEffect)) {
							AppUtils.putString(MainActivity.this.getApplicationContext(), "voiceStatus", "voiceStatus");
						} else {
							AppUtils.removeString(MainActivity.this.getApplicationContext(), "voiceStatus");
						}
						if ("0".equals(animation)) {
							AppUtils.putString(MainActivity.this.getApplicationContext(), "animation_flag",
									"animation_flag");
						} else {
							AppUtils.removeString(MainActivity.this.getApplicationContext(), "animation_flag");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

	}

	/**
	 * Starts the settings sync only when the phone-state request is granted; a denial leaves the
	 * stored flags as they were.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_READ_PHONE_STATE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					settingSynchronous();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Called from page script: shows the update dialog on the handler thread and downloads the
	 * file into the app cache directory.
	 */
	@JavascriptInterface
	public void showDownloadDialog(final String url) {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				final UpdateApplicationDialog dialog = new UpdateApplicationDialog(MainActivity.this);
				dialog.show();
				String filePath = AppUtils.getCachePath(MainActivity.this);
				File dir = new File(filePath);
				dialog.download(url, dir);
			}
		});

	}

	private void showCollectDialog() {
		CollectDialog dialog = new CollectDialog(this);
		dialog.show();
	}

	/**
	 * Reachable from page script; returns the raw width in pixels, and showNavigetor uses it for
	 * positioning.
	 */
	@JavascriptInterface
	public int getDeviceWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * View changes must happen on the UI thread, so the background change is posted. If
	 * mainHandler is null the call does nothing.
	 */
	@JavascriptInterface
	public void loadNormalBg() {
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.setBackgroundResource(R.drawable.main_backgound); 
				}
			});
		}
	}

	@JavascriptInterface
	public void loadVerifyUserBg() {
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.setBackgroundResource(R.drawable.check_user_bg);
				}
			});
		}
	}

	public String getConnectPrefix() {
		return connectPrefix;
	}

	public void setConnectPrefix(String connectPrefix) {
		this.connectPrefix = connectPrefix;
	}

	/**
	 * Called from page script. With no network it only shows a toast. Otherwise it shows progress
	 * and requests an order from the "current_pay" server on a new thread.
	 */
	@JavascriptInterface
	public void createOrder(final String playerId, final String pointId) {
		if (AppUtils.isNetworkAvailable(this)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					String servers = AppUtils.getString(MainActivity.this, "current_pay"); // 充值服务器
					String url = "http://" + servers + "/orders/alipayOrderCreate/" + playerId + "/" + pointId; // 手机端下单
					Log.i(TAG, "alipay order create=" + url);
					try {
						String order = HttpUtils.doGet(url);
						// The raw response, possibly null, goes to mainHandler as
						// WHAT_CREATE_ORDER.
						Message msg = mainHandler.obtainMessage();
						msg.what = MainHandler.WHAT_CREATE_ORDER;
						msg.obj = order;
						mainHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						showText(R.string.str_server_data);
						// On an exception the message still goes out, but with no obj, so the
						// handler can end the wait with no order.
						Message msg = mainHandler.obtainMessage();
						msg.what = MainHandler.WHAT_CREATE_ORDER;
						mainHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			showText(R.string.str_connect_weak);
		}
	}

	/**
	 * Expects JSON with "status" and "orderInfo". Only status "success" reaches the payment call,
	 * and any other status, empty input or exception shows the server-data toast.
	 */
	public void payOrder(final String orderResult) {
		new Thread(new Runnable() {
	        @Override	        
	        public void run() {
	         try {
	        if(orderResult != null && !TextUtils.isEmpty(orderResult)) {
				JSONObject obj = new JSONObject(orderResult);
	            String status= obj.getString("status");
	            if("success".equals(status)){
	                    String orderInfo = obj.getString("orderInfo");
	                    Log.i(TAG, "alipay orderInfo=" + orderInfo);
	                    PayTask alipay = new PayTask(MainActivity.this);
						// PayTask.pay blocks until the payment flow returns, which is why this
						// runs on its own thread.
						String json = alipay.pay(orderInfo,true);
	                    // Success needs both substrings "10000" and "Success" in the returned
	                    // text; anything else, including null, counts as failure.
	                    if (json != null && json.contains("10000") && json.contains("Success")) {
							// The toast and the reload must run on the UI thread, so they are
							// posted to the WebView.
							webView.post(new Runnable() {
								@Override
								public void run() {
									loadHomePage();
									Toast.makeText(MainActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
								}
							});

					}else{
	                         webView.post(new Runnable() {
	                             @Override
	                             public void run() {
	                                 Toast.makeText(MainActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
	                             }
	                         });
	                     }
					Log.i(TAG, "run: "+json);
	            } else{
	                showText(R.string.str_server_data);
	            }
		      } else {
			       showText(R.string.str_server_data);
		      }
	           } catch(Exception e) {
		          e.printStackTrace();
		          showText(R.string.str_server_data);
	             }
	    }
}).start();
	}

	/**
	 * Sends the collected device data to the "current_ip" server on a new thread. Failures are
	 * only printed.
	 */
	private void getDeviceInfo() {
		final CollectionInfo collectionInfo = new CollectionInfo(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String servers = AppUtils.getString(MainActivity.this, "current_ip");
					String url = "http://" + servers + "/Players/collectInfo";
					HttpUtils.doPost(collectionInfo.getInfo(), url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * A negative y offset lifts the popup above its anchor: for a 100-pixel bar it sits 180 pixels
	 * up.
	 */
	private void showSecondMenu() {

		mPopupWindow.showAsDropDown(anchor, 0, -(int)(linear.getHeight()*1.8));
		myMenu.startAnimation(rotate_up);// 旋转动画
		isSecondMenuOpen = true;
	}

	/**
	 * The rotate-down animation runs even if the popup was not showing, and the open flag is
	 * always cleared.
	 */
	private void closeSecondMenu() {
		myMenu.startAnimation(rotate_down);
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		isSecondMenuOpen = false;

	}
	
	/**
	 * Called from page script to point a guide arrow at a menu button. arg1 1 to 4 picks a
	 * main-menu button, and arg1 5 with arg2 1 to 10 picks a second-menu button. Any other value
	 * does nothing.
	 */
	@JavascriptInterface
	public void menuCursor(final int arg1, final int arg2) {
		Log.i("menuCursor", "menuCursor="+arg1+";"+arg2);
		mainHandler.post(new Runnable(){
			public void run() {
				if (arg1 == 1) {
					showNavigetor(R.id.home,1,0);
				} else if (arg1 == 2) {
					showNavigetor(R.id.mission,1,0);
				} else if (arg1 == 3) {
					showNavigetor(R.id.battle,1,0);
				} else if (arg1 == 4) {
					showNavigetor(R.id.menu_city_fight,1,0);
				} else if (arg1 == 5) {
					if (arg2 == 1) {
						showNavigetor(R.id.general,2,1);
					} else if (arg2 == 2) {
						showNavigetor(R.id.building,2,2);
					} else if (arg2 == 3) {
						showNavigetor(R.id.pks,2,3);
					} else if (arg2 == 4) {
						showNavigetor(R.id.dungeon,2,4);
					} else if (arg2 == 5) {
						showNavigetor(R.id.guild,2,5);
					} else if (arg2 == 6) {
						showNavigetor(R.id.shrine,2,6);
					} else if (arg2 == 7) {
						showNavigetor(R.id.alliance,2,7);
					} else if (arg2 == 8) {
						showNavigetor(R.id.preset,2,8);
					} else if (arg2 == 9) {
						showNavigetor(R.id.set,2,9);
					} else if (arg2 == 10) {
						showNavigetor(R.id.help,2,10);
					}
				}
			}
		});
	}
	
	/**
	 * Shows an animated arrow popup over one button and disables every menu button until the arrow
	 * box is tapped. The tap loads that button's page and restores clicks, and for the second menu
	 * it also closes it and unlocks scrolling. menu 1 means main menu, menu 2 means second menu,
	 * and num is the second-menu position.
	 */
	@SuppressLint("NewApi")
	public void showNavigetor(final int currentId, final int menu, final int num) {

		// Only one guide can exist at a time, so any earlier guide is dismissed first.
		if (guidePopupWindow != null) {
			guidePopupWindow.dismiss();
			guidePopupWindow = null;
		}
		if (menu == 2 && !isSecondMenuOpen) {
			showSecondMenu();
		}
		// For example, a 1080-pixel screen gives 1080/5.9, truncated to 183.
		final int itemWidth = (int) (getDeviceWidth() / 5.9);
		Button button = null;
		int marginLeft = 0;
		if (menu == 1) {
			button = (Button) super.findViewById(currentId);
			// For the main menu, the arrow is shifted left by an eighth of the button width.
			marginLeft = button.getWidth() / 8;
		}
		changeButtonClickable(false);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.newguide, null);
		ImageView arrows = (ImageView) view.findViewById(R.id.arrows);
		ImageView arrowsBox = (ImageView) view.findViewById(R.id.arrows_box);
		if (menu == 2) {
			// Position 7 is scrolled into view first: with itemWidth 183, the scroll goes to 183*6
			// = 1098.
			if(num == 7){
				msecondHorizontalScrollView.smoothScrollTo(itemWidth*(num-1), 0);
			}
			arrowsBox.setBackgroundResource(R.drawable.second_arrows);
			setScrollable(false);
		}
		guidePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				false);
		AnimationDrawable animationDrawable = (AnimationDrawable) arrows.getBackground();

		if (menu == 1) {
			
			guidePopupWindow.showAsDropDown(button, -marginLeft,-linear.getHeight()*2);
		} else if (menu == 2) {
			Log.i("TAG", "msecondHorizontalScrollView="+msecondHorizontalScrollView.getLeft());
			
			// Horizontal offsets depend on the item: position 7 on a 540-pixel screen uses 540/5.7
			// = 94, and on 1080 pixels uses 1080/3.8 = 284.
			if (num == 7) {
				if(getDeviceWidth()<600){
					guidePopupWindow.showAsDropDown(linear, (int) (getDeviceWidth() / 5.7), -(int) (linear.getHeight()*2.8));
				}else{
					guidePopupWindow.showAsDropDown(linear, (int) (getDeviceWidth() / 3.8), -(int) (linear.getHeight()*2.8));
				}
			} else if(num == 2){
				guidePopupWindow.showAsDropDown(linear,(int) (getDeviceWidth() / 5.7), -(int) (linear.getHeight()*2.8));
			}else{
				guidePopupWindow.showAsDropDown(linear,  0, -(int)(linear.getHeight()*2.8));
			}

		}
		animationDrawable.start();
		// This click is the only path here that re-enables the buttons and scrolling after the
		// guide.
		arrowsBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guidePopupWindow.dismiss();
				loadNavigatePage(currentId);
				changeButtonClickable(true);
				if (menu == 2) {
					closeSecondMenu();
					setScrollable(true);
					if(num == 7){
						msecondHorizontalScrollView.smoothScrollTo(0, 0);
					}
				}

			}
		});

	}

	/**
	 * Maps a menu id to its page path. Preset runs page script instead. An unknown id leaves the
	 * path empty, so the bare connectPrefix is loaded.
	 */
	public void loadNavigatePage(int id) {
		String path = "";
		if (id == R.id.home) {
			path = "/players/playerHome";// 首页
		} else if (id == R.id.mission) {
			path = "/missions/missionMap";// 任务
		} else if (id == R.id.battle) {
			path = "/battles/attack/0/0";// 战斗
		} else if (id == R.id.menu_city_fight) {
			path = "/mainCities/index";// 主城
		} else if (id == R.id.general) {
			path = "/pub/general";// 武将
		} else if (id == R.id.building) {
			path = "/build/index";// 建筑
		} else if (id == R.id.pks) {
			path = "/pks/prepare";// PK
		} else if (id == R.id.dungeon) {
			path = "/fbs/index";// 副本
		} else if (id == R.id.guild) {
			path = "/guilds/index";// 公会
		} else if (id == R.id.shrine) {
			path = "/homes/shrine";// 祭祀
		} else if (id == R.id.alliance) {
			path = "/players/addAlliance";// 结盟
		} else if (id == R.id.preset) {
			String preset = "javascript:dialogPreset()";
			webView.loadUrl(preset);// 布阵
			return;
		} else if (id == R.id.set) {
			path = "/players/setting";// 设置
		} else if (id == R.id.help) {
			path = "/players/help";// 帮助
		}
		Log.i("TAG", "path="+path);
		loadUrl(path);

	}

	/**
	 * Touches all fifteen buttons, so both initButton and initMneuAnimation must have run first.
	 */
	public void changeButtonClickable(boolean isClickable) {
		Button[] allButton = { home, mission, battle, menu_city_fight, myMenu, general, building, pks, dungeon, guild,
				shrine, alliance, preset, set, help };
		for (int i = 0; i < allButton.length; i++) {
			Button button = allButton[i];
			button.setClickable(isClickable);
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	/**
	 * Returning true consumes the touch, so the scroll view cannot scroll while isScrollable is
	 * false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId()==R.id.secondscrollView){
			if(isScrollable){
				return false;
			}else{
				return true;
			}
		}
		return false;
	}

	/**
	 * Called from page script; the check and the close run on the handler thread so they do not
	 * race with menu clicks.
	 */
	@JavascriptInterface
	public void notifyCloseSecondMenu() {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (isSecondMenuOpen) {
					closeSecondMenu();
				}

			}

		});
	}
	
	/**
	 * Takes a JSON array of pairs such as [["horn","x/animation_a.fig"],["drum",""]]: the first
	 * item is the sound and the second the animation, or empty. A repeated sound name keeps the
	 * last pair. A malformed array is only printed.
	 */
	@JavascriptInterface
	public void mediaPlay(String queneJson) {
		Log.i(TAG, "mediaPlay sec="+queneJson);
		HashMap<String, String> map=new HashMap<String, String>();
		try {
			JSONArray json=new JSONArray(queneJson);
			for (int i = 0; i < json.length(); i++) {
				JSONArray data=json.getJSONArray(i);
				Log.i(TAG, "mediaPlay sec0="+data.getString(0)+"while sec1="+data.getString(1));
				map.put(data.getString(0), data.getString(1));
			}
			// Playback touches views and shared flags, so it is posted instead of run on the
			// bridge thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					startPlayMedia(map);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Walks the queue and starts at most one animation and one sound, in HashMap order. Sound
	 * completion and hideAnimationDialog(String) remove finished entries and call this again,
	 * until the map is empty.
	 */
	public void startPlayMedia(HashMap<String, String> map){
		mediaMap=map;
		for(Map.Entry<String, String> entry:map.entrySet()){
			if(!TextUtils.isEmpty(entry.getValue())){
				if(!animplaying){
					playAnimation(entry.getValue());
					if(!musicplaying){
						playSound(entry.getKey());
					}
				}
			}else{
				if(!musicplaying){
					playSound(entry.getKey());
				}
			}
		}

	}
	
	/**
	 * Turns the name into the .gif file name the same way filterAnimation does. The busy flag is
	 * set only when an animation actually starts, not when animations are turned off.
	 */
	public void playAnimation(String name){
		String animationName=name.substring(name.indexOf("animation_"), name.indexOf(".fig"))+".gif";
		if(AppUtils.getString(this,"animation_flag")!=null){
			return;
		}
        if(mAnimationService==null) {
        	mAnimationService=new AnimationService(this, mainHandler);
        }
        mAnimationService.addAnimation(animationName);
        mAnimationService.startAnimation(animationName);
        animplaying=true;
	}
	
	/**
	 * Removes anything after the first dot and looks the name up as a raw resource: "horn.mp3"
	 * becomes "horn". An unknown name gives id 0, and nothing plays. A stored "voiceStatus" mutes
	 * all sounds.
	 */
	@JavascriptInterface
	public void playSound(final String name){
		Log.i("TAG", "play sound="+name);
		if (AppUtils.getString(this, "voiceStatus") != null) {
			return;
		}
		String str=name;
		if(name!=null && name.indexOf(".")>=0){
			str=name.substring(0, name.indexOf("."));
		}
			int file = getResources().getIdentifier(str, "raw", getPackageName());
			if(file>0){
				MediaPlayer mPlayer = MediaPlayer.create(this,file);
				  if (mPlayer!= null) {
						// The player is released when it finishes. The finished entry is removed
						// and the queue resumes, unless an animation is still running; the
						// animation's end then resumes the queue.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
								musicplaying=false;
								if(animplaying){
									return;
								}
								if(mediaMap!=null && mediaMap.containsKey(name)){
									mediaMap.remove(name);
									startPlayMedia(mediaMap);
								}
							}
						});
						mPlayer.start();
						musicplaying=true;
				  }
			}
	}
	
	/**
	 * Ends an animation, clears the busy flag, removes the queue entry whose stored value equals
	 * animationName and resumes the queue. It stops at the first match.
	 */
	public void hideAnimationDialog(final String animationName) {
		if(mAnimationService!=null){
			mAnimationService.stopAnimation();
			mAnimationService.checkAnimation();
		}
		if(mediaMap!=null){
			animplaying=false;
			for(Map.Entry<String, String> entry:mediaMap.entrySet()){
				if(animationName.equals(entry.getValue())){
					mediaMap.remove(entry.getKey());
					startPlayMedia(mediaMap);
					break;
				}
			}
		}

	}
	
	/**
	 * If the page defines the named function it is called; otherwise the page navigates to the
	 * path plus its current query string, for example "/pks/prepare/" + location.search.
	 */
	private void loadJsFunction(String fuctionName,String path) {
		if (webView != null) {
			webView.loadUrl("javascript:if(typeof(" + fuctionName + ") == 'undefined'){location.href = '"+ path +"'+location.search;}else{" + fuctionName + "();}");
		}

	}


	public void closeLoadingDialog() {
		if(loadingDialog!=null){
			loadingDialog.cancel();
		}
	}

	/**
	 * Created once, shown at the bottom 200 pixels up, and shown again on each later call.
	 */
	public void showLoadingDialog() {
		if(loadingDialog==null){
			loadingDialog=Toast.makeText(this, getString(R.string.str_loading), Toast.LENGTH_SHORT);
			loadingDialog.setGravity(Gravity.BOTTOM, 0, 200);
		}
		loadingDialog.show();
	}
	
	/**
	 * Closes the second menu after 1000 ms. The open flag is cleared even if the popup was already
	 * gone.
	 */
	public void delayCloseSecMenu(){
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					myMenu.startAnimation(rotate_down);
				}
				isSecondMenuOpen = false;
	        }
	    }, 1000);
	}

	/**
	 * Returns SDK_INT, which setUpWebview checks for versions 14 and 15.
	 */
	public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = android.os.Build.VERSION.SDK_INT;
        } catch (NumberFormatException e) {
            Log.e(TAG, e.toString());
        }
        return version;
    }
}
