package com.fenvoro.puffin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
