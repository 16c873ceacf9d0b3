package com.privafen.dg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
