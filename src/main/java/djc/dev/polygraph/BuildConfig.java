package djc.dev.polygraph;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
