/*
 * Shows a custom toast with an icon and text centred on the screen, one at a time. Each showToast
 * call cancels the toast shown last, then builds and shows a new one, and a static field keeps
 * that toast between calls. The shorter overload uses Toast.LENGTH_SHORT.
 */
package com.melrizo.android.games.Lines.Dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrizo.android.games.Lines.R;

public class ToastManager {
	public static final int LENGTH_LONG_DELAY = 3500;
	public static final int LENGTH_SHORT_DELAY = 2000;
	/**
	 * Last toast shown, shared by every caller; it stays referenced after being cancelled.
	 */
	private static Toast mCurrentToast = null;
	
	public static Toast showToast(Activity mainActivity, CharSequence text, int iconId){
		return showToast(mainActivity, text, iconId, Toast.LENGTH_SHORT);
	}
	
	public static Toast showToast(Activity mainActivity, CharSequence text, int iconId, int duration){
		// Cancelling first keeps a new message from waiting behind an older one.
		closeCurrentToast();
		
		 LayoutInflater inflater = mainActivity.getLayoutInflater();
		 // Inflates toast_layout, using the activity's toast root view as parent when the activity
		 // has one.
		 View layout = inflater.inflate(R.layout.toast_layout,  (ViewGroup) mainActivity.findViewById(R.id.toast_layout_root));

		 ImageView image = (ImageView) layout.findViewById(R.id.toast_layout_image);
		 image.setImageResource(iconId);
		 
		 TextView textView = (TextView) layout.findViewById(R.id.toast_layout_text);
		 textView.setText(text);

		 mCurrentToast = new Toast(mainActivity.getApplicationContext());
		 
		 mCurrentToast.setGravity(Gravity.CENTER, 0, 0);
		 mCurrentToast.setDuration(duration);
		 mCurrentToast.setView(layout);
		 // The toast is returned so the caller can cancel it or change it.
		 mCurrentToast.show();
		 
		 return mCurrentToast;
	}
	
	public static void closeCurrentToast(){
		if( mCurrentToast != null ){
			mCurrentToast.cancel();
		}
	}
}
