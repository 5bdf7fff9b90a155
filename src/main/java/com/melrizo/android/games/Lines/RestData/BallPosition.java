package com.melrizo.android.games.Lines.RestData;

import com.melrizo.android.games.Lines.Core.StepInfo;

/**
 * A ball color with the target cell it goes to.
 */
public class BallPosition
{
    public BallColor Color;
    /// <remarks>Это координата конечной ячейки куда перейдет шар (или куда был совершен ход) </remarks>
    public int DstX;
    public int DstY;

    public BallPosition() { }

    public BallPosition(StepInfo si)
    {
        // Color is null if the step's color code has no matching BallColor.
        this.Color = BallColor.FromInteger(si.mBallColor);
        this.DstX = si.mPosX;
        this.DstY = si.mPosY;
    }
}
