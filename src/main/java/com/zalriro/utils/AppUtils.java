/*
 * Stores settings in a private "config" SharedPreferences file, plays bundled raw sounds named by
 * URLs, builds device fingerprints and adds device data to request URLs. filterSettingVoice and
 * filterSettingAnimation write or remove flags in that file when they see settings URLs, and
 * filterMusic reads the "voiceStatus" flag to stay silent, so these methods share state only
 * through those preference keys. constructUrl draws on getDeviceId and getHashCode. Those pick,
 * through MainActivity.isUseMD5, between a cached time-based ID and a telephony or MAC based one.
 * The remaining methods wrap network state, storage, APK install and chmod on their own.
 */
package com.zalriro.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.caldedor.app.MainActivity;
import com.caldedor.app.R;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

/**
 * 
 * 程序工具类
 *  
 */
public class AppUtils {

	/**
	 * log tag
	 */
	public static final String TAG = AppUtils.class.getSimpleName();
	/**
	 * 单例
	 */
	private static AppUtils instance;

	/**
	 * 单例私有构造
	 */
	private AppUtils() {
	}

	/**
	 * Lazily creates the single instance on first call and returns that same one afterwards; every
	 * other member is static and does not use it.
	 */
	public static AppUtils getInstance() {
		if (instance == null) {
			instance = new AppUtils();
		}
		return instance;
	}

	/**
	 * 通过ID获取String
	 * @param id
	 * @return
	 */
	public static String getStringById(Context context, int id) {
		// Resolves a string resource through the given context, so the text follows that context's
		// locale configuration.
		return context.getString(id);
	}

