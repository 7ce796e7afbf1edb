/*
 * Wraps an ordinary dialog so that its window takes the Full_Dialog style.
 */
package com.zalriro.view;

import android.app.Dialog;
import android.content.Context;

import com.caldedor.app.R;

public class AnimationDialog extends Dialog {

	public AnimationDialog(Context context) {
		super(context, R.style.Full_Dialog);
	}

}
