package com.telribex.icaresys;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
