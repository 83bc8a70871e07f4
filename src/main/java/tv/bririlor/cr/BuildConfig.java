package tv.bririlor.cr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
