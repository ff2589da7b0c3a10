/*
 * Stand-in for the AdMob adapter of Google Mobile Ads, which is not rebuilt here: it only names
 * the network whose extras a request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
