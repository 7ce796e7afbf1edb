/*
 * Picks a sprite sheet from assets and a frame count for a requested gif name, then shows it
 * through GameView inside a full-screen AnimationDialog. The GameView is centred vertically over a
 * background bitmap that is loaded once in the constructor. The animations list acts as a queue
 * whose head is treated as the one playing. addAnimation only enqueues a name, and checkAnimation
 * drops the head and starts the next. The dialog is kept in a static field, so every instance of
 * this class sees the same one.
 */
package com.zalriro.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalriro.utils.BitmapUtils;
import com.zalriro.view.AnimationDialog;
import com.zalriro.view.GameView;
import com.caldedor.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one sprite-sheet animation at a time in a full-screen dialog; isPlaying blocks new starts
 * until stopAnimation clears it, or until a sprite image fails to load.
 */
public class AnimationService {
	private Activity mContext;
	private Bitmap initbitmap;
	private Drawable spritesBitmap;
	private Handler mHandler;
    /**
     * Static, so a stopAnimation call on any instance dismisses whatever dialog is currently
     * shown.
     */
    private static Dialog spriteDialog;
	private List<String> animations;
	private boolean isPlaying;
	
	public AnimationService(Activity activity,Handler handler){
		isPlaying = false;
		animations = new ArrayList<String>();
		this.mContext = activity;
		mHandler = handler;
		// Decoded once and wrapped as the background drawable for every dialog this instance
		// builds.
		initbitmap = readBitMap(mContext, R.drawable.sprites_bg);
		spritesBitmap = new BitmapDrawable(mContext.getResources(), initbitmap);
	}
	
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves the memory
		// of a full-screen background.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		// decodeStream returns null when the resource cannot be decoded. The stream is closed
		// afterwards in either case.
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	
	/**
	 * 弹出对话框内容
	 * @param loop
	 */
	private void showDialog(boolean loop,Bitmap pictureBitmap,int sprites_nums,String fileName){
		// No dialog is built when the sprite image could not be loaded, and the next start may play.
		if(pictureBitmap == null){
			isPlaying = false;
			return;
		}
		// A new dialog replaces the static reference each time.
		spriteDialog = new AnimationDialog(mContext);
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The screen size goes into GameView's static fields before the view is constructed, and
		// it is also used below for the margins.
		GameView.screenWidth = metric.widthPixels;
		GameView.screenHeight = metric.heightPixels;
		RelativeLayout layout = new RelativeLayout(mContext);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(metric.widthPixels,metric.heightPixels));
		layout.setBackgroundDrawable(spritesBitmap);
		
        GameView gameView = new GameView(mContext,sprites_nums,loop,pictureBitmap,mHandler,fileName);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(gameView.getFrameWidth(), 
                gameView.getFrameHeight());
        // Equal top and bottom margins centre the frame vertically. For example, a screen height
        // of 1920 and a frame height of 1080 give 420 pixels on each side. A frame taller than the
        // screen gives negative margins.
        layoutParam.setMargins(0, (GameView.screenHeight - gameView.getFrameHeight()) / 2,
                0,  (GameView.screenHeight - gameView.getFrameHeight()) / 2);
        layout.addView(gameView,layoutParam);

        spriteDialog.setContentView(layout);
        // The window is resized to the full display metrics after setContentView so that the
        // dialog covers the whole screen.
        WindowManager.LayoutParams spliteLayoutParams = spriteDialog.getWindow().getAttributes();
        spliteLayoutParams.height = metric.heightPixels;
        spliteLayoutParams.width = metric.widthPixels;
        spriteDialog.getWindow().setAttributes(spliteLayoutParams);
        spriteDialog.show();

	}
	/**
	 * 开始动画并显示对话框
	 * @param fileName
	 */
	public void startAnimation(String fileName){
		Log.i("TAG", "start anim="+fileName);
	// Each known name maps to its own sheet and frame count: 24, 24, 29, 25, 28 and 28 frames. A
	// name outside this list does nothing and leaves isPlaying untouched. A request that arrives
	// while another animation is playing is dropped here rather than queued.
	if (fileName.equals("animation_1.gif")) {
		if(isPlaying == false){
			isPlaying = true;
			Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_1.jpg");
		    showDialog(false, spriteBitmap, 24,"animation_1.fig");
		}
	}else if (fileName.equals("animation_2.gif")) {
		if(isPlaying == false){
			isPlaying = true;
		    Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_2.jpg");
		    showDialog(false, spriteBitmap, 24,"animation_2.fig");
		}
	}else if (fileName.equals("animation_3.gif")) {
		if(isPlaying == false){
			isPlaying = true;
		    Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_3.jpg");
		    showDialog(false, spriteBitmap, 29,"animation_3.fig");
		}
	}else if (fileName.equals("animation_4.gif")) {
		if(isPlaying == false){
			isPlaying = true;
		    Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_4.jpg");
		    showDialog(false, spriteBitmap, 25,"animation_4.fig");
		}
	}else if (fileName.equals("animation_5.gif")) {
		if(isPlaying == false){			
			isPlaying = true;
			// Only the fifth sheet is a png; the others are jpg.
			Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_5.png");
			if (spriteBitmap == null) {
				Log.i("fileName", "fileName="+fileName);
			}
			showDialog(false,spriteBitmap , 28,"animation_5.fig");
		}
	}else if (fileName.equals("animation_6.gif")) {
		if(isPlaying == false){
			isPlaying = true;
			Bitmap spriteBitmap = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_6.jpg");
		    showDialog(false, spriteBitmap, 28,"animation_6.fig");
		}
	}
}

	/**
	 * 停止动画
	 */
	public void stopAnimation(){
		// isPlaying is reset only when a dialog exists. When the bitmap was null, showDialog has
		// already reset the flag.
		if(spriteDialog != null){
			spriteDialog.dismiss();
			spriteDialog = null;
			isPlaying = false;
		}
	}
	
	/**
	 * 添加动画
	 * @param fileName
	 */
	public void addAnimation(String fileName){
		// Duplicate names are ignored, so each name appears in the queue at most once at a time.
		if(!animations.contains(fileName)){
			animations.add(fileName);
		}
	}
	
	/**
	 * 移除当前动画并执行下一个
	 */
	public void checkAnimation(){
		// Assumes that the head of the queue is the animation that just finished. The next one
		// only starts if startAnimation finds isPlaying false, which requires stopAnimation to
		// have run first.
		if(animations != null && !animations.isEmpty()){
			animations.remove(0);
		}
		if(animations != null && !animations.isEmpty()){
			startAnimation(animations.get(0));
		}
	}
}
