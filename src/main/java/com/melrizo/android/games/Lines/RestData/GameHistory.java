package com.melrizo.android.games.Lines.RestData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Layout: 2 settings bytes, a score, 4 unused bytes, a 4-byte big-endian step count, then the
 * steps.
 */
public class GameHistory
{
    public GameSettings Settings = new GameSettings();
    public Score PlayerScore = new Score();
    public List<Step> Steps = new ArrayList<Step>();

    /// <summary>
    /// Создание GameHistory из массива байт
    /// </summary>
    /// <param name="payload">Массив байт из которого будет строиться GameHistory</param>
    /// <param name="offset">Смещение (в массиве байт), начиная с которого нужно пытаться создать GameHistory</param>
    /// <returns>Возвращает GameHistory, если удалось его создать, иначе - null</returns>
    /// <example> 
    /// N/D = 4 bytes (Int32)
    /// </example>
    public static GameHistory FromByteArray(byte[] payload) {
        return FromByteArray(payload, new Offset(0));
    }

    /**
     * Any step that fails to parse makes the whole history null.
     */
    public static GameHistory FromByteArray(byte[] payload, Offset offset)
    {
        GameHistory gh = null;
        try
        {
            gh = new GameHistory();
            gh.Settings = GameSettings.FromByteArray(payload, offset);
            gh.PlayerScore = Score.FromByteArray(payload, offset);
            // Skips the 4 reserved bytes that ToByteArray writes as zero.
            offset.Value += 4; /* скипнем N\D */
            ByteBuffer buf = ByteBuffer.wrap(payload);
            int stepsCount = buf.getInt(offset.Value);
            offset.Value += 4;
            for (int i = 0; i < stepsCount; i++)
            {
                Step step = null;
                // UserStep writes 0x11 first and AIStep writes a count of at most 15, so a nonzero
                // high nibble marks a user step.
                if ((payload[offset.Value] & 0xF0) != 0) /* если старшие 4 бита являются битами типа шага то это UserStep, иначе - AIStep */
                    step = UserStep.FromByteArray(payload, offset);
                else
                    step = AIStep.FromByteArray(payload, offset);
                if (step != null) gh.Steps.add(step);
                else throw new NullPointerException();
            }
        }
        catch (Throwable ex) { gh = null; }
        return gh;
    }

    public byte[] ToByteArray()
    {
        List<byte[]> lstResult = new ArrayList<byte[]>();
        lstResult.add(Settings.ToByteArray());
        lstResult.add(PlayerScore.ToByteArray());
        for (Step s : Steps)
            lstResult.add(s.ToByteArray());
        // 8 covers the reserved int and the step count written between the score and the steps.
        int resSize = 8;
        for (byte[] a : lstResult) resSize += a.length;
        ByteBuffer buf = ByteBuffer.allocate(resSize);
        buf.put(lstResult.get(0));
        buf.put(lstResult.get(1));
        buf.putInt(0); /* N/D */
        // The first two entries are settings and score, so the rest are steps.
        buf.putInt(lstResult.size() - 2); /*StepCount 4byte*/
        for (int i = 2; i < lstResult.size(); i++)
            buf.put(lstResult.get(i));
        return buf.array();
    }
}
