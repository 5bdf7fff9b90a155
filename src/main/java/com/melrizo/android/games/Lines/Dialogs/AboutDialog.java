/*
 * Shows the about screen as a dialog with its own style; onCreate takes the title and body from
 * string and layout resources.
 */
package com.melrizo.android.games.Lines.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.melrizo.android.games.Lines.R;

public class AboutDialog extends Dialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.about_dialog_caption);
		setContentView(R.layout.about);
	}

	public AboutDialog(Context context) {
		super(context, R.style.about_dialog_style);
	}
}
