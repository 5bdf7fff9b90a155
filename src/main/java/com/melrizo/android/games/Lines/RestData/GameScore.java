package com.melrizo.android.games.Lines.RestData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings followed by a one-byte score count and the scores.
 */
public class GameScore
{
    public GameSettings Settings = new GameSettings();
    public List<Score> ScoreList = new ArrayList<Score>();

    /// <summary>
    /// Создание GameScore из массива байт
    /// </summary>
    /// <param name="payload">Массив байт из которого будет строиться GameScore</param>
    /// <param name="offset">Смещение (в массиве байт), начиная с которого нужно пытаться создать GameScore</param>
    /// <returns>Возвращает GameScore, если удалось его создать, иначе - null</returns>
    /// <example> 
    /// ItemsCount            = 1 byte 
    /// </example>
    public static GameScore FromByteArray(byte[] payload) {
        return FromByteArray(payload, new Offset(0));
    }

    public static GameScore FromByteArray(byte[] payload, Offset offset)
    {
        GameScore gs = null;
        try
        {
            gs = new GameScore();
            gs.Settings = GameSettings.FromByteArray(payload, offset);
            // The count is one unsigned byte, so at most 255 scores are read.
            short itemsCount = (short)(payload[offset.Value] & 0xFF); offset.Value += 1;
            for (int i = 0; i < itemsCount; i++)
            {
                Score s = Score.FromByteArray(payload, offset);
                // One unreadable score makes the whole result null.
                if (s != null) gs.ScoreList.add(s);
                else throw new NullPointerException();
            }
        }
        catch (Throwable ex) { gs = null; }
        return gs;
    }

    public byte[] ToByteArray()
    {
        List<byte[]> lstResult = new ArrayList<byte[]>();
        lstResult.add(Settings.ToByteArray());
        for (Score s : ScoreList)
            lstResult.add(s.ToByteArray());
        // 1 reserves the count byte that sits between the settings and the scores.
        int resSize = 1;
        for (byte[] a : lstResult) resSize += a.length;
        ByteBuffer buf = ByteBuffer.allocate(resSize);
        buf.put(lstResult.get(0));
        // More than 255 scores would wrap in this byte and no longer match what is read back.
        buf.put((byte)(lstResult.size() - 1));
        for (int i = 1; i < lstResult.size(); i++)
            buf.put(lstResult.get(i));
        return buf.array();
    }
}
