package com.melrizo.android.games.Lines.RestData;

/**
 * A user move of one ball from a source cell to a target cell, encoded in 3 bytes.
 */
public class UserStep extends Step
{
    /// <remarks>Это координаты, с которых был "снят" шар для перемещения</remarks>
    public int SrcX;
    public int SrcY;
    /// <remarks>Это координаты, где был установлен или где будет установлен шар</remarks>
    public int DstX;
    public int DstY;

    public UserStep() { }

    public UserStep(int srcX, int srcY, int dstX, int dstY)
    {
        this.SrcX = srcX;
        this.SrcY = srcY;
        this.DstX = dstX;
        this.DstY = dstY;
    }

    
    /// <summary>
    /// Создание UserStep из массива байт
    /// </summary>
    /// <param name="payload">Массив байт из которого будет строиться шаг юзера</param>
    /// <param name="offset">Смещение (в массиве байт), начиная с которого нужно пытаться создать шаг юзера</param>
    /// <returns>Возвращает шаг юзера, если удалось его создать, иначе - null</returns>
    /// <example> 
    /// N/D = 1 byte
    /// + 1 byte SrcPosXY
    /// + 1 byte DstPosXY
    /// packet size is 3 bytes
    /// </example>
    public static UserStep FromByteArray(byte[] payload){
        return FromByteArray(payload, new Offset(0));
    }

    public static UserStep FromByteArray(byte[] payload, Offset offset)
    {
        UserStep step = null;
        try
        {
            // Only the low nibble is checked, and it must be 1; the high nibble is what
            // GameHistory uses to tell a user step apart.
            int itemsCount = payload[offset.Value] & 0x0F; offset.Value += 1;
            if (itemsCount != 1) throw new Exception();
            step = new UserStep();
            try
            {
                step.SrcX = (payload[offset.Value] & 0xF0) >>> 4;
                step.SrcY = (payload[offset.Value] & 0x0F);
                offset.Value += 1;
                step.DstX = (payload[offset.Value] & 0xF0) >>> 4;
                step.DstY = (payload[offset.Value] & 0x0F);
                offset.Value += 1;
            }
            catch (Throwable ex1)
            {
                /* не смогли установить один шар, ну тогда ничего не получится как ни крути */
                throw new Exception();
            }
        }
        catch (Throwable ex) { step = null; }
        return step;
    }

    @Override
    public byte[] ToByteArray()
    {
        // 0x11 puts 1 in both nibbles: the nonzero high nibble marks a user step and the low
        // nibble is the count of 1 that FromByteArray requires.
        return new byte[]{ (byte)0x11,
                (byte)(((SrcX & 0x0F) << 4) | (SrcY & 0x0F)),
                (byte)(((DstX & 0x0F) << 4) | (DstY & 0x0F)) };
    }
}
