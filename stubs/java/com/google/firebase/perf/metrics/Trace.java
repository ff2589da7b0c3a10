/*
 * Stand-in for Firebase Performance's Trace, which can't be had here: logs its duration.
 */
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long start;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        start = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.i("FirebasePerformance", "trace " + name + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
