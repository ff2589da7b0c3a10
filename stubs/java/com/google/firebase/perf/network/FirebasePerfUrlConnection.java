/*
 * Stand-in for Firebase Performance's URLConnection instrumentation, which can't be had here:
 * hands the connection back unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
