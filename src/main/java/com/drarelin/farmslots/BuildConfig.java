package com.drarelin.farmslots;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
