/*
 * Shows a splash dialog and, only when AppUtils.getString returns null for "voiceStatus", plays
 * one of two tracks chosen at random, creating the player on a worker thread. The player pauses
 * and resumes with the activity, keeping its position. It is released on completion, in onDestroy,
 * or right after creation if the activity is already finishing. enter() opens MainActivity;
 * exitGame() and the back key only close the splash.
 */
package com.caldedor.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalriro.utils.AppUtils;
import com.zalriro.view.SplashApplicationDialog;

/**
 * 启动类,   1 显示启动对话框
 *         2 播放背景音乐
 * */
public class SplashActivity extends Activity{
    private SplashApplicationDialog dialog;
	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds saved by onPause; 0 means no saved position.
	 */
	private int position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialog = new SplashApplicationDialog(this);
		dialog.show();
		if(AppUtils.getString(this, "voiceStatus")==null){
			voiceStart();

		}
	};
	public void voiceStart(){
		 new Thread(new Runnable() {
				@Override
				public void run() {

					mediaPlayer = createPlayer();
					// The splash may have been left while the player was made; onDestroy saw no player.
					if (mediaPlayer != null && isFinishing()) {
						mediaPlayer.release();
						mediaPlayer = null;
					}
					if (mediaPlayer != null) {
						// Releasing at the end of the track leaves mediaPlayer null, so later
						// onResume and onPause calls do nothing.
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								if( mediaPlayer!=null){
									mediaPlayer.release();
									mediaPlayer = null;
								}
							}
						});
						mediaPlayer.start();
					}
				}
			}).start();
		}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};
	public void enter(){
		    if(dialog!=null&&dialog.isShowing()){
		    	dialog.dismiss();
		    }
		    dialog = null;
		    startActivity(new Intent(this, MainActivity.class));
			this.finish();
	}
	public void exitGame(){
		 if(dialog!=null&&dialog.isShowing()){
		       dialog.dismiss();
		    }
		 dialog = null;
		this.finish();
	}
	protected void onResume() {
		super.onResume();
		if ( mediaPlayer != null && mediaPlayer.isPlaying()==false ) {
			// Seeks only when onPause saved a position, so a first start plays from the beginning.
			if(position>0){
				mediaPlayer.seekTo(position);
			}
			mediaPlayer.start();
		}
	}
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}
	public MediaPlayer createPlayer() {
		  // The value lies in [1, 2); rounding gives 1 below 1.5 and 2 from 1.5 up, so for example
		  // 1.3 picks special49 and 1.7 picks special50, each about half the time.
		  Long track = Math.round(Math.random() * 1 + 1);
          if(track == 1) {
                return MediaPlayer.create(this, R.raw.special49);
          }else if(track == 2) {
                return MediaPlayer.create(this, R.raw.special50);
          }
          return null;
          }
	protected void onDestroy() {

		// Releases the player before super.onDestroy so it does not outlive the activity.
		if ( mediaPlayer != null ) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
