/*
 * Implementers receive these three events, each named after the Activity callback it mirrors.
 */
package it.lannorio.interfaces;

import android.content.res.Configuration;

/**
 * Activity lifecycle events handed on to the ad managers.
 */
public interface LifeCycleListener {
    void onConfigurationChanged(Configuration newConfig);

    void onPause();

    void onResume();
}
