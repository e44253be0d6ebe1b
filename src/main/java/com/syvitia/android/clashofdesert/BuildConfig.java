package com.syvitia.android.clashofdesert;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
