package com.melrizo.android.games.Lines.RestData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A step where the AI places one or more balls; it serializes to one count byte plus two bytes per
 * ball.
 */
public class AIStep extends Step {
    /// <remarks>Это список ячеек с шарами которые будут установлены AI на доску
    /// на текущем шаге. Минимум 1 элемент в списке</remarks>
    public List<BallPosition> Balls = new ArrayList<BallPosition>();

    /// <summary>
    /// Создание шага AI из массива байт
    /// </summary>
    /// <param name="payload">Массив байт из которого будет строиться шаг AI</param>
    /// <param name="offset">Смещение (в массиве байт), начиная с которого нужно пытаться создать шаг AI</param>
    /// <returns>Возвращает шаг AI, если удалось его создать, иначе - null</returns>
    /// <example>
    /// = 1 byte N/D
    /// + Balls[] (2 bytes each)
    /// N/D = (byte)(Balls.Length, 4 bits)
    /// Balls[] = list (%)
    /// % = (byte)(Color, 8 bits) + (byte)(PosX, 4 bits + PosY, 4 bits)
    /// </example>
    public static AIStep FromByteArray(byte[] payload)
    {
        return FromByteArray(payload, new Offset(0));
    }

    /**
     * Advances offset past what was read; returns null on a zero count or when the payload ends
     * early, leaving offset partly advanced.
     */
    public static AIStep FromByteArray(byte[] payload, Offset offset)
    {
        AIStep step = null;
        try
        {
            // Only the low 4 bits hold the count, so at most 15 balls fit; a zero count is
            // rejected.
            int itemsCount = payload[offset.Value] & 0x0F; offset.Value += 1;
            if (itemsCount == 0) throw new Exception();
            step = new AIStep();
            for (int i = 0; i < itemsCount; i++)
                try
                {
                    BallPosition bp = new BallPosition();
                    // An unlisted color byte yields a null Color rather than a failure.
                    bp.Color = BallColor.FromInteger(payload[offset.Value] & 0xFF); offset.Value += 1;
                    // X sits in the high nibble and Y in the low one, so coordinates must stay in
                    // 0..15.
                    bp.DstX = (payload[offset.Value] & 0xF0) >>> 4;
                    bp.DstY = (payload[offset.Value] & 0x0F);
                    offset.Value += 1;
                    step.Balls.add(bp);
                }
                catch (Throwable ex1) { return null; }
        }
        catch (Throwable ex) { step = null; }
        return step;
    }

    @Override
    public byte[] ToByteArray()
    {
        // More than 15 balls would be truncated by the 4-bit count and no longer read back
        // correctly.
        int ballsCount = Balls.size();
        ByteBuffer buff = ByteBuffer.allocate(1 + (ballsCount * 2));
        buff.put((byte)(ballsCount & 0x0F));
        for (int i = 0; i < ballsCount; i++)
        {
            BallPosition bp = Balls.get(i);
            buff.put((byte)(bp.Color.GetValue() & 0xFF));
            buff.put((byte)(((bp.DstX & 0x0F) << 4) | (bp.DstY & 0x0F)));
        }
        return buff.array();
    }
}
