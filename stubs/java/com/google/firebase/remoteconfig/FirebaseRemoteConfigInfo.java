/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo, which can't be had here.
 */
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    int getLastFetchStatus();
}
