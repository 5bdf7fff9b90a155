/*
 * Maps each ball kind to its one-byte code: ordinary colors 1 to 6, plus separate codes for the
 * bombs, the universal ball and unknown. FromInteger reverses GetValue and returns null for any
 * other number, so callers must handle null.
 */
package com.melrizo.android.games.Lines.RestData;

public enum BallColor
{
    BOMB(0x6E),
    BOMB_0(0x64),
    BOMB_1(0x65),
    BOMB_2(0x66),
    UNIVERSAL(0x78),
    UNKNOWN(0x7F),

    BLUE(0x01),
    BROWN(0x02),
    GREEN(0x03),
    PURPLE(0x04),
    RED(0x05),
    YELLOW(0x06);

    private int _value;

    BallColor(int value)
    {
        _value = value;
    }

    public static BallColor FromInteger(int value)
    {
        switch (value)
        {
            case 0x6E: return BOMB;
            case 0x64: return BOMB_0;
            case 0x65: return BOMB_1;
            case 0x66: return BOMB_2;
            case 0x78: return UNIVERSAL;
            case 0x7F: return UNKNOWN;

            case 0x01: return BLUE;
            case 0x02: return BROWN;
            case 0x03: return GREEN;
            case 0x04: return PURPLE;
            case 0x05: return RED;
            case 0x06: return YELLOW;

            // Unmatched codes give null, not UNKNOWN; e.g. 0x07 yields null.
            default: return null;
        }
    }

    public int GetValue()
    {
        return _value;
    }
}
