package com.melrizo.android.games.Lines;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
