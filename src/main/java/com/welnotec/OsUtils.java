package com.welnotec;

public class OsUtils {
    private static volatile boolean mace_sync_loading = false;

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /**
     * Process-wide flag, false until the app sets it; while true, LoadModel and ProcessFrame of the
     * wrappers return false.
     */
    public static boolean maceSyncLoading() {
        return mace_sync_loading;
    }

    public static void setMaceSyncLoading(boolean sync_loading) {
        mace_sync_loading = sync_loading;
    }
}
