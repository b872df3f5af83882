// Stand-in for the analytics SDK (not served by any registry).
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

/**
 * Describes an exception by its class, message and where it was thrown.
 */
public class StandardExceptionParser {

    /**
     * Both arguments are ignored here, while the SDK uses the packages to choose which stack frame
     * to report.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        String where = trace.length > 0 ? " @" + trace[0] : "";
        return t.getClass().getSimpleName() + ": " + t.getMessage() + where + " {" + threadName + "}";
    }
}
