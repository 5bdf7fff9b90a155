/*
 * Custom view that shows the three upcoming balls as equal squares in one row, or a centered text
 * label when all three colors are zero. Callers pass the colors to setBalls, which stores them and
 * invalidates the view so onDraw repaints them through GraphicsBall.draw.
 */
package com.melrizo.android.games.Lines.Drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melrizo.android.games.Lines.R;

public class NextBallsView extends View {
    private byte mFirstBallColor = 0;
    private byte mSecondBallColor = 0;
    private byte mThirdBallColor = 0;

    public NextBallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus is turned off in both modes, so the view only displays and never takes key or
        // touch focus.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect rect = new Rect();
        getDrawingRect(rect);

        int width, top, additionalOffset;

        // In a wide view the squares take the full height and the spare width becomes the gaps;
        // e.g. 300x60 gives width 60 and offset 60, placing balls at x 0, 120 and 240. Otherwise
        // each square is a third of the width, centered vertically; e.g. 150x100 gives width 50
        // and top 25.
        if (rect.width() > rect.height() * 3) {
            width = rect.height();
            top = 0;
            additionalOffset = (rect.width() - width * 3) / 2;
        } else{
            width = rect.width() / 3;
            top = (rect.height() - width) / 2;
            additionalOffset = 0;
        }

        Rect firstBallRect = new Rect(0, top, width, (top + width));
        Rect secondBallRect = new Rect(firstBallRect);
        secondBallRect.offset(width + additionalOffset, 0);
        Rect thirdBallRect = new Rect(firstBallRect);
        thirdBallRect.offset(2 * (width + additionalOffset), 0);

        // Only zero in all three colors counts as empty; a single zero among nonzero colors is
        // still passed to GraphicsBall.draw.
        if (mFirstBallColor == 0 && mSecondBallColor == 0 && mThirdBallColor == 0) {
            /* there is no defined balls to draw */
            Paint paint = new Paint();
            paint.setTextSize(18);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(getResources().getColor(R.color.label_color));

            Rect textRect = new Rect();
            String emptyLabel = getResources().getString(R.string.main_activity_next_balls_empty_label);
            paint.getTextBounds(emptyLabel, 0, emptyLabel.length(), textRect);

            // The x position centers the measured text width, and the baseline sits half the text
            // height below the middle so the label appears vertically centered.
            canvas.drawText(emptyLabel, (rect.width() - textRect.width()) / 2, (rect.height() + textRect.height()) / 2, paint);
        } else {
            GraphicsBall.draw(canvas, firstBallRect, mFirstBallColor);
            GraphicsBall.draw(canvas, secondBallRect, mSecondBallColor);
            GraphicsBall.draw(canvas, thirdBallRect, mThirdBallColor);
        }
    }

    /**
     * invalidate schedules a redraw so the new colors show.
     */
    public void setBalls(byte ballColor1, byte ballColor2, byte ballColor3) {
        mFirstBallColor = ballColor1;
        mSecondBallColor = ballColor2;
        mThirdBallColor = ballColor3;

        invalidate();
    }
}
