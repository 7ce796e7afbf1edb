/*
 * Plays a sprite-sheet animation on a SurfaceView, with the frames stacked vertically in one
 * bitmap. A worker thread begins when the surface is created and draws one frame about every 100
 * ms. Each frame is scaled to the screen width while keeping its aspect ratio. A looping animation
 * runs until its surface is destroyed. A one-shot animation recycles its bitmap after the last
 * frame and posts WHAT_COMPLETE_ANIMATION with its name to the handler.
 */
package com.zalriro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalriro.service.MainHandler;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	/**
	 * Both values must be set before the six-argument constructor runs, because that constructor
	 * reads screenWidth to size the frame.
	 */
	public static int screenWidth; // 设备屏幕宽度
	public static int screenHeight; // 设备屏幕高度
	private SurfaceHolder surfaceHolder;
	private Thread thread; // 线程
	private int frames; // 动画总帧数
	private int frameCount = 0; // 当前第几帧
	private int frameHeight; // 显示到屏幕上的图像缩放到指定的高度值
	private int frameWidth; // 显示到屏幕上的图像缩放到指定的宽度
	private int singleFrameWidth; // 单帧图片宽度
	private int singleFrameHeight; // 每一帧的图片高度
	private boolean loop = false; // 是否重复动画
	private String name; // 动画名称
	private boolean running = false; // 动画运行中标志
	private Paint paint;
	private Canvas canvas;
	private Handler handler; // 消息处理器
	private Bitmap bitmap;
	private Rect src = new Rect(); // 精灵图中当前帧的源矩形区域
	private Rect dst = new Rect(); // drawBitmap指定绘制的矩形区域

	public GameView(Context context, int frame_count, boolean loop,
			Bitmap bitmap, Handler handler, String name) {
		super(context);
		this.name = name;
		this.bitmap = bitmap;
		this.singleFrameWidth = bitmap.getWidth();
		// Every frame is as wide as the bitmap and 1/frame_count of its height, so frame_count
		// must be positive. For example, a 200x1000 bitmap with 5 frames gives 200x200 frames.
		this.singleFrameHeight = bitmap.getHeight() / frame_count;
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
		paint = new Paint();
		this.frames = frame_count;
		this.loop = loop;
		running = true;
		// 设置屏幕需要显示的宽和高
		frameWidth = GameView.screenWidth;
		// Multiplying before dividing keeps integer precision. With a screen width of 1080 and
		// 200x200 frames, frameHeight = 1080*200/200 = 1080.
		frameHeight = frameWidth * singleFrameHeight / singleFrameWidth;
		this.handler = handler;
	}

	public GameView(Context context) {
		super(context);
	}

	@Override
	public void run() {
		// The loop ends once running is cleared or frameCount reaches frames; looping animations
		// reset frameCount to 0 before it can reach frames.
		while (frameCount < frames && running) {
			// 每次循环都渲染一次
			render();
			try {
				// 睡眠100毫秒
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			frameCount++; // 增加下一帧
			if (loop && frameCount == frames) {
				frameCount = 0; // 如果是循环则帧数清零
			}

			// Only a one-shot animation reaches this block, and only once, since running goes
			// false. The bitmap is recycled here, so render must not be called afterwards.
			if (!loop && frameCount == frames) {
				// 非循环动画播放
				running = false; // 停止动画
				// 已经播放完毕，释放之前占用的资源

				bitmap.recycle();
				bitmap = null;

				// arg1 carries the fixed value 10000, and obj carries the animation name so the
				// handler can tell animations apart.
				Message message = handler.obtainMessage();
				message.what = MainHandler.WHAT_COMPLETE_ANIMATION;
				message.arg1 = 10000;
				message.obj = name;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 如果线程为空，创建线程
		if (thread == null) {
			// surfaceDestroyed stops and clears a looping animation's thread, so a new surface
			// starts it again; a non-looping one keeps its thread until its last frame.
			running = true;
			thread = new Thread(this);
			thread.start(); // 运行线程
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A looping animation never ends by itself, so it stops with its surface.
		if (loop) {
			running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}

	/**
	 * Each call draws only when lockCanvas returns a canvas, which may not happen before the
	 * surface exists; errors are printed and the frame is skipped.
	 */
	public void render() {
		// 判断surfaceHolder是否为空
		if (surfaceHolder != null) {
			try {
				// 获得canvas对象
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					// 清屏
					canvas.drawColor(Color.TRANSPARENT);
					// Frame n spans rows n*h to (n+1)*h of the sheet. With h=200, frame 2 covers
					// rows 400 to 600.
					src.set(0, frameCount * singleFrameHeight, singleFrameWidth,
							(frameCount + 1) * singleFrameHeight); // 精灵图垂直排列，按当前帧取对应区域
					dst.set(0, 0, frameWidth, frameHeight);
					canvas.drawBitmap(bitmap, src, dst, paint);

					// Posting the canvas also releases the lock taken by lockCanvas; it is reached
					// only when a canvas was obtained.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

}
