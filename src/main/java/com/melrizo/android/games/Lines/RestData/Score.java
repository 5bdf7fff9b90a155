/*
 * Serializes one score entry as a length-prefixed US-ASCII name, one-byte country and OS ids, then
 * a four-byte big-endian score. FromByteArray moves the shared Offset forward and returns null on
 * any failure. ToByteArray returns null if encoding fails.
 */
package com.melrizo.android.games.Lines.RestData;

import java.nio.ByteBuffer;

public class Score {
    public String Name = "";
    public short CountryID;
    public short OSID;
    public int Score;

    public static Score FromByteArray(byte[] payload) {
        return FromByteArray(payload, new Offset(0));
    }

    public static Score FromByteArray(byte[] payload, Offset offset) {
        Score sc = null;
        try {
            sc = new Score();
            // The name length is one byte; e.g. 0x03 followed by three ASCII bytes gives a
            // three-character name.
            int nameLen = payload[offset.Value]; offset.Value += 1;
            byte[] nameData = new byte[nameLen];
            System.arraycopy(payload, offset.Value, nameData, 0, nameLen);
            sc.Name = new String(nameData, "US-ASCII"); offset.Value += nameLen;
            // Masking with 0xFF keeps each id in the range 0 to 255.
            sc.CountryID = (short)(payload[offset.Value] & 0xFF); offset.Value += 1;
            sc.OSID = (short)(payload[offset.Value] & 0xFF); offset.Value += 1;
            ByteBuffer buf = ByteBuffer.wrap(payload);
            sc.Score = buf.getInt(offset.Value);
            offset.Value += 4;
        } catch (Throwable e) {
            sc = null;
        }
        return sc;
    }

    public byte[] ToByteArray() {
        byte[] res = null;
        try {
            // The size is 1 length byte plus the name bytes, 2 id bytes and 4 score bytes; e.g. a
            // five-letter name gives 12 bytes.
            ByteBuffer buf = ByteBuffer.allocate(Name.length() + 7);
            buf.put((byte)Name.length());
            buf.put(Name.getBytes("US-ASCII"));
            buf.put((byte)CountryID);
            buf.put((byte)OSID);
            buf.putInt(Score);
            res = buf.array();
        } catch (Throwable e) {
            res = null;
        }
        return res;
    }
}
