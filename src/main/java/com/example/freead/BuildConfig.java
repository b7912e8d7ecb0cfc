package com.example.freead;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
