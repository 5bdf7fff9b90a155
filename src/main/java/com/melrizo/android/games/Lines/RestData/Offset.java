/*
 * Mutable cursor that nested FromByteArray parsers advance as they read.
 */
package com.melrizo.android.games.Lines.RestData;

public class Offset
{
    int Value;

    public Offset(int value) {
        Value = value;
    }

    public Offset(Offset offset){
        this(offset.Value);
    }
}
