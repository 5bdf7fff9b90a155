/*
 * Lets the player choose custom rules before a game starts. Three seek bars pick the board side,
 * the colour count and the winning run length, and two check boxes allow bomb and universal balls.
 * onCreate inflates the layout and then findViews and initViews wire the widgets, so the views
 * exist only after the dialog is created. Each bar's progress is an offset added to a base value,
 * both for the live label and for the value passed on. The start button checks the choice, hands
 * it to the listener and closes the dialog.
 */
package com.melrizo.android.games.Lines.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrizo.android.games.Lines.Interfaces.CustomGameSettingsListener;
import com.melrizo.android.games.Lines.R;

public class CustomGameSettingsDialog extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private final Activity mMainActivity; 
	private final CustomGameSettingsListener mSettingsListener;
	
	private SeekBar mSBarLinesCountValue;
	private SeekBar mSBarColorsCountValue;
	private SeekBar mSBarWinLinesLengthValue;
	
	private CheckBox mCheckAllowBombBall;
	private CheckBox mCheckAllowUniversalBall;
	
	private TextView mTxtLinesCountLabel;
	private TextView mTxtColorsCountLabel;
	private TextView mTxtWinLinesLengthLabel;
	
	private Button mBtnStart;
	
	/**
	 * Base value of each setting: the value shown and used is this plus the bar's progress, so
	 * progress 4 on the lines bar gives 9.
	 */
	private int mLinesCountStart = 5;
	private int mColorsCountStart = 1;
	private int mWinLinesLengthStart = 3;
	
	public CustomGameSettingsDialog(Context context, CustomGameSettingsListener settingsListener) {
		super(context, R.style.custom_settings_dialog_style);
		
		// The context is cast to Activity so ToastManager can inflate its layout; a context that
		// is not an Activity throws ClassCastException here.
		mMainActivity = (Activity)context;
		mSettingsListener = settingsListener;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Keeps the label beside each bar in step with its value; events from any other id are
		// ignored.
		switch ( seekBar.getId() ){
		case R.id.seek_bar_lines_count:
			mTxtLinesCountLabel.setText( Integer.toString( mLinesCountStart + progress));
			break;
		case R.id.seek_bar_colors_count:
			mTxtColorsCountLabel.setText( Integer.toString( mColorsCountStart + progress));
			break;
		case R.id.seek_bar_win_lines_length:
			mTxtWinLinesLengthLabel.setText( Integer.toString( mWinLinesLengthStart + progress));
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_game:
			// Values are read again from the bars at click time rather than from the labels.
			int nLinesCount = mLinesCountStart + mSBarLinesCountValue.getProgress();
			int nBallColorsCount = mColorsCountStart + mSBarColorsCountValue.getProgress();
			int nWinLinesLength = mWinLinesLengthStart + mSBarWinLinesLengthValue.getProgress();
			boolean bAllowBombBall = mCheckAllowBombBall.isChecked();
			boolean bAllowUniversalBall = mCheckAllowUniversalBall.isChecked();
			
			// A winning run longer than the board side can never fit, so the choice is refused
			// with a warning toast and the dialog stays open; side 5 with length 6 is one such
			// case.
			if( nWinLinesLength > nLinesCount ){
				ToastManager.showToast(mMainActivity, getContext().getText(R.string.custom_game_settings_dialog_toast_error), R.drawable.warning);
				break;
			}
			
			// The listener is called before the dialog closes.
			mSettingsListener.onStartCustomGame(nLinesCount, 
					nBallColorsCount, 
					nWinLinesLength, 
					bAllowBombBall, 
					bAllowUniversalBall) ;
			
			// Reached only for a valid choice; the refused branch above leaves the dialog showing.
			this.cancel();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.custom_game_settings_dialog_caption);
		setContentView(R.layout.custom_game_settings);
		
		// Views must be looked up before initViews uses them, and both steps need the layout set
		// just above.
		findViews();
		initViews();
	}
	
	private void findViews(){
		mSBarLinesCountValue = ((SeekBar)findViewById(R.id.seek_bar_lines_count));
		mSBarColorsCountValue = ((SeekBar)findViewById(R.id.seek_bar_colors_count));
		mSBarWinLinesLengthValue = ((SeekBar)findViewById(R.id.seek_bar_win_lines_length));
		
		mTxtLinesCountLabel = (TextView)findViewById(R.id.txt_lines_count_value);
		mTxtColorsCountLabel = (TextView)findViewById(R.id.txt_colors_count_value);
		mTxtWinLinesLengthLabel = (TextView)findViewById(R.id.txt_win_lines_length_value);
		
		mCheckAllowBombBall = (CheckBox)findViewById(R.id.check_allow_bomb_ball);
		mCheckAllowUniversalBall = (CheckBox)findViewById(R.id.check_allow_universal_ball);
		
		mBtnStart = (Button)findViewById(R.id.btn_start_game);
	}
	
	private void initViews(){
		// The maximums set the ranges: side 5 to 15, colours 1 to 6, winning length 3 to 9. The
		// labels start at the base values, which match a progress of zero.
		mSBarLinesCountValue.setMax(10);
		mSBarColorsCountValue.setMax(5);
		mSBarWinLinesLengthValue.setMax(6);
		
		mSBarLinesCountValue.setOnSeekBarChangeListener(this);
		mSBarColorsCountValue.setOnSeekBarChangeListener(this);
		mSBarWinLinesLengthValue.setOnSeekBarChangeListener(this);
		
		mBtnStart.setOnClickListener(this);
		
		mTxtLinesCountLabel.setText(Integer.toString(mLinesCountStart));
		mTxtColorsCountLabel.setText(Integer.toString(mColorsCountStart));
		mTxtWinLinesLengthLabel.setText(Integer.toString(mWinLinesLengthStart));
	}
}
