/*
 * Base for recorded moves; each subclass supplies its own byte encoding.
 */
package com.melrizo.android.games.Lines.RestData;

public abstract class Step {

    public abstract byte[] ToByteArray();

}
