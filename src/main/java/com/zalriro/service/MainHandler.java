/*
 * Dispatches three message codes to methods on MainActivity. The activity passed in must be a
 * MainActivity, otherwise each cast throws ClassCastException. Codes it does not recognise only
 * reach the base handler.
 */
package com.zalriro.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.caldedor.app.MainActivity;
import com.caldedor.app.R;

public class MainHandler extends Handler{
	public static final int WHAT_SHOT_SCREEN = 100;
	public static final int WHAT_CREATE_ORDER = 101;
	public static final int WHAT_COMPLETE_ANIMATION = 102;
	private Activity mContext;
	public MainHandler(Activity context) {
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		if(msg.what == WHAT_CREATE_ORDER){ //订单创建后执行支付
			((MainActivity)mContext).hideProgressDialog();
			if(msg.obj != null){
				String payInfo = msg.obj.toString();
				((MainActivity)mContext).payOrder(payInfo);
			}
		}else if(msg.what == WHAT_SHOT_SCREEN){	
			// arg1 == 1 opens the share chooser; any other value shows the sdk_message text
			// instead.
			if(msg.arg1 == 1 ){	
				((MainActivity)mContext).startShareChoose();		
			}else{
				((MainActivity)mContext).showText(R.string.sdk_message);
			}
			
		}else if(msg.what == WHAT_COMPLETE_ANIMATION){	
			// Only arg1 == 10000 counts as completion, and obj must then hold the file name, or
			// toString throws.
			if(msg.arg1 == 10000 ){	
				String fileName = msg.obj.toString();
				((MainActivity)mContext).hideAnimationDialog(fileName);
			}
		}
		super.handleMessage(msg);
	}
}
