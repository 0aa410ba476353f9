/*
 * Stand-in for the HSP SDK's configuration: the log level follows the app's debuggable flag.
 */
package com.ixrorio.hsp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class HSPConfiguration {

    private static HSPConfiguration sInstance;

    private final boolean debuggable;
    private boolean showNickNm;

    private HSPConfiguration(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static synchronized HSPConfiguration getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HSPConfiguration(context);
        }
        return sInstance;
    }

    /**
     * "DEBUG" in a debuggable app, "NONE" otherwise.
     */
    public String getDebugLevel() {
        return debuggable ? "DEBUG" : "NONE";
    }

    public void setShowNickNm(boolean showNickNm) {
        this.showNickNm = showNickNm;
    }
}
