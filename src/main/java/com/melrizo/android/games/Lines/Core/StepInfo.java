/*
 * Mutable record of one pending ball, holding its tile column, row and colour code.
 */
package com.melrizo.android.games.Lines.Core;

public final class StepInfo {
	public int mPosX;
	public int mPosY;
	public byte mBallColor;
	
	public StepInfo(){
		mPosX = 0;
		mPosY = 0;
		mBallColor = 0;
	}
	
	/**
	 * Copies each field, so the copy can change without touching the source.
	 */
	public StepInfo(StepInfo stepInfo){
		mPosX = stepInfo.mPosX;
		mPosY = stepInfo.mPosY;
		mBallColor = stepInfo.mBallColor;
	}
}
