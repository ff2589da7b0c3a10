/*
 * Contract for an element that reports a screen name and is told when it is being removed from
 * view.
 */
package it.lannorio.interfaces;

public interface InterfaceElement {
    String getScreenName();

    void removingFromView();
}
