/*
 * Shows a full-screen server picker over a SplashActivity, with two server buttons, a button
 * showing the current choice, and an enter button. show() waits 2 seconds, then stores the default
 * server and reveals the choice panel, labelled from the stored server name. Tapping a server
 * rewrites the choice button's text. enterGame reads that text back to decide which name, address
 * and pay key to store before asking the activity to enter. show(), enterGame and exit share one
 * Timer. The Activity passed in must be a SplashActivity, because enterGame and exit cast it.
 */
package com.zalriro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalriro.service.MainHandler;
import com.zalriro.utils.AppConfig;
import com.zalriro.utils.AppUtils;
import com.zalriro.utils.DialogBox;
import com.caldedor.app.R;
import com.caldedor.app.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashApplicationDialog extends Dialog{

	private Activity mContext;

	private Timer progressTimer;
	private MainHandler mainhandler;

	private LinearLayout choose;
	private LinearLayout showallserver;

	private Button choosedServer;
	private Button server_1;
	private Button server_2;
	private Button entergame;

	public SplashApplicationDialog(Activity context) {
		super(context, android.R.style.Theme);
		this.mContext = context;
		// One Timer serves the dialog's whole life. Once enterGame or exit cancels it, a later
		// show() would throw IllegalStateException from schedule.
		this.progressTimer = new Timer();
		this.mainhandler = new MainHandler(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.setContentView(R.layout.choose_server);

		initContentView();
	}

	private void initContentView(){
		choose = (LinearLayout)super.findViewById(R.id.choose);
		// The choice panel stays hidden until showChooseServer runs after the show() delay.
		choose.setVisibility(View.GONE);

		choosedServer = (Button)super.findViewById(R.id.choosedServer);
		showallserver = (LinearLayout)super.findViewById(R.id.showallserver);
		server_1 = (Button)super.findViewById(R.id.server_1);
		server_2 = (Button)super.findViewById(R.id.server_2);

		setServer1(server_1);
		setServer2(server_2);
		entergame = (Button)super.findViewById(R.id.entergame);
		setButtonClickListener();
	}

	private void setServer1(Button button){
		String str = AppUtils.getStringById(mContext, R.string.str_server01);
		SpannableStringBuilder styleString = new SpannableStringBuilder(str);
		ForegroundColorSpan red = new ForegroundColorSpan(Color.rgb(255, 0, 0));
		ForegroundColorSpan green = new ForegroundColorSpan(Color.rgb(114, 204, 53));
		// Character 0 turns red and characters 2 to the end turn green, so character 1 keeps its
		// default colour. A 6-character label gets red on [0,1) and green on [2,6).
		styleString.setSpan(red, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		styleString.setSpan(green, 2, styleString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		server_1.setText(styleString);
	}
	
	private void setServer2(Button button){
		String str = AppUtils.getStringById(mContext, R.string.str_server02);
		SpannableStringBuilder styleString = new SpannableStringBuilder(str);
		ForegroundColorSpan red = new ForegroundColorSpan(Color.rgb(255, 0, 0));
		ForegroundColorSpan green = new ForegroundColorSpan(Color.rgb(114, 204, 53));
		// Applies the same colouring as setServer1 to the second server's label.
		styleString.setSpan(red, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		styleString.setSpan(green, 2, styleString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		server_2.setText(styleString);
	}

	private void setButtonClickListener(){
		choosedServer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current choice replaces it and the enter button with the server
				// list.
				choosedServer.setVisibility(View.GONE);
				entergame.setVisibility(View.GONE);
				showallserver.setVisibility(View.VISIBLE);
			}
		});

		server_1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				choosedServer.setVisibility(View.VISIBLE);
				choosedServer.setTextSize(18);
				showallserver.setVisibility(View.GONE);
				entergame.setVisibility(View.VISIBLE);
				String str = AppUtils.getStringById(mContext, R.string.str_server01_click);
				SpannableStringBuilder styleString = new SpannableStringBuilder(str);
				ForegroundColorSpan green = new ForegroundColorSpan(Color.rgb(114, 204, 53));
				ForegroundColorSpan white = new ForegroundColorSpan(Color.rgb(255, 255, 255));
				// Characters 0 to 3 turn green and characters 5 to the end turn white, so
				// character 4 keeps its default colour. The label needs at least five characters
				// for these spans.
				styleString.setSpan(green, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				styleString.setSpan(white, 5, styleString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				choosedServer.setText(styleString);
			}
		});

		server_2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Gives the same result as the first server's handler but uses the second server's
				// label, which enterGame matches by text.
				choosedServer.setVisibility(View.VISIBLE);
				String str = AppUtils.getStringById(mContext, R.string.str_server02_click);
				SpannableStringBuilder styleString = new SpannableStringBuilder(str);
				ForegroundColorSpan green = new ForegroundColorSpan(Color.rgb(114, 204, 53));
				ForegroundColorSpan white = new ForegroundColorSpan(Color.rgb(255, 255, 255));
				styleString.setSpan(green, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				styleString.setSpan(white, 5, styleString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				choosedServer.setText(styleString);
				choosedServer.setTextSize(18);
				showallserver.setVisibility(View.GONE);
				entergame.setVisibility(View.VISIBLE);
			}
		});

		entergame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterGame();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						showChooseServer();
					}
				};
				// The TimerTask runs on the timer's thread, so the view changes are posted through
				// mainhandler rather than run there.
				mainhandler.post(runnable);
			}
		};

		progressTimer.schedule(timerTask, 2000);
	}

	private void showChooseServer(){
		//直接连接推荐服务器
		chooseTYJY();
		choose.setVisibility(View.VISIBLE);

		if(!TextUtils.isEmpty(AppUtils.getString(mContext, "sanguo_server"))){
			//缓存中有数据
			showallserver.setVisibility(View.GONE);
			// The stored name chooses the label for the choice button. A name matching neither
			// branch leaves the text as it was.
			if("桃园结义".equals(AppUtils.getString(mContext, "sanguo_server"))){
				choosedServer.setText(R.string.str_server_01);
				choosedServer.setTextSize(18);
				choosedServer.setTextColor(Color.rgb(114, 204, 53));
				Log.i("TAG", "login recently sanguo server...");
			}else if("逐鹿中原".equals(AppUtils.getString(mContext, "sanguo_server"))){
				choosedServer.setText(R.string.str_server_02);
				choosedServer.setTextSize(18);
				choosedServer.setTextColor(Color.rgb(114, 204, 53));
				Log.i("TAG", "login recently International server...");
			}
		}else{
			// The choice and enter buttons stay hidden until a server button is tapped.
			choosedServer.setVisibility(View.GONE);
			entergame.setVisibility(View.GONE);
		}
	}

	private void enterGame(){
		// The server is recognised by the name inside the button's text, so the click labels must
		// contain it. Text matching neither name leaves the values written by chooseTYJY in place.
		if(choosedServer.getText().toString().contains("桃园结义")) {
			AppUtils.putString(mContext, "sanguo_server", "桃园结义");
			AppUtils.putString(mContext, "current_ip", AppConfig.INT_IP);
			AppUtils.putString(mContext, "current_pay", "pay.example");
		}else if(choosedServer.getText().toString().contains("逐鹿中原")){
			AppUtils.putString(mContext, "sanguo_server", "逐鹿中原");
			AppUtils.putString(mContext, "current_ip", AppConfig.GUO_IP);
			AppUtils.putString(mContext, "current_pay", "pay.example");
		}
		// Cancelling stops a pending showChooseServer from firing after the dialog is dismissed.
		progressTimer.cancel();
		((SplashActivity)mContext).enter();
		dismiss();
	}

	//默认连接桃园结义
	private void chooseTYJY(){
		AppUtils.putString(mContext, "sanguo_server", "桃园结义");
		AppUtils.putString(mContext, "current_ip", AppConfig.INT_IP);
		AppUtils.putString(mContext, "current_pay", "pay.example");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens an exit confirmation and is consumed by returning true. Other keys keep the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private void showAlertDialog() {
		DialogBox.showExitDialog(mContext, new DialogBox.OnDialogEvent() {
			@Override
			public void onPositive(Dialog dialog) {
				// Confirming cancels the timer, asks the activity to exit and closes this dialog.
				// Declining only closes the confirmation.
				dialog.dismiss();
				exit();
			}
			@Override
			public void onNegative(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	private void exit(){
		progressTimer.cancel();
		((SplashActivity)mContext).exitGame();
		dismiss();
	}

}
