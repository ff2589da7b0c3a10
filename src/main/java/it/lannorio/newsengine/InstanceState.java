/*
 * A plain holder with public fields and no logic; every field keeps its default until a caller
 * fills it.
 */
package it.lannorio.newsengine;

import java.util.ArrayList;

import it.lannorio.models.FeedInfo;

/**
 * State of the main screen: the feeds of the tabs and the screen sizes that images are fetched at.
 */
public class InstanceState {
    public ArrayList<FeedInfo> feeds;
    public int screenWidth;
    public int maxImageSize;
}
