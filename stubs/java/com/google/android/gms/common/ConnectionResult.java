/*
 * Stand-in for Google Play services' ConnectionResult (play-services-basement), which is not served here.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
