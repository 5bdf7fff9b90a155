/*
 * Draws the square board from the game state in MainActivity.LinesCore and turns D-pad keys and
 * taps into cursor moves and fire actions on that core. Nothing is drawn until setMainActivity
 * supplies the activity. On the first draw after that, or after reinitialize, the field is sized
 * from the view and the core's side count. Each onDraw paints the tiles and the cursor frame, then
 * the placed balls, bouncing the selected one, then the smaller preview balls from setNextSteps.
 * The input handlers change the core and invalidate so that the next draw shows the result.
 */
package com.melrizo.android.games.Lines.Drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.melrizo.android.games.Lines.Core.StepInfo;
import com.melrizo.android.games.Lines.MainActivity;
import com.melrizo.android.games.Lines.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GameAreaView extends View {

	/**
	 * Fraction of a tile's width left empty on each side of a placed ball: 7 px on a 100 px tile.
	 */
	private final float mMarginPercent = .07f;
	/**
	 * Larger inset for preview balls: on a 100 px tile each side is inset 35 px, leaving a ball 30
	 * px wide.
	 */
	private final float mMarginPercentForNextStep = .35f; 
	/**
	 * Extra pixels above the selected ball added to its redraw area, since the bounce moves the
	 * ball upward.
	 */
	private final int ANIMATION_INVALIDATE_TOP_PADDING = 10;
	
    private MainActivity pMainActivity = null;
    
    private Bitmap mBmpTile;
    /**
     * False until initialize has measured the field; reinitialize resets it so that the next draw
     * measures again.
     */
    private boolean mInitialized = false;
    private Rect mDrawingRect;
    private int mGameFieldWidth;
    private Rect mGameFieldRect;
    private int mLinesCount;
    private int mTileSideWidth;
    /**
     * Tile whose bounce animation was started last, with (-1,-1) meaning none; a new animation
     * starts only when the selection moves to another tile.
     */
    private Point mPrevSelectedBallPos = new Point(-1, -1);
    private Animation mAnimation;
    private Transformation mTransformation;
    private ArrayList<StepInfo> mNextSteps;
	
	public GameAreaView(Context parentContext, AttributeSet attrs) {
    	super(parentContext, attrs);
    	
    	// The tile image is decoded once for the view, and a failure to close the stream is
    	// ignored.
    	InputStream inStreamTile = parentContext.getResources().openRawResource(R.drawable.tile);
    	mBmpTile = BitmapFactory.decodeStream(inStreamTile);
    	try {
    		inStreamTile.close();
    	} catch (IOException e) {
    	}
    	
    	// Ball bitmaps are static and are loaded only on the first call, so later views reuse
    	// them.
    	GraphicsBall.initialize(parentContext);
    	
    	//because of necessity of receiving keystrokes
    	setFocusable(true);
    }
    
    public void setMainActivity( MainActivity mainActivity ){
    	pMainActivity = mainActivity;
    }
    
    /**
     * The list is stored by reference, so later changes to it show up on the next draw.
     */
    public void setNextSteps( ArrayList<StepInfo> nextSteps){
    	mNextSteps = nextSteps;
    	invalidate();
    }
    
    public void reinitialize(){
    	mInitialized = false;
    	invalidate();
    }
    
    public void onStartNewGame(){
    	reinitialize();
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Without the activity there is no game state, so only the base view is drawn.
		if( pMainActivity != null ){
			// Measures the field once; initialize succeeds here because the activity has just been
			// checked.
			if( !mInitialized )
				mInitialized = initialize();
	
			Point cursorPos = pMainActivity.LinesCore.getCursorPos();
			Point selectedBallPos = pMainActivity.LinesCore.getSelectedBallPos();
			
			Rect rcBmpTile = new Rect(0, 0, mBmpTile.getWidth(), mBmpTile.getHeight());
			Paint paintTile = new Paint();
			Rect rcTile;
			
			// The first pass draws every tile and a white 2 px frame, inset 3 px, around the
			// cursor tile, so the balls drawn in the second pass sit on top.
			for( int nY = 0; nY < mLinesCount; nY++)
				for( int nX = 0; nX < mLinesCount; nX++){
					rcTile = getTileRect(nX, nY, mTileSideWidth, mGameFieldRect);
					
					canvas.drawBitmap(mBmpTile, rcBmpTile, rcTile, paintTile);
					if( cursorPos.x == nX && cursorPos.y == nY ){
						Paint paintCursorRect = new Paint();  
						paintCursorRect.setStyle(Paint.Style.STROKE);
						paintCursorRect.setColor(Color.argb(255, 255, 255, 255));
						paintCursorRect.setStrokeWidth(2f); 
						Rect rcCursorRect = new Rect(rcTile.left + 3, rcTile.top + 3, rcTile.right - 3, rcTile.bottom - 3);
						canvas.drawRect(rcCursorRect, paintCursorRect);
					}
				}
			
			Rect rcBall;
			// The second pass draws the balls; a tile value of 0 means the tile is empty.
			for( int nY = 0; nY < mLinesCount; nY++)
				for( int nX = 0; nX < mLinesCount; nX++){
					final byte nTileVal = pMainActivity.LinesCore.getTileValue(nX, nY);
					if( nTileVal != 0 ){
						rcTile  = getTileRect(nX, nY, mTileSideWidth, mGameFieldRect);
						// The margin is cut to whole pixels: a 45 px tile gives (int) 3.15 = 3.
						final int nMargin = (int)(rcTile.width()*mMarginPercent);
						rcBall = new Rect(rcTile);
						
						rcBall.left += nMargin;
						rcBall.top += nMargin;
						rcBall.right -= nMargin;
						rcBall.bottom -= nMargin;

						if( selectedBallPos.equals(nX, nY)){
							// The animation is rebuilt only when the selection moves to a new
							// tile, so a bouncing ball keeps its phase across redraws.
							if( !mPrevSelectedBallPos.equals(nX, nY)){
								mPrevSelectedBallPos.x = nX;
								mPrevSelectedBallPos.y = nY;
								
    	    					mTransformation = new Transformation();
                                // Moves from rest up by 20% of the ball's own height, then, with
                                // REVERSE and INFINITE, back down, 300 ms each way with
                                // deceleration.
                                mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, 
            					    Animation.RELATIVE_TO_SELF, 0.0f,
            					    Animation.RELATIVE_TO_SELF, 0.0f,
            					    Animation.RELATIVE_TO_SELF, -0.2f);        
                                mAnimation.setDuration(300);
                                mAnimation.setRepeatCount(Animation.INFINITE);
                                mAnimation.initialize(rcBall.width(), rcBall.height(), rcBall.width(), rcBall.height());
                                mAnimation.setRepeatMode(Animation.REVERSE);
                                mAnimation.setInterpolator(new DecelerateInterpolator());
                                mAnimation.startNow();
							}

                            // The transform is applied between save and restore so it moves only
                            // this ball.
                            int savedCanvas = canvas.save();
                            if( mAnimation != null ){
	            		        long curAnimTime = AnimationUtils.currentAnimationTimeMillis();
	            		        mAnimation.getTransformation(curAnimTime, mTransformation);
	            		        canvas.concat(mTransformation.getMatrix());
							}
							
							GraphicsBall.draw(canvas, rcBall, nTileVal);
							
							canvas.restoreToCount(savedCanvas);
							// Invalidating just this ball's area, raised by the padding, schedules
							// another onDraw and keeps the bounce going.
							Rect inavlidateRect = new Rect(rcBall);
							inavlidateRect.top -= ANIMATION_INVALIDATE_TOP_PADDING;
							invalidate(inavlidateRect);
						}
						else{
							GraphicsBall.draw(canvas, rcBall, nTileVal);
						}
					}
				}
			//draw next step balls
			if( mNextSteps != null ){
				// Preview balls are drawn last, over anything on those tiles, using the larger
				// inset.
				for(int i = 0; i < mNextSteps.size(); i++){
					final StepInfo nextStep = mNextSteps.get(i); 
					rcTile = getTileRect(nextStep.mPosX, nextStep.mPosY, mTileSideWidth, mGameFieldRect);
					final int nMargin = (int)(rcTile.width()*mMarginPercentForNextStep);
					rcBall = new Rect(rcTile);
					rcBall.left += nMargin;
					rcBall.top += nMargin;
					rcBall.right -= nMargin;
					rcBall.bottom -= nMargin;
					GraphicsBall.draw(canvas, rcBall, nextStep.mBallColor);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( pMainActivity == null)
			return super.onKeyDown(keyCode, event);
		
		boolean bResult;
		// The cursor point is moved by one tile and handed to setCursorPos, whose result decides
		// whether the key counts as handled.
		Point cursorPos = pMainActivity.LinesCore.getCursorPos();
		
		switch( keyCode ){
		case KeyEvent.KEYCODE_DPAD_UP:
			--cursorPos.y;
			bResult = pMainActivity.LinesCore.setCursorPos(cursorPos);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			++cursorPos.y;
			bResult = pMainActivity.LinesCore.setCursorPos(cursorPos);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			--cursorPos.x;
			bResult = pMainActivity.LinesCore.setCursorPos(cursorPos);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			++cursorPos.x;
			bResult = pMainActivity.LinesCore.setCursorPos(cursorPos);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			bResult = pMainActivity.LinesCore.fire();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		// A refused move or fire falls back to the default key handling; otherwise the board is
		// redrawn and the key is consumed.
		if( !bResult ){
			return super.onKeyDown(keyCode, event);
		} else {
			invalidate();
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first press acts; other actions go to the default handler.
		if( event.getAction() != MotionEvent.ACTION_DOWN)
			return super.onTouchEvent(event);
		else {
			if( mGameFieldRect != null ){
				// Before the first draw mGameFieldRect is null and taps are ignored. A tap fires
				// only when the core accepts the touched tile as the cursor position.
				Point tilePos = getTilePosByViewPos(new Point((int)event.getX(), (int)event.getY()), mTileSideWidth, mGameFieldRect);
				if( pMainActivity != null && pMainActivity.LinesCore.setCursorPos(tilePos) ){
					pMainActivity.LinesCore.fire();
					invalidate();
				}
			}
		}
		
		return true;
	}
	
	private boolean initialize(){
		if( pMainActivity != null ){
			pMainActivity.recalcControlsSize();
			
			mDrawingRect = new Rect();
			getDrawingRect(mDrawingRect);
			mGameFieldWidth = 0;
			mGameFieldRect = new Rect();
			// The field is the largest square that fits. When wider than tall it takes the full
			// height and is centred horizontally, otherwise it takes the full width at the top
			// left. An 800x480 view gives a 480 px square from x=160 to 640.
			if( mDrawingRect.width() > mDrawingRect.height() ){
				mGameFieldWidth = mDrawingRect.height();

				mGameFieldRect.top = 0;
				mGameFieldRect.bottom = mGameFieldWidth;
				
				mGameFieldRect.left = (mDrawingRect.width() - mGameFieldWidth)/2;
				mGameFieldRect.right = mGameFieldRect.left + mGameFieldWidth; 
			} else {
				mGameFieldWidth = mDrawingRect.width();
				
				mGameFieldRect.left = 0;
				mGameFieldRect.right = mGameFieldWidth;

				mGameFieldRect.top = 0;
				mGameFieldRect.bottom = mGameFieldWidth;
			}
			
			mLinesCount = pMainActivity.LinesCore.getLinesCount();
			// Integer division can leave up to mLinesCount-1 pixels unused at the right and
			// bottom: 480/9 gives 53 px tiles covering 477 px. A side count of 0 would throw
			// ArithmeticException.
			mTileSideWidth = mGameFieldWidth/mLinesCount;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Column 0 is at the field's left edge and row 0 at its top; with 53 px tiles and left 160,
	 * tile (2,1) spans x 266 to 319 and y 53 to 106.
	 */
	private static Rect getTileRect(int nX, int nY, int nTileSideWidth, Rect rcGameField){
		int nTileTop = rcGameField.top + nY*nTileSideWidth;
	    int nTileBottom = nTileTop + nTileSideWidth;
	    int nTileLeft = rcGameField.left + nX*nTileSideWidth;
	    int nTileRight = nTileLeft + nTileSideWidth;
		
	    return new Rect(nTileLeft, nTileTop, nTileRight, nTileBottom);
	}
	
	private static Point getTilePosByViewPos(Point viewPos, int nTileSideWidth, Rect rcGameField){
		// Touches outside the field give out-of-range or negative indexes; rounding down keeps a
		// touch just left of or above the field negative. setCursorPos rejects positions that do not
		// exist.
		return new Point((int) Math.floor((viewPos.x - rcGameField.left) / (float) nTileSideWidth),
				(int) Math.floor((viewPos.y - rcGameField.top) / (float) nTileSideWidth));
	}
}
