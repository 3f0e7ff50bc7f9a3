package net.zalvavik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
