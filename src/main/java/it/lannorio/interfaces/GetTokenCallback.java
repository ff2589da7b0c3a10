/*
 * onSuccess carries the token; onFailure carries no reason.
 */
package it.lannorio.interfaces;

/**
 * Result of fetching the push registration token.
 */
public interface GetTokenCallback {
    void onSuccess(String token);

    void onFailure();
}