	/**
	 * 取String
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getString(Context context, String key) {
		// Reads from the private "config" file used by every preference helper here; returns null
		// when the key was never stored or was removed by removeString, which is how filterMusic
		// and getGenerateUniqueId detect an absent value.
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}
	
	/**
	 * 存String
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context,String key,String value) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putString(key, value);
		// commit writes to disk synchronously on the calling thread before returning, so a later
		// getString from any caller sees the value.
		edit.commit();
	}
	/**
	 * 取int
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getInt(Context context,String key) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
		// key.
		return preferences.getInt(key, -1);
	}
	
	/**
	 * 存int
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putInt(Context context,String key,int value) {
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	/**
	 * 执行播放音乐
	 * @param context
	 * @param id
	 */
	public static void excutePlayMusic(final Context context,final int id) { 
		// Each call starts its own thread with its own MediaPlayer, so overlapping calls play at
		// the same time.
		new Thread(new Runnable() {
			public void run() {
				try {
					// MediaPlayer.create returns null if the resource cannot be prepared; then
					// nothing plays and nothing is logged.
					final MediaPlayer mediaPlayer = MediaPlayer.create(context, id);
					if(mediaPlayer != null){
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {	
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
									// Releasing on completion frees the native player once the
									// sound ends, since no reference to it is kept anywhere else.
									mp.release();
								}
							}
						});
						mediaPlayer.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					Log.e("MediaPlayer", e.toString());
				}
			}
		}).start();
	}

	/**
	 * 是否联网
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Returns false for a null context, a missing connectivity service or no active network;
		// otherwise the answer is isAvailable of the active network.
		if (context == null) {
			return false;
		}
		/*获取联网管理器*/
		ConnectivityManager conn = 
				(ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		/*获取联网信息*/
		NetworkInfo netInfo = conn.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		/*网络是否可用*/
		return netInfo.isAvailable();
	}
	
	/**
	 * 过滤音乐
	 * @param context
	 * @param url
	 */
	public static void filterMusic(final Context context,String url) {
		// Any stored "voiceStatus" value mutes every sound; filterSettingVoice stores "close"
		// there to mute and removes the key to unmute.
		if (getString(context, "voiceStatus") != null) {
			return;
		}
		// Names are matched as substrings anywhere in the URL, in branch order, and the first hit
		// wins; a URL containing ".mp3" that matches no branch plays nothing. A new name that
		// contains an earlier name as a substring would be caught by the earlier branch, so it
		// must be placed before it.
		if(url != null && url.indexOf(".mp3") >= 0){
			if(url.indexOf("home.mp3") >= 0){
				try {
					excutePlayMusic(context, R.raw.m1);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}else if(url.indexOf("mission.mp3") >= 0){
				// Math.random()*2+1 lies in [1, 3); rounding gives 1 for [1, 1.5), 2 for [1.5,
				// 2.5) and 3 for [2.5, 3), so the second clip plays about half the time and the
				// others about a quarter each. For example, a draw of 0.9 gives 2.8, which rounds
				// to 3.
				Long round = Math.round(Math.random()*2+1);
				if(round == 1){
					excutePlayMusic(context, R.raw.m03a);
				}else if(round == 2){
					excutePlayMusic(context, R.raw.m03b);
				}else if(round == 3){
					excutePlayMusic(context, R.raw.m03c);
				}
			}else if(url.indexOf("battle.mp3") >= 0){
				// Same draw as for the mission sounds, with the same quarter, half, quarter split
				// among the three battle clips.
				Long round = Math.round(Math.random()*2+1);
				if(round == 1){
					excutePlayMusic(context, R.raw.battle_dajun);
				}else if(round == 2){
					excutePlayMusic(context, R.raw.battle_daojian);
				}else if(round == 3){
					excutePlayMusic(context, R.raw.battle_masi);
				}
			}else if(url.indexOf("restoreLife.mp3") >= 0){
				excutePlayMusic(context, R.raw.m04);
			}else if(url.indexOf("exchangeFood.mp3") >= 0){
				excutePlayMusic(context, R.raw.m05c);
			}else if(url.indexOf("employGeneral.mp3") >= 0){
				excutePlayMusic(context, R.raw.m06);
			}else if(url.indexOf("generalItem.mp3") >= 0){
				excutePlayMusic(context, R.raw.m07a);
			}else if(url.indexOf("generalhorse.mp3") >= 0){
				excutePlayMusic(context, R.raw.m07b);
			}else if(url.indexOf("generalgun.mp3") >= 0){
				excutePlayMusic(context, R.raw.m07c);
			}else if(url.indexOf("buyItem.mp3") >= 0){
				excutePlayMusic(context, R.raw.m8);
			}else if(url.indexOf("special1.mp3") >= 0){
				excutePlayMusic(context, R.raw.m11);
			}else if(url.indexOf("special2.mp3") >= 0){
				excutePlayMusic(context, R.raw.m12);
			}else if(url.indexOf("special3.mp3") >= 0){
				excutePlayMusic(context, R.raw.m13);
			}else if(url.indexOf("special4.mp3") >= 0){
				excutePlayMusic(context, R.raw.m14);
			}else if(url.indexOf("special5.mp3") >= 0){
				excutePlayMusic(context, R.raw.m15);
			}else if(url.indexOf("special6.mp3") >= 0){
				excutePlayMusic(context, R.raw.m16);
			}else if(url.indexOf("special7.mp3") >= 0){
				excutePlayMusic(context, R.raw.m17);
			}else if(url.indexOf("special8.mp3") >= 0){
				excutePlayMusic(context, R.raw.m18);
			}else if(url.indexOf("special9.mp3") >= 0){
				excutePlayMusic(context, R.raw.m19);
			}else if(url.indexOf("special10.mp3") >= 0){
				excutePlayMusic(context, R.raw.m20);
			}else if(url.indexOf("special11.mp3") >= 0){
				excutePlayMusic(context, R.raw.m21);
			}else if(url.indexOf("special12.mp3") >= 0){
				excutePlayMusic(context, R.raw.m22);
			}else if(url.indexOf("special13.mp3") >= 0){
				excutePlayMusic(context, R.raw.m23);
			}else if(url.indexOf("special14.mp3") >= 0){
				excutePlayMusic(context, R.raw.m24);
			}else if(url.indexOf("special15.mp3") >= 0){
				excutePlayMusic(context, R.raw.m25);
			}else if(url.indexOf("special16.mp3") >= 0){
				excutePlayMusic(context, R.raw.m26);
			}else if(url.indexOf("special17.mp3") >= 0){
				excutePlayMusic(context, R.raw.m27);
			}else if(url.indexOf("special18.mp3") >= 0){
				excutePlayMusic(context, R.raw.m28);
			}else if(url.indexOf("special19.mp3") >= 0){
				excutePlayMusic(context, R.raw.m29);
			}else if(url.indexOf("special20.mp3") >= 0){
				excutePlayMusic(context, R.raw.m30);
			}else if(url.indexOf("special21.mp3") >= 0){
				excutePlayMusic(context, R.raw.m31);
			}else if(url.indexOf("special22.mp3") >= 0){
				excutePlayMusic(context, R.raw.m32);
			}else if(url.indexOf("special23.mp3") >= 0){
				excutePlayMusic(context, R.raw.m33);
			}else if(url.indexOf("special24.mp3") >= 0){
				excutePlayMusic(context, R.raw.m34);
			}else if(url.indexOf("special25.mp3") >= 0){
				excutePlayMusic(context, R.raw.m35);
			}else if(url.indexOf("special26.mp3") >= 0){
				excutePlayMusic(context, R.raw.m36);
			}else if(url.indexOf("special27.mp3") >= 0){
				excutePlayMusic(context, R.raw.m37);
			}else if(url.indexOf("special28.mp3") >= 0){
				excutePlayMusic(context, R.raw.m38);
			}else if(url.indexOf("special29.mp3") >= 0){
				excutePlayMusic(context, R.raw.m39);
			}else if(url.indexOf("special30.mp3") >= 0){
				excutePlayMusic(context, R.raw.m40);
			}else if(url.indexOf("special31.mp3") >= 0){
				excutePlayMusic(context, R.raw.m41);
			}else if(url.indexOf("special32.mp3") >= 0){
				excutePlayMusic(context, R.raw.m42);
			}else if(url.indexOf("special33.mp3") >= 0){
				excutePlayMusic(context, R.raw.m43);
			}else if(url.indexOf("special34.mp3") >= 0){
				excutePlayMusic(context, R.raw.m44);
			}else if(url.indexOf("special35.mp3") >= 0){
				excutePlayMusic(context, R.raw.m45);
			}else if(url.indexOf("pk_start.mp3") >= 0){
				excutePlayMusic(context, R.raw.pk_start);
			}else if(url.indexOf("pk_win.mp3") >= 0){
				excutePlayMusic(context, R.raw.pk_win);
			}else if(url.indexOf("pk_lose.mp3") >= 0){
				excutePlayMusic(context, R.raw.pk_lose);
			}else if(url.indexOf("daily_mission_1.mp3") >= 0){
				excutePlayMusic(context, R.raw.special51);
			}else if(url.indexOf("daily_mission_2.mp3") >= 0){
				excutePlayMusic(context, R.raw.special52);
			}else if(url.indexOf("daily_mission_3.mp3") >= 0){
				excutePlayMusic(context, R.raw.daily_mission_3);
			}else if(url.indexOf("daily_mission_4.mp3") >= 0){
				excutePlayMusic(context, R.raw.daily_mission_4);
			}else if(url.indexOf("daily_mission_5.mp3") >= 0){
				excutePlayMusic(context, R.raw.special53);
			}else if(url.indexOf("summon_god.mp3") >= 0){
				excutePlayMusic(context, R.raw.summon_god);
			}else if(url.indexOf("sanction_done.mp3") >= 0){
				excutePlayMusic(context, R.raw.sanction_done);
			}else if(url.indexOf("hidden_mission_1.mp3") >= 0){
				excutePlayMusic(context, R.raw.hidden_mission_1);
			}else if(url.indexOf("hidden_mission_2.mp3") >= 0){
				excutePlayMusic(context, R.raw.hidden_mission_2);
			}else if(url.indexOf("exchange_merit_item.mp3") >= 0){
				excutePlayMusic(context, R.raw.exchange_merit_item);
			}else if(url.indexOf("weapon_upgrade_success.mp3") >= 0){
				excutePlayMusic(context, R.raw.weapon_upgrade_success);
			}else if(url.indexOf("weapon_upgrade_fail.mp3") >= 0){
				excutePlayMusic(context, R.raw.weapon_upgrade_fail);
			}else if(url.indexOf("mission_complete.mp3") >= 0){
				excutePlayMusic(context, R.raw.mission_complete);
			}else if(url.indexOf("special36.mp3") >= 0){ 
				// From here the requested number and the raw resource do not follow one pattern,
				// e.g. special40.mp3 plays special41 and special44.mp3 plays special40, so each
				// pairing must be read from its own branch.
				excutePlayMusic(context, R.raw.special_new_1);
			}else if(url.indexOf("special37.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special_new_4);
			}else if(url.indexOf("special38.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special_new_2);
			}else if(url.indexOf("special39.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special_new_3);
			}else if(url.indexOf("special40.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special41);
			}else if(url.indexOf("special41.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special43);
			}else if(url.indexOf("special42.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special42);
			}else if(url.indexOf("special43.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special46);
			}else if(url.indexOf("special44.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special40);
			}else if(url.indexOf("special45.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special44);
			}else if(url.indexOf("special46.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.special45);
			}else if(url.indexOf("bzbb_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.bzbb_3_0);
			}else if(url.indexOf("bzpj_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.bzpj_3_0);
			}else if(url.indexOf("bzsl_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.bzsl_3_0);
			}else if(url.indexOf("cmgp_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.cmgp_3_0);
			}else if(url.indexOf("cmsb_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.cmsb_3_0);
			}else if(url.indexOf("czbb_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.czbb_3_0);
			}else if(url.indexOf("czsl_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.czsl_3_0);
			}else if(url.indexOf("fh_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.fh_3_0);
			}else if(url.indexOf("fuh_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.fuh_3_0);
			}else if(url.indexOf("fwgr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.fwgr_3_0);
			}else if(url.indexOf("gh_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.gh_3_0);
			}else if(url.indexOf("gw_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.gw_3_0);
			}else if(url.indexOf("htzs_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.htzs_3_0);
			}else if(url.indexOf("ly_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.ly_3_0);
			}else if(url.indexOf("mg_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.mg_3_0);
			}else if(url.indexOf("ptgj_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.ptgj_3_0);
			}else if(url.indexOf("qhcg_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.qhcg_3_0);
			}else if(url.indexOf("rhty_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.rhty_3_0);
			}else if(url.indexOf("smgc_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.smgc_3_0);
			}else if(url.indexOf("thgs_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.thgs_3_0);
			}else if(url.indexOf("tlfs_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.tlfs_3_0);
			}else if(url.indexOf("tlsj_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.tlsj_3_0);
			}else if(url.indexOf("tz_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.tz_3_0);
			}else if(url.indexOf("wd_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.wd_3_0);
			}else if(url.indexOf("whsw_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.whsw_3_0);
			}else if(url.indexOf("zrsy_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zrsy_3_0);
			}else if(url.indexOf("zsbr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zsbr_3_0);
			}else if(url.indexOf("zsjr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zsjr_3_0);
			}else if(url.indexOf("zslr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zslr_3_0);
			}else if(url.indexOf("zsqr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zsqr_3_0);
			}else if(url.indexOf("zssanren_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zssanren_3_0);
			}else if(url.indexOf("zssiren_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zssiren_3_0);
			}else if(url.indexOf("zssr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zssr_3_0);
			}else if(url.indexOf("zswr_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zswr_3_0);
			}else if(url.indexOf("zs_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zs_3_0);
			}else if(url.indexOf("zw_3_0.mp3") >= 0){ 
				excutePlayMusic(context, R.raw.zw_3_0);
			}
		}
	}
	
	/**
	 * 构建URL
	 * @param activity
	 * @param url
	 * @return
	 */
	public static String constructUrl(MainActivity activity,String url) {
		// Reads the real display metrics of the activity's window; width, height, density and
		// densityDpi are appended further down.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int densitydpi = dm.densityDpi;

		StringBuffer buffer = new StringBuffer(url);
		if (url.indexOf("?") >= 0) {
			buffer.append("&");
		} else {
			buffer.append("?");
		}

		StringBuffer tempBuffer = null;

		if (url.indexOf("version=") == -1) {
			tempBuffer = new StringBuffer("version=");
			tempBuffer.append("5.0");
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&udid=") == -1) {
			tempBuffer = new StringBuffer("&udid=");
			// udid and hashCode both resolve the ID through getDeviceId, so the two parameters
			// describe the same ID as long as its source does not change between the calls.
			tempBuffer.append(getDeviceId(activity));
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&hashCode=") == -1) {
			tempBuffer = new StringBuffer("&hashCode=");
			tempBuffer.append(getHashCode(activity));
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&sn=Android") == -1) {
			buffer.append("&sn=Android");
		}

		if (url.indexOf("&model=") == -1) {
			tempBuffer = new StringBuffer("&model=");
			tempBuffer.append(android.os.Build.MODEL);
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&sv=") == -1) {
			tempBuffer = new StringBuffer("&sv=");
			tempBuffer.append(android.os.Build.VERSION.RELEASE);
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&pay=") == -1) {
			tempBuffer = new StringBuffer("&pay=");
			tempBuffer.append("alipay");
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&width=") == -1) {
			tempBuffer = new StringBuffer("&width=");
			tempBuffer.append(dm.widthPixels);
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&height=") == -1) {
			tempBuffer = new StringBuffer("&height=");
			tempBuffer.append(dm.heightPixels);
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&timestamp=") == -1) {
			tempBuffer = new StringBuffer("&timestamp=");
			// Milliseconds since the epoch at build time, so the URL differs from call to call.
			tempBuffer.append(System.currentTimeMillis());
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&density=") == -1) {
			tempBuffer = new StringBuffer("&density=");
			tempBuffer.append(density);
			buffer.append(tempBuffer);
		}

		if (url.indexOf("&densityDPI=") == -1) {
			tempBuffer = new StringBuffer("&densityDPI=");
			tempBuffer.append(densitydpi);
			buffer.append(tempBuffer);
		}
		
		if (url.indexOf("&source=") == -1) {
			tempBuffer = new StringBuffer("&source=");
			tempBuffer.append(AppConfig.SOURCE);
			buffer.append(tempBuffer);
		}
		if (url.indexOf("&deviceToken=") == -1) {
			// ANDROID_ID from Settings.Secure is sent as deviceToken whatever source getDeviceId
			// uses.
			String deviceToken = Settings.Secure.getString(activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			tempBuffer = new StringBuffer("&deviceToken=");
			tempBuffer.append(deviceToken);
			buffer.append(tempBuffer);
		}

		// When every marker was already present, nothing follows the separator; a trailing "&" is
		// dropped in that case, while a trailing "?" is kept.
		if (buffer.lastIndexOf("&") == buffer.length() - 1) {
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
	}
	
	/**
	 * 获取设备标识
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(ContextWrapper context) {
		// MainActivity.isUseMD5 picks the source: a time-based ID cached in preferences, or
		// getImei's telephony or MAC value, which ends as an empty string when no address is
		// readable.
		if(MainActivity.isUseMD5){
			return getGenerateUniqueId(context);
		}else{
			return getImei(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static String getImei(ContextWrapper context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		// The telephony id is read only with READ_PHONE_STATE granted. If it is null, the "wlan0"
		// MAC is tried in dash form, e.g. "0A-FF-..". If either result is non-empty it is
		// returned. Otherwise, or without the permission, from Android 6 the "wlan0" MAC is read,
		// as WifiManager there gives every device the same placeholder; before 6, or when it is
		// empty, the MAC from WifiManager is used instead.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			imei = manager.getDeviceId();
			if (imei == null) {
				imei = getWifiMac();
			}
			if (imei != null && !TextUtils.isEmpty(imei)) {
				return imei;
			}
		}
		//若IMEI号为空,则从WIFI设备获取MAC地址
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String mac = getWifiMac();
			if (!TextUtils.isEmpty(mac)) {
				return mac;
			}
		}
		WifiManager wifiManager = (WifiManager)context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// WifiInfo.getMacAddress gives colon-separated text and the colons are stripped, e.g.
		// "0a:1b:2c:3d:4e:5f" becomes "0a1b2c3d4e5f". This is unlike the dashed upper-case form
		// from getWifiMac, so the same device can yield differently formatted IDs by path; a null
		// address yields "".
		String s  = connectionInfo.getMacAddress();
		StringBuffer sb = new StringBuffer();
		if (s != null) {
			String[] s1 = s.split(":");
			for (String string : s1) {
				sb.append(string);
			}
		}
		return sb.toString();
	}
	/**
	 * 根据时间动态生成唯一标识，并缓存以便复用
	 *
	 * @return
	 */
	private static String getGenerateUniqueId(Context context) {
		// Returns null for a null context, before any preference access.
		if(context == null){
			return null;
		}
		String unique_id = getString(context, "unique_id");
		// The ID is made once and stored under "unique_id": the current time in milliseconds, as
		// decimal text, is passed to MD5Utils.getStringMD5. Later calls return the stored value
		// until app data is cleared.
		if(unique_id == null){
			unique_id = MD5Utils.getStringMD5(System.currentTimeMillis()+"");
			putString(context, "unique_id", unique_id);
		}
		Log.i(TAG, "getGenerateUniqueId: md5="+unique_id);
		return unique_id;
	}

	/**
	 * 获取手机MAC地址
	 *
	 * @return 手机MAC地址
	 */
	public static String getWifiMac() {
		try {
			// getNetworkInterfaces may return null when the device has no interfaces; that case
			// and a missing "wlan0" both give "".
			Enumeration<NetworkInterface> enumer = NetworkInterface.getNetworkInterfaces();
			if(enumer == null){
				return "";
			}
			while (enumer.hasMoreElements()) {
				NetworkInterface netWork = enumer.nextElement();
				String netName = netWork.getName();
				if (netName.equals("wlan0")) {
					// Only the interface named exactly "wlan0" is used, and its hardware bytes go
					// to formatMac.
					return formatMac(netWork.getHardwareAddress());
				}
			}
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}

		return "";
	}

	public static String formatMac(byte[] buf) {
		StringBuffer buffer = new StringBuffer("");
		// Bytes become two hex digits joined by "-" and upper-cased, e.g. {0x0A, (byte) 0xFF}
		// gives "0A-FF"; an empty array gives "".
		for (int i = 0; i < buf.length; i++) {
			if (i != 0) {
				buffer.append("-");
			}
			// 字节转换为整数
			int temp = buf[i] & 0xff;
			String str = Integer.toHexString(temp);
			// Pads values below 16, e.g. 10 gives "a", which is written as "0a".
			if (str.length() == 1) {
				buffer.append("0" + str);
			} else {
				buffer.append(str);
			}
		}
		return buffer.toString().toUpperCase();
	}
	/**
	 * 获取哈希值
	 *
	 * @param context
	 * @return
	 */
	public static String getHashCode(ContextWrapper context) {
		// The hash is built from whatever getDeviceId returns, so it changes whenever the isUseMD5
		// choice or the underlying ID changes.
		String imei = getDeviceId(context);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			// SHA-1 runs over the ID followed by a fixed suffix, encoded with the platform default
			// charset. The 20-byte digest goes through Base64Util.convertToHex, and that text
			// through Base64Util.encode. A null ID is appended as the text "null".
			byte[] temp = md.digest(new StringBuilder().append(imei)
					.append("SanGuoReloaded").toString().getBytes());
			return new String(Base64Util.encode(Base64Util.convertToHex(temp).getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when SHA-1 is unavailable, giving null.
		return null;
	}
	/**
	 * 获取哈希值
	 * @param imei
	 * @return
	 */
	public static String getHashCode(String imei) {
		// Same computation as getHashCode(ContextWrapper) but on a caller-supplied ID, so passing
		// getDeviceId's result gives the same string.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] temp = md.digest(new StringBuilder().append(imei)
					.append("SanGuoReloaded").toString().getBytes());
			return new String(Base64Util.encode(Base64Util.convertToHex(temp)
					.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 过滤设置声音
	 * @param context
	 * @param url
	 */
	public static void filterSettingVoice(Context context,String url) {
		// Null or empty URLs are ignored.
		if (url == null || TextUtils.isEmpty(url)) {
			return;
		} 
		if(url.indexOf("/players/setting/") >= 0){
			// "/players/setting/1/0" mutes by storing "close" under "voiceStatus", which
			// filterMusic checks; "/players/setting/1/1" removes the key to unmute. The two checks
			// are independent, so a URL holding both ends unmuted, as the removal runs second.
			if(url.indexOf("/players/setting/1/0") >= 0){
				putString(context, "voiceStatus", "close");
			}
			if(url.indexOf("/players/setting/1/1") >= 0){
				removeString(context, "voiceStatus");
			}
		}
	}
	
	/**
	 * 移除String
	 * @param context
	 * @param key
	 */
	public static void removeString(Context context, String key) {
		// Removing the key, rather than storing an empty value, is what makes getString return
		// null again, which filterMusic relies on to play sounds.
		SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.remove(key);
		edit.commit();
	}
	
	/**
	 * 过滤设置动画
	 * @param context
	 * @param url
	 */
	public static void filterSettingAnimation(Context context,String url) {
		// Same scheme as filterSettingVoice for setting 5: "/5/0" stores "animation_flag" under
		// the key of the same name and "/5/1" removes it.
		if(url.indexOf("/players/setting/") >= 0){
			if(url.indexOf("/players/setting/5/0") >= 0){
				putString(context, "animation_flag", "animation_flag");
			}
			if(url.indexOf("/players/setting/5/1") >= 0){
				removeString(context, "animation_flag");
			}
		}
	}
	
	/**
	 * 判断是否有sd卡
	 * 
	 **/
	public static boolean sdIsAvailable() {
		// Only MEDIA_MOUNTED counts; a read-only mount or a removed card returns false.
		String state = Environment.getExternalStorageState();
		if (state != null && !TextUtils.isEmpty(state)) {
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 安装APK文件
	 */
	public static void InstallApp(Activity activity,String filePath) {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		File f = new File(filePath);
		// A missing file returns without starting anything. Otherwise a file Uri with the APK MIME
		// type is handed to whatever activity handles that type.
		if(!f.exists()){
			return ;
		}
		Uri uri = Uri.fromFile(f);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	public static String getCachePath(Activity activity ) {
		// Absolute path of the app-private internal cache directory, not external storage.
		return activity.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * 
	 * @param permissions  权限参数，如 755
	 * @param path  文件路径
	 */
	public static void chmod(String permissions, String path) {
        try {
            // Arguments are passed as an array, so exec runs chmod directly without a shell and
            // the path needs no quoting; permissions is an octal mode string such as "755".
            String[] command = {"chmod", permissions, path};
            Runtime runtime = Runtime.getRuntime();
            // The command is waited for, but its exit status is not checked, so a failed chmod
            // goes unreported. Only a failure to launch or an interrupt reaches the catch.
            runtime.exec(command).waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }
	/**
	 * 获取Android SDK 版本
	 * 
	 * @return
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Returns the API level of the running system, e.g. 23 on Android 6.
			version = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return version;
	}
	
	
}
