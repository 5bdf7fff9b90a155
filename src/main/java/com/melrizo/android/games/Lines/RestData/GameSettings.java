package com.melrizo.android.games.Lines.RestData;

/**
 * Game options packed into two bytes; each count field uses 4 bits, so values range over 0..15.
 */
public class GameSettings {
    /// <remarks>число колонок и строк поля</remarks>
    public byte LinesCount;
    /// <remarks>число цветов, используемых в игре</remarks>
    public byte BallColorsCount;
    /// <remarks>минимальное число шаров для зачета в очки и перечеркивании</remarks>
    public byte WinLineMinBallCount;
    /// <remarks>Разрешена ли бомба (взрываемый шар)</remarks>
    public boolean AllowBombBall;
    /// <remarks>Разрешен ли разноцветный шар</remarks>
    public boolean AllowUniversalBall;

    /// <summary>
    /// Создание GameSettings из массива байт
    /// </summary>
    /// <param name="payload">Массив байт из которого будет строиться GameSettings</param>
    /// <param name="offset">Смещение (в массиве байт), начиная с которого нужно пытаться создать GameSettings</param>
    /// <returns>Возвращает GameSettings, если удалось его создать, иначе - null</returns>
    /// <example> 
    /// Settings       = 2 bytes
    /// + LinesCount (4 bits)
    /// + BallColorsCount (4 bits)
    /// + WinLineMinBallCount (4 bits)
    /// + AllowBombBall (1 bit)
    /// + AllowUniversalBall (1 bit)
    /// + N/D (2 bits)
    /// </example>
    public static GameSettings FromByteArray(byte[] payload) {
        return FromByteArray(payload, new Offset(0));
    }

    /**
     * Returns null when the payload is null or has fewer than 2 bytes left at offset; offset moves
     * only on success.
     */
    public static GameSettings FromByteArray(byte[] payload, Offset offset)
    {
        GameSettings settings = null;
        if (payload != null && offset.Value + 2 <= payload.length)
        {
            settings = new GameSettings();
            settings.LinesCount = (byte)((payload[offset.Value] & 0xF0) >>> 4);
            settings.BallColorsCount = (byte)(payload[offset.Value] & 0x0F);
            settings.WinLineMinBallCount = (byte)((payload[offset.Value + 1] & 0xF0) >>> 4);
            // Bit 0x08 of the second byte is the bomb flag and 0x04 the universal-ball flag; the
            // two low bits are unused.
            settings.AllowBombBall = (payload[offset.Value + 1] & 0x08) != 0;
            settings.AllowUniversalBall = (payload[offset.Value + 1] & 0x04) != 0;
            offset.Value += 2;
        }
        return settings;
    }

    public byte[] ToByteArray()
    {
        // LinesCount and WinLineMinBallCount are not masked, so values above 15 would spill into
        // other bits.
        return new byte[] { 
            (byte)(((LinesCount) << 4) | (BallColorsCount & 0x0F)), 
            (byte)(((WinLineMinBallCount) << 4) | 
                (AllowBombBall ? 0x08 : 0x00) | 
                (AllowUniversalBall ? 0x04 : 0x00))
        };
    }
}
