/*
 * Stand-in for AppLovin's AdMob mediation adapter, which is not rebuilt here: it only names the
 * network whose extras a request carries.
 */
package com.applovin.mediation;

/**
 * Empty here, unlike the real ad adapter.
 */
public class ApplovinAdapter {
}
