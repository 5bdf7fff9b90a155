/*
 * Loads the ball images into static bitmaps and draws the one that matches a tile value, scaled
 * into a given rectangle. Values 1 to 6 are the plain colours, and the named constants mark bomb,
 * further bomb, universal and unknown balls. initialize has to run before draw; until then every
 * bitmap is null and draw paints nothing. All views share the bitmaps because they are static.
 */
package com.melrizo.android.games.Lines.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.melrizo.android.games.Lines.R;

import java.io.InputStream;

public class GraphicsBall {
	/**
	 * Special values sit above the colour codes 1 to 6 so they never clash with a colour, and as
	 * bytes they cannot go above 127.
	 */
	public static final byte BOMB_TILE_VALUE = 110;
	/**
	 * Three more bomb values, each with its own image.
	 */
	public static final byte BOMB_TILE_VALUE_0 = 100;
	public static final byte BOMB_TILE_VALUE_1 = 101;
	public static final byte BOMB_TILE_VALUE_2 = 102;
	public static final byte UNIVERSAL_BALL_TILE_VALUE = 120;
	public static final byte UNKNOWN_BALL_TILE_VALUE = 127;

	private static Bitmap mBmpBlueBall;
	private static Bitmap mBmpBrownBall;
	private static Bitmap mBmpGreenBall;
	private static Bitmap mBmpPurpleBall;
	private static Bitmap mBmpRedBall;
	private static Bitmap mBmpYellowBall;
	private static Bitmap mBmpBombBall;
	private static Bitmap mBmpBombBall0;
	private static Bitmap mBmpBombBall1;
	private static Bitmap mBmpBombBall2;
	private static Bitmap mBmpUniversalBall;
	private static Bitmap mBmpUnknownBall;
	/**
	 * Lets initialize decode the resources only once while the class stays loaded.
	 */
	private static boolean mInitialized = false;
	
	public static void initialize(Context context){
		if( !mInitialized ){
			// Each resource is decoded in turn into its own field. The flag is set only after all
			// twelve, so an exception partway through leaves it false and the next call starts
			// over.
			InputStream inStream = context.getResources().openRawResource(R.drawable.blue_ball);
			mBmpBlueBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.brown_ball);
			mBmpBrownBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.green_ball);
			mBmpGreenBall = BitmapFactory.decodeStream(inStream);

			inStream = context.getResources().openRawResource(R.drawable.purple_ball);
			mBmpPurpleBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.red_ball);
			mBmpRedBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.yellow_ball);
			mBmpYellowBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.bomb_ball);
			mBmpBombBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.bomb_ball_0);
			mBmpBombBall0 = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.bomb_ball_1);
			mBmpBombBall1 = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.bomb_ball_2);
			mBmpBombBall2 = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.universal_ball);
			mBmpUniversalBall = BitmapFactory.decodeStream(inStream);
			
			inStream = context.getResources().openRawResource(R.drawable.unknown_ball);
			mBmpUnknownBall = BitmapFactory.decodeStream(inStream);
			
			mInitialized = true;
		}
	}
	
	public static void draw(Canvas canvas, Rect rcBall, byte ballColor) {
		Bitmap bmpBall = null;
		// Picks the bitmap for the value; 0 and any value not listed leave it null.
		switch (ballColor) {
		case 1:
			bmpBall = mBmpBlueBall;
			break;
		case 2:
			bmpBall = mBmpBrownBall;
			break;
		case 3:
			bmpBall = mBmpGreenBall;
			break;
		case 4:
			bmpBall = mBmpPurpleBall;
			break;
		case 5:
			bmpBall = mBmpRedBall;
			break;
		case 6:
			bmpBall = mBmpYellowBall;
			break;
		case BOMB_TILE_VALUE:
			bmpBall = mBmpBombBall;
			break;
		case BOMB_TILE_VALUE_0:
			bmpBall = mBmpBombBall0;
			break;
		case BOMB_TILE_VALUE_1:
			bmpBall = mBmpBombBall1;
			break;
		case BOMB_TILE_VALUE_2:
			bmpBall = mBmpBombBall2;
			break;
		case UNIVERSAL_BALL_TILE_VALUE:
			bmpBall = mBmpUniversalBall;
			break;
		case UNKNOWN_BALL_TILE_VALUE:
			bmpBall = mBmpUnknownBall;
			break;
		default:
			break;
		}
		
		// A value with no bitmap draws nothing. Otherwise the whole bitmap is stretched to rcBall,
		// so a large image drawn into a 30 px preview rectangle is scaled down.
		if( bmpBall != null ){
			Paint paintBall = new Paint();
			Rect rcBmpBall = new Rect(0, 0, bmpBall.getWidth(), bmpBall.getHeight());
			canvas.drawBitmap(bmpBall, rcBmpBall, rcBall, paintBall);
		}
	}
}
