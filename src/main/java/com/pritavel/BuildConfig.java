package com.pritavel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
