package com.md.yunread.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
