package com.torlelia.englishdaren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
