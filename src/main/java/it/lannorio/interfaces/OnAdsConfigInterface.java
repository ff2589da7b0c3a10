/*
 * Single-method callback that receives an ad configuration timestamp as a long.
 */
package it.lannorio.interfaces;

public interface OnAdsConfigInterface {
    public void onAdConfigCallback(long ts);
}
