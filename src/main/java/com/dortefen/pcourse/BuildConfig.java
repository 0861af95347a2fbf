package com.dortefen.pcourse;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
