// Stand-in for the payment SDK (billing is not rebuilt): answers every order unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the payment SDK's PayTask. No payment service is reached: every order is answered
 * unpaid (resultStatus 6001, the buyer left the payment), unless a test itself calls answerPaid.
 */
public class PayTask {
	private static boolean paid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return "resultStatus={4000};memo={order info is empty};result={}";
		}
		if (paid) {
			return "resultStatus={9000};memo={};result={\"code\":\"10000\",\"msg\":\"Success\"}";
		}
		return "resultStatus={6001};memo={unpaid};result={}";
	}

	/** For tests only: makes later pay calls answer paid. */
	public static void answerPaid(boolean value) {
		paid = value;
	}
}
