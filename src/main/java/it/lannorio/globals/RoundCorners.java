package it.lannorio.globals;

/**
 * Type of the adapters' unused roundCorners fields; ThemeVariables.roundCorners rounds the images.
 */
public class RoundCorners {
}
