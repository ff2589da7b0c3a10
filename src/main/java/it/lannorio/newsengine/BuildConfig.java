package it.lannorio.newsengine;

/**
 * Build constants of the engine's namespace; DEBUG_MODE turns MyLog's debug output on.
 */
public final class BuildConfig {
  public static final boolean DEBUG_MODE = false;
}
