package com.meldatia.game.arrangefree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
