package com.ralderel.sonarmite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
