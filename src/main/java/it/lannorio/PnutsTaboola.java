/*
 * Static hooks for initializing, preloading, loading and placing ad objects from a shared queue
 * into a LinearLayout. The queues and layouts passed in are never touched.
 */
package it.lannorio;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.concurrent.ConcurrentLinkedQueue;

// Taboola is disabled: every call is a no-op.
public class PnutsTaboola {


  /**
   * Returns false, so this ad provider always reports itself as inactive.
   */
  public static boolean isEnabled() {
    return false;
  }

  public static void initAds(Context _context,boolean _hasGotConsent) {
  }

  public static void loadAd(Context context,ConcurrentLinkedQueue<Object> adObjectQueue) {
  }

  public static void preloadAds(Context context,ConcurrentLinkedQueue<Object> adObjectQueue) {
  }

  public static void adToView(Context context, LinearLayout adsContainerLayout, Object adObject) {
  }

}
